/*
 * Inverts the result of one wrapped predicate, and any exception it throws passes through.
 */
package com.galtaren.collections;

import org.apache.commons.collections.Predicate;

public class NotPredicateC implements Predicate {
	private Predicate predicate;
	public NotPredicateC(Predicate predicate) {
		this.predicate = predicate;
	}
	public boolean evaluate(Object object) {
		return !predicate.evaluate(object);
	}
}
