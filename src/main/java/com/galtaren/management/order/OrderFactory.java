/*
 * Singleton factory for order management objects. It builds OrderManagementObjectC instances from
 * a context UID, supplies an ORDER-domain wildcard identifier, and creates custom fields tied to
 * an order's GUID.
 */
package com.galtaren.management.order;

import com.galtaren.management.ManagementObject;
import com.galtaren.management.ManagementObjectCustomField;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;

public class OrderFactory extends ManagementObjectFactory
{

	protected static OrderFactory instance = new OrderFactory();

	public static OrderFactory instance()
	{
		return instance;
	}

	public static OrderManagementObject newOrderManagementObject(
			String contextUID)
	{
		return new OrderManagementObjectC(contextUID);
	}

	public static Class getManagementObjectClass()
	{
		return OrderManagementObjectC.class;
	}

	/**
	 * Used as the argument of ObjectIdentifier.equals, it matches every ORDER-domain identifier.
	 */
	public static ObjectIdentifier anonymousObjectIdentifier()
	{
		return new ObjectIdentifier(ObjectIdentifier.ANY_NAME, "ORDER");
	}

	@Override
	public ManagementObjectCustomField newCustomField(ManagementObject mo,
			String key, String value)
	{
		// mo must be an OrderManagementObject, or the cast throws ClassCastException.
		return new OrderManagementObjectCustomFieldC(((OrderManagementObject)mo).getGUID(), key, value);
	}
}
