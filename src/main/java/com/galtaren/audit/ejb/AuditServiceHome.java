package com.galtaren.audit.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The AuditServiceHome interface provides a method for creating custom component
 * references to an AuditService.
 */
public interface AuditServiceHome extends EJBHome
{
	/**
	 * Creates a remote AuditService reference.
	 */
	AuditService create() throws RemoteException, CreateException;
}
