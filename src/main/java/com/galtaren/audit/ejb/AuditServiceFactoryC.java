/*
 * Picks the audit service reference: a target whose string form is "file" gets
 * AuditFileWriterService, and any other target, null included, gets AuditService, with EJB links
 * enabled first.
 */
package com.galtaren.audit.ejb;

import com.galtaren.session.ejb.ServiceFactoryC;

/**
 * The AuditServiceFactoryC vends AuditService references.
 */

public class AuditServiceFactoryC extends ServiceFactoryC
{
	public Object getService(Object target)
	{
		useEjbLinks = true;
		if( target != null && "file".equals(target.toString()))
			return (AuditService)getReferenceService("AuditFileWriterService");
		else
			return (AuditService)getReferenceService("AuditService");
	}
}
