package com.galtaren.management.trade;

import com.galtaren.management.ManagementObjectCustomFieldC;

/**
 * A custom field of a TradeManagementObject: a key and value pair whose owner id is the GUID of
 * the management object.
 */
public class TradeManagementObjectCustomFieldC extends ManagementObjectCustomFieldC {

	/**
	 * Adds no state of its own; the owner id, key and value are all passed to the superclass.
	 */
	public TradeManagementObjectCustomFieldC(String ownerId, String key, String value) {
		super(ownerId, key, value);
	}
}
