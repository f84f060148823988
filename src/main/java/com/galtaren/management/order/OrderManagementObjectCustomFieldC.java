package com.galtaren.management.order;

import com.galtaren.management.ManagementObjectCustomFieldC;

/**
 * A custom field of a OrderManagementObject: a key and value pair whose owner id is the GUID of
 * the management object.
 */
public class OrderManagementObjectCustomFieldC extends ManagementObjectCustomFieldC {

	/**
	 * All three values go to the parent unchanged. This class adds no state of its own.
	 */
	public OrderManagementObjectCustomFieldC(String ownerId, String key, String value) {
		super(ownerId, key, value);
	}
}
