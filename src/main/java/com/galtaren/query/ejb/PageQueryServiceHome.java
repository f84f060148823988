package com.galtaren.query.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the paged query session bean.
 * It acts as a factory: clients obtain PageQueryService
 * instances through create().
 */
public interface PageQueryServiceHome extends EJBHome {
	/**
	 * Each create() hands out a new bean reference whose ejbCreate builds its own delegate.
	 */
	public PageQueryService create()
		throws RemoteException, CreateException;
}
