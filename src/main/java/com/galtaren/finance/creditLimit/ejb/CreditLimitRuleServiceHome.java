/*
 * EJB home that clients call create() on to obtain a remote CreditLimitRuleService.
 */
package com.galtaren.finance.creditLimit.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CreditLimitRuleServiceHome extends EJBHome {

    public CreditLimitRuleService create() throws RemoteException, CreateException;

}
