/*
 * Session bean that writes audit events through one AuditLogFileWriterC, created when the
 * container sets the session context and cleaned up in ejbRemove. The array and facade overloads
 * both route to the single-event audit, so writing happens only there.
 */
package com.galtaren.audit.ejb;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventFacade;
import com.galtaren.audit.AuditLogFileWriterC;
import com.galtaren.session.ejb.IdcSessionC;

import javax.ejb.SessionContext;

/**
 * The AuditLogFileServiceC sends message to java audit log.
 */
public class AuditLogFileServiceC extends IdcSessionC
{
	protected AuditLogFileWriterC auditLogWriter = null;

	public void setSessionContext(SessionContext sessCtxt)
	{
		super.setSessionContext(sessCtxt);

		// The writer is null until this runs, so audit must not be called earlier.
		auditLogWriter = new AuditLogFileWriterC();
	}

	public void audit(AuditEvent anAuditEvent)
	{
		auditLogWriter.write(anAuditEvent);
	}
	
	public void audit(AuditEvent[] someAuditEvents)
	{
		for(int i=0;i<someAuditEvents.length;i++)
		{
			audit(someAuditEvents[i]);
		}
	}
	
	public void audit(AuditEventFacade auditEventFacade)
	{
		audit(auditEventFacade.getAuditEvent());
	}	
	
	public void ejbRemove()
	{
		auditLogWriter.cleanup();
	}
	
}
