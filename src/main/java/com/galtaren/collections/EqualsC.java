/*
 * Tests whether the stored object equals the argument; an exception, such as a null stored object,
 * gives false.
 */
package com.galtaren.collections;

import org.apache.commons.collections.Predicate;

public class EqualsC implements Predicate {
	private Object object;
	public EqualsC(Object object) {
		this.object = object;		
	}
	public boolean evaluate(Object anObject) {
		try {
			return object.equals(anObject);
		} catch (Exception e) {
			return false;
		}
	}
}
