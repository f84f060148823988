package com.galtaren.management.portfolio;

import com.galtaren.management.ManagementObjectCustomFieldC;

/**
 * A custom field of a PortfolioManagementObject: a key and value pair whose owner id is the GUID of
 * the management object.
 */
public class PortfolioManagementObjectCustomFieldC extends ManagementObjectCustomFieldC {

	/**
	 * All three values go to the parent unchanged. This class adds no state of its own.
	 */
	public PortfolioManagementObjectCustomFieldC(String ownerId, String key, String value) {
		super(ownerId, key, value);
	}
}
