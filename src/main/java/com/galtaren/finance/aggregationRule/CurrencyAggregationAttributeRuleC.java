package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.pricing.PricingSession;

/**
 * Ensures that trades are aggregated by currency.
 */
public class CurrencyAggregationAttributeRuleC
		extends AggregationAttributeRuleC implements AggregationAttributeRule {
public CurrencyAggregationAttributeRuleC() {
	super();
}
/**
 * The currency for a Aggregatable is the natural currency of the underlying
 * PaymentEvent.
 */
protected Object getAggregationObject(Aggregatable anAggregatable, PricingSession aPricingSession) {
	// A null currency makes the inherited includes check fail, which throws
	// NoAggregationBucketException.
	return anAggregatable.getAggregationCurrency();
}
public Object getRelatedAggregationBucketIdentifierAttribute(AggregationBucketIdentifier anAggregationBucketIdentifier) {
	return anAggregationBucketIdentifier.getCurrency();
}
public String getRelatedAggregationBucketIdentifierAttributeName() {
	// Must match the attribute this rule reads and writes on the identifier.
	return "currency";
}
/**
 * Set the currency of the supplied AggregationBucketIdentifier to
 * *value*.
 */
public void setRelatedAggregationBucketIdentifierAttribute
		(AggregationBucketIdentifier anAggregationBucketIdentifier, Object value) {
	anAggregationBucketIdentifier.setCurrency((Currency) value);
}
}
