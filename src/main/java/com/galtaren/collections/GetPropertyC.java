/*
 * Reads a named bean property through PropertyUtils.
 */
package com.galtaren.collections;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.Transformer;

public class GetPropertyC implements Transformer {
	
	private String propertyName;
	
	public GetPropertyC(String propertyName) {
		this.propertyName = propertyName;		
	}
	public Object transform(Object object) {
		try {
			return PropertyUtils.getProperty(object, propertyName);
		} catch (Exception e) {
			// On failure the exception itself is returned as the value, so results can mix
			// property values and exceptions.
			return e;
		}
	}
}
