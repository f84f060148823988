package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.pricing.PricingSession;

/**
 *	Describes a rule which defines a component of how
 *	financial event prices would be aggregated for 
 *	risk managment purposes.  The rule relates an
 *	attribute of the financial event which should be considered
 *	in the aggregation of the related pricing.
 */
public interface AggregationAttributeRule
		extends Calculator {
/**
 * Sets this rule's attribute on the supplied identifier, or throws when the event has no value
 * this rule accepts.
 */
public void constructAggregationBucketIdentifier(Aggregatable anAggregatable, PricingSession aPricingSession, AggregationBucketIdentifier aBucketIdentifier) throws NoAggregationBucketException;
public Object getRelatedAggregationBucketIdentifierAttribute(AggregationBucketIdentifier anAggregationBucketIdentifier);
/**
 * Returns the string name of the attribute tracked by this rule.  For example the currency
 * attribute is "currency".
 */
public String getRelatedAggregationBucketIdentifierAttributeName();
/**
 * Decides whether a value taken from an event may become a bucket attribute.
 */
public boolean includes(Object anObject);
public boolean isAnyRule();
/**
 * Writes value into the single identifier attribute this rule owns.
 */
public void setRelatedAggregationBucketIdentifierAttribute(AggregationBucketIdentifier anAggregationBucketIdentifier, Object value);
}
