package com.galtaren.admin;

import com.galtaren.admin.log.AdminAuditEvent;
import com.galtaren.admin.log.AdminAuditEventC;
import com.galtaren.util.Factory;

public class AdminFactory extends Factory {

	/**
	 * Subclasses may replace this instance so the static newAdminAuditEvent call returns their own
	 * event type.
	 */
	protected static AdminFactory current = new AdminFactory();

	public static AdminAuditEvent newAdminAuditEvent(){
		return current._newAdminAuditEvent();
	}

	/**
     * Creates a new admin audit event instance.
     * 
     * @return A new admin audit event instance.
     */
	protected AdminAuditEvent _newAdminAuditEvent(){
		return new AdminAuditEventC();
	}

}
