package com.galtaren.collections;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.Closure;

/**
 * Sets the property value of the object to the one 
 * supplied in the constructor.
 *
 */
public class SetPropertyC implements Closure {
	private String propertyName;
	private Object value;
	public SetPropertyC(String propertyName, Object value) {
		this.propertyName = propertyName;
		this.value = value;		
	}
	/**
	 * Failures such as an unknown property or wrong value type are silently ignored, leaving the
	 * object unchanged.
	 */
	public void execute(Object object) {
		try {
			PropertyUtils.setProperty(object, propertyName, value);
		} catch (Exception e) {
			// Do nothing. Error ignored
		}
	}
}
