package com.galtaren.finance.financialEvent.filter;

/**
 * Conjunction of two ObjectConditions's.
 *
 */
public class ObjectConjunctionConditionC extends ObjectConditionC {
    ObjectCondition first;
    ObjectCondition second;

/**
 * Creates a conjunct of the two conditions.
 */
public ObjectConjunctionConditionC(ObjectCondition first, ObjectCondition second) {
	this.first = first;
	this.second = second;
}
/**
 * Returns true if and only if both conditions evaluate as true for the object.
 */
public boolean isTrueFor(Object o) {
	// Short-circuits: second is not evaluated when first fails, so its side effects or exceptions
	// occur only after first passes.
	if (!first.isTrueFor(o)) {
		return false;
	}
	return second.isTrueFor(o);
}
}
