/*
 * Contract for recording audit events singly, as an array, or wrapped in a facade.
 */
package com.galtaren.audit;

/**
 *
 * AuditService - Audit Service interface
 *
 */
public interface AuditService {

  public abstract void audit(AuditEvent anAuditEvent);

  public abstract void audit(AuditEvent[] someAuditEvents);

  public void audit(AuditEventFacade auditEventFacade);

}
