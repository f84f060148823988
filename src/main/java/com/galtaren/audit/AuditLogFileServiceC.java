/*
 * Audit service that hands each event straight to a file writer; the array and facade overloads
 * reduce to the single-event method, so one writer receives everything.
 */
package com.galtaren.audit;

/**
 *
 * AuditLogFileServiceC - Audit using text files
 *
 */
public class AuditLogFileServiceC extends AuditServiceC {

  protected AuditLogFileWriterC auditLogWriter = new AuditLogFileWriterC();

  public void audit(AuditEvent anAuditEvent) {
    auditLogWriter.write(anAuditEvent);
  }

  public void audit(AuditEvent[] someAuditEvents) {
    for(AuditEvent someAuditEvent : someAuditEvents) {
      audit(someAuditEvent);
    }
  }

  public void audit(AuditEventFacade auditEventFacade) {
    audit(auditEventFacade.getAuditEvent());
  }
}
