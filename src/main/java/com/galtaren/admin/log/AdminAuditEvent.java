package com.galtaren.admin.log;

import com.galtaren.audit.AuditEvent;

/**
 * This interface defines administrative audit events. Create a new
 * administrative <code>AuditEvent</code> by calling
 * <code>AdminFactory.newAdminAuditEvent()</code>.
 */
public interface AdminAuditEvent extends AuditEvent {
}
