/*
 * Combines predicates with logical AND, in array order, and returns false at the first one that
 * fails.
 */
package com.galtaren.collections;

import org.apache.commons.collections.Predicate;

public class AndPredicateC implements Predicate {
	private Predicate[] predicates;
	/**
	 * The array is kept as given, so changing it later changes the result.
	 */
	public AndPredicateC(Predicate[] predicates) {
		this.predicates = predicates;
	}
	public AndPredicateC(Predicate predicate1, Predicate predicate2) {
		predicates = new Predicate[2];
		predicates[0] = predicate1;
		predicates[1] = predicate2;
	}
	public AndPredicateC(Predicate predicate1, Predicate predicate2, Predicate predicate3) {
		predicates = new Predicate[3];
		predicates[0] = predicate1;
		predicates[1] = predicate2;
		predicates[2] = predicate3;
	}
	public boolean evaluate(Object object) {
		for (int i = 0; i < predicates.length; i++) {
			if (!predicates[i].evaluate(object))
				return false;
		}
		// This is reached when every predicate holds, and also for an empty array.
		return true;
	}
}
