package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.pricing.PricingSession;
import com.galtaren.persistence.NamedEntity;

import java.util.ListIterator;

/**
 * An AggregationRule describes the grouping of trades for risk management reporting purposes
 * (i.e. value-at-risk computation).
 */
public interface AggregationRule
		extends NamedEntity {
public boolean addAttribute(AggregationAttributeRule aRule);
/**
 * Returns a new identifier built by applying every attribute rule in order.
 */
public AggregationBucketIdentifier constructAggregationBucketIdentifier(Aggregatable anAggregatable, PricingSession aPricingSession) throws NoAggregationBucketException;
/**
 * Membership is decided by equals on the rule objects.
 */
public boolean contains(AggregationAttributeRule anAggregationAttributeRule);
public ListIterator getAggregationAttributeRules();
public boolean removeAttribute(AggregationAttributeRule aRule);
}
