package com.galtaren.collections;

import com.galtaren.time.IdcDate;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.Predicate;

/**
 * This is an optional-property based predicate. If property
 * is provided (use the constructor with two parameters), 
 * we use it. Otherwise, we check whether the object passed (the actual
 * object, not the property) is greater than (later than) 
 * the given date in the constructor.
 *
 */
public class IsDateLaterThanC implements Predicate {
	private String property = null;
	private IdcDate date;
	/**
	 * Without a property, the object passed to evaluate must itself be an IdcDate.
	 */
	public IsDateLaterThanC(IdcDate date) {
		this.date = date;
	}
	public IsDateLaterThanC(String property, IdcDate date) {
		this.property = property;
		this.date = date;
	}
	/**
	 * Any failure, such as a missing property, wrong type or null value, yields false rather than
	 * an exception.
	 */
	public boolean evaluate(Object object) {
		try {
			IdcDate objectDate = (IdcDate)
				(property == null? object: PropertyUtils.getProperty(object, property));
			return objectDate.isLaterThan(date);
		} catch (Exception e) {
			return false;
		}	
	}
}
