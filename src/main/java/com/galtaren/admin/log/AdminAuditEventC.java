package com.galtaren.admin.log;

import com.galtaren.audit.AuditEventC;

/**
 * This is a concrete class that implements the
 * <code>AdminAuditEvent</code> interface.
 * <p>
 * For more information, see {@link AdminAuditEvent}.
 * <p>
 */
public class AdminAuditEventC extends AuditEventC implements AdminAuditEvent {
	public static final String ADMIN = "IFSADMIN";

	public AdminAuditEventC() {
		// Every admin audit event is tagged with the ADMIN component at construction, so callers
		// need not set it.
		setComponent(ADMIN);
	}
}
