/*
 * EJB home interface whose create call yields a ClientService remote bean.
 */
package com.galtaren.client.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ClientServiceHome extends EJBHome {
	public ClientService create() throws CreateException, RemoteException;
}
