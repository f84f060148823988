package com.galtaren.audit.ejb;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventFacade;
import com.galtaren.session.ejb.IdcSession;

import java.rmi.RemoteException;

/**
 * The AuditService interface provides methods for recording audit records in durable storage.
 */
public interface AuditService extends IdcSession
{
	/**
	 * Name passed to the service factory to look up this service.
	 */
	String	JNDI_NAME	= "AuditService";

	/**
	 * Called by components to audits an event. 
	 */
	void audit(AuditEvent anAuditEvent) throws RemoteException;
	
	/**
	 * Called by components to audit multiple events. 
	 */
	void audit(AuditEvent[] someAuditEvents) throws RemoteException;
	
	/**
	 * Called by components to audit an event facade.
	 */
	void audit(AuditEventFacade anAuditEventFacade) throws RemoteException;
}
