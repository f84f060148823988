package com.galtaren.collections;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.Predicate;

/**
 * This is an optional-property based predicate. If property
 * is provided (use the constructor with two parameters), 
 * we use it. Otherwise, we check whether the object passed (the actual
 * object, not the property) is less than
 * the number given in the constructor.
 *
 */
public class NumberLessThanC implements Predicate {
	private String property = null;
	private Double number;
	public NumberLessThanC(Double number) {
		this.number = number;
	}
	public NumberLessThanC(String property, Double number) {
		this.property = property;
		this.number = number;
	}
	/**
	 * The value must be a Double, not another Number type; any other type or null makes the cast
	 * or unboxing fail and return false.
	 */
	public boolean evaluate(Object object) {
		try {
			Double objectNum = (Double)
				(property == null? object: PropertyUtils.getProperty(object, property));
			return objectNum < number;
		} catch (Exception e) {
			return false;
		}	
	}
}
