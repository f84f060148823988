/*
 * Remote EJB interface for fetching ids by external system name, optionally scoped by channel;
 * each call may throw RemoteException.
 */
package com.galtaren.persistence.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface TransactionIdService extends EJBObject {
    public static final String JNDI_NAME = "TransactionIdService";

    public String getID(String externalSystemName) throws RemoteException;

    public String getID(String externalSystemName, String channel) throws RemoteException;

}
