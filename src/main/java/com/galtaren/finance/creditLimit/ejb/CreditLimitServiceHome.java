package com.galtaren.finance.creditLimit.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the CreditLimitService
 */
public interface CreditLimitServiceHome extends EJBHome {

    /**
     * Creates a CreditLimitService.
     *
     * @exception RemoteException An exception occurred in the remote method.
     * @exception CreateException Exception creating
     *                                               <code>CreditLimitService</code>
     */
    CreditLimitService create() throws RemoteException, CreateException;

}
