/*
 * Tests whether an object is an instance of the stored class; a null argument gives false.
 */
package com.galtaren.collections;

import org.apache.commons.collections.Predicate;

public class IsInstanceOfC implements Predicate {
	private Class cls;
	public IsInstanceOfC(Class cls) {
		this.cls = cls;
	}
	public boolean evaluate(Object object) {
		return cls.isInstance(object);
	}
}
