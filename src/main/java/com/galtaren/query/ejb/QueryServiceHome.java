package com.galtaren.query.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the query session bean.
 * It acts as a factory: clients obtain QueryService
 * instances through create().
 */
public interface QueryServiceHome extends EJBHome {
	/**
	 * Each create() returns a new bean reference whose ejbCreate builds its own delegate.
	 */
	public QueryService create()
		throws RemoteException, CreateException;
}
