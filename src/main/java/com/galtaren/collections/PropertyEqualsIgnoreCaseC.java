/*
 * Reads a bean property through PropertyUtils and compares it, as a String, with the stored string
 * using equalsIgnoreCase.
 */
package com.galtaren.collections;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.Predicate;

/**
 * Checks whether the object's property
 * value equals the supplied object ignoring case.
 *
 */
public class PropertyEqualsIgnoreCaseC implements Predicate {
	private String property;
	private String object;
	public PropertyEqualsIgnoreCaseC(String propertyName, String object) {
		this.property = propertyName;
		this.object = object;
	}
	public boolean evaluate(Object object) {
		try {
			// A property that is not a String fails the cast and gives false, as a missing
			// property or a null stored string does; a null property value also gives false.
			return this.object.equalsIgnoreCase((String)PropertyUtils.getProperty(object, property));
		} catch (Exception e) {
			return false;
		}
	}
}
