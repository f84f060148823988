package com.galtaren.finance.dealing.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The home interface for <code>OrderServiceC</code>.
 */
public interface OrderServiceHome extends EJBHome {

    /**
     * Creates a new order services.
     *
     * @return  			A new order service.
     */
    public OrderService create() throws CreateException, RemoteException;
}
