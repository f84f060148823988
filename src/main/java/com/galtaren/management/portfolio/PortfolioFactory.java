/*
 * Supplies portfolio management objects by handing out one shared factory, creating
 * PortfolioManagementObjectC instances by name, naming that implementing class, giving a fixed
 * anonymous identifier, and building custom fields tied to a portfolio's GUID.
 */
package com.galtaren.management.portfolio;

import com.galtaren.management.ManagementObject;
import com.galtaren.management.ManagementObjectCustomField;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;

/**
 * Factory for Portfolio management objects {@link PortfolioManagementObject}.
 *
 * @see com.galtaren.management.portfolio.PortfolioManagementObjectC
 */
public class PortfolioFactory extends ManagementObjectFactory {

	/**
	 * Created eagerly when the class loads, so instance() has a value from first use; the field is
	 * protected and not final, so a subclass can replace it.
	 */
	protected static PortfolioFactory instance = new PortfolioFactory();

	public static PortfolioFactory instance() {
		return instance;
	}

	public static PortfolioManagementObject newPortfolioManagementObject(String name) {
		return new PortfolioManagementObjectC(name);
	}

	public static Class getManagementObjectClass() {
		return PortfolioManagementObjectC.class;
	}

	public static ObjectIdentifier anonymousObjectIdentifier() {
		return new ObjectIdentifier("ANY_NAME", "PORTPOLIO");
	}

	/**
	 * Returns the custom field for given key value pair for the specified portfolio.
	 */
	@Override
	public ManagementObjectCustomField newCustomField(ManagementObject mo, String key, String value) {
		// The cast expects mo to be a PortfolioManagementObject; any other ManagementObject throws
		// ClassCastException before the custom field is built.
		return new PortfolioManagementObjectCustomFieldC(((PortfolioManagementObject) mo).getGUID(), key, value);
	}
}
