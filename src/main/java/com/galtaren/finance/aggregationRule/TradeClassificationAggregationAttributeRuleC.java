/*
 * An aggregation attribute rule that reads an Aggregatable's trade classification and stores it on
 * the bucket identifier. The inherited constructAggregationBucketIdentifier throws
 * NoAggregationBucketException when the classification is null.
 */
package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.pricing.PricingSession;
import com.galtaren.finance.trade.TradeClassification;

/**
 *	Ensures that trades are organized by trade classication
 */
public class TradeClassificationAggregationAttributeRuleC
		extends AggregationAttributeRuleC implements AggregationAttributeRule {
public TradeClassificationAggregationAttributeRuleC() {
	super();
}
/**
 * The PricingSession is ignored. For a payment event, the classification comes from its containing
 * trade.
 */
protected Object getAggregationObject(Aggregatable anAggregatable, PricingSession aPricingSession) {
	return anAggregatable.getAggregationTradeClassification();
}
public Object getRelatedAggregationBucketIdentifierAttribute(AggregationBucketIdentifier anAggregationBucketIdentifier) {
	return anAggregationBucketIdentifier.getTradeClassification();
}
public String getRelatedAggregationBucketIdentifierAttributeName() {
	return "tradeClassification";
}
/**
 * Set the tradeClassification of the supplied AggregationBucketIdentifier to
 * *value*.
 */
public void setRelatedAggregationBucketIdentifierAttribute
		(AggregationBucketIdentifier anAggregationBucketIdentifier, Object value) {
	// The cast expects the TradeClassification that getAggregationObject supplied.
	anAggregationBucketIdentifier.setTradeClassification((TradeClassification) value);
}
}
