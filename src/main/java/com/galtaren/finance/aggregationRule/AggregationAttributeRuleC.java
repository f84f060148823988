package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.pricing.PricingSession;

/**
 *	Defines the structure and behavior of aggregation rules.
 */
public abstract class AggregationAttributeRuleC extends CalculatorC implements AggregationAttributeRule {

/**
 * Sets this rule's attribute on the supplied AggregationBucketIdentifier based on the
 * Aggregatable and the current PricingSession.  The AggregationBucketIdentifier will be
 * used to cluster the Aggregatable's exposure by aggregation rule attributes.
 */
public void constructAggregationBucketIdentifier(Aggregatable anAggregatable, PricingSession aPricingSession, AggregationBucketIdentifier aBucketIdentifier) throws NoAggregationBucketException {
	// The value is computed once and reused, so includes and the setter always see the same
	// object.
	Object aggregationObject = getAggregationObject(anAggregatable, aPricingSession);
	// A rejected value aborts the whole bucket construction rather than leaving this attribute
	// unset.
	if (includes(aggregationObject)) {
		setRelatedAggregationBucketIdentifierAttribute(aBucketIdentifier, aggregationObject);
	} else {
		throw new NoAggregationBucketException("No Aggregation Attribute for type "
					+ getClass().getName() +  " and " + anAggregatable);
	}
}

protected abstract Object getAggregationObject(Aggregatable anAggregatable, PricingSession aPricingSession);
public abstract Object getRelatedAggregationBucketIdentifierAttribute(AggregationBucketIdentifier anAggregationBucketIdentifier);
public abstract String getRelatedAggregationBucketIdentifierAttributeName();
/**
 *	This implementation returns true if the object is not null.
 */
public boolean includes(Object anObject) {
	// A null value, such as a missing currency, is rejected, so the caller gets
	// NoAggregationBucketException.
	if (anObject == null) {
		return false;
	}
	return true;
}
/**
 * Default implementation returns true.
 */
public boolean isAnyRule() {
	return true;
}
public abstract void setRelatedAggregationBucketIdentifierAttribute(AggregationBucketIdentifier anAggregationBucketIdentifier, Object value);
}
