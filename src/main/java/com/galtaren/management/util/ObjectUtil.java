/*
 * Copies property values between two management objects of the same class, using the reflective
 * getters and setters their descriptor lists. Descriptor lookup by class goes through a cache
 * keyed by class name and builds a new descriptor on a miss.
 */
package com.galtaren.management.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.ManagementObject;
import com.galtaren.management.ManagementObjectDescriptor;
import com.galtaren.management.ManagementRuntimeException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObjectUtil {
	protected static HashMap descriptorCache = new HashMap();

	protected static Log log = LogFactory.getLog("com.galtaren.management.util.ObjectUtil");

	public static void copyObject(ManagementObject fromObject,
			ManagementObject toObject) {
		// Both objects must have exactly the same class, not merely related ones. A null target or
		// a class mismatch aborts the copy, and a null source fails with NullPointerException on
		// getClass.
		if (toObject == null
				|| !fromObject.getClass().equals(toObject.getClass())) {
			throw new ManagementRuntimeException();
		}

		ManagementObjectDescriptor descriptor = fromObject
				.getObjectDescriptor();

		Map getters = descriptor.getGetters();
		Map setters = descriptor.getSetters();

		Iterator iter = getters.keySet().iterator();
		// Method.invoke treats a null argument array as no arguments, so each getter is called
		// bare.
		Object getterArgs[] = null;
		Object setterArgs[] = null;

		while (iter.hasNext()) {
			String methodName = (String) iter.next();
			Method getterMethod = (Method) getters.get(methodName);

			try {
				Object value = getterMethod.invoke(fromObject, getterArgs);
				setterArgs = new Object[] { value };

				// Setters are looked up with the getter's key, so a property with no setter is
				// read but not written.
				Method setterMethod = (Method) setters.get(methodName);

				if (setterMethod != null) {
					setterMethod.invoke(toObject, setterArgs);
				}
			} catch (Exception e) {
				// Failures are logged per property at debug level and the loop continues, so one
				// failing property does not stop the others from copying.
				log.debug("ObjectUtil : Exception in copying object "
						+ methodName, e);
			}
		}
	}

	public static ManagementObjectDescriptor getObjectDescriptor(
			ManagementObject object) {
		return getObjectDescriptor(object.getClass());
	}

	public static ManagementObjectDescriptor getObjectDescriptor(Class clazz) {
		String clazzName = clazz.getName();

		ManagementObjectDescriptor descriptor = (ManagementObjectDescriptor) descriptorCache
				.get(clazzName);

		if (descriptor == null) {
			descriptor = new ManagementObjectDescriptor(clazz);
		}

		return descriptor;
	}
}
