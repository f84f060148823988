package com.galtaren.management.session;

import com.galtaren.management.ManagementObjectCustomFieldC;

/**
 * A custom field of a UserSessionManagementObject: a key and value pair whose owner id is the GUID of
 * the management object.
 */
public class UserSessionManagementObjectCustomFieldC extends ManagementObjectCustomFieldC {

	/**
	 * All three arguments go straight to the superclass; this class adds no state or checks of its
	 * own.
	 */
	public UserSessionManagementObjectCustomFieldC(String ownerId, String key, String value) {
		super(ownerId, key, value);
	}
}
