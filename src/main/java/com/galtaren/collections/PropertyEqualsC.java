/*
 * Reads a bean property through PropertyUtils and compares it using the equals method of the
 * stored value.
 */
package com.galtaren.collections;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.Predicate;

/**
 * Checks whether the object's property
 * value equals the supplied object.
 *
 */
public class PropertyEqualsC implements Predicate {
	private String property;
	private Object object;
	public PropertyEqualsC(String propertyName, Object object) {
		this.property = propertyName;
		this.object = object;
	}
	public boolean evaluate(Object object) {
		try {
			// A missing property or a null stored value throws inside the try, so the result is
			// false.
			return this.object.equals(PropertyUtils.getProperty(object, property));
		} catch (Exception e) {
			return false;
		}
	}
}
