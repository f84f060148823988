package com.galtaren.finance.creditLimit.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB Home interface
 */
public interface CreditUtilizationServiceHome extends EJBHome {
    /**
     * Creates the credit utilization service
     * @return    Credit Utilization Service
     */
    public CreditUtilizationService create() throws RemoteException, CreateException;
}
