/*
 * Creates this package's objects through static methods that delegate to protected instance
 * methods on the shared instance held in current. The underscore-prefixed methods can be
 * overridden, so whichever factory sits in current decides the concrete classes returned.
 */
package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.util.Factory;

/**
 *	Constructs instances of classes or implementations of the interfaces
 *	found in the aggregationRule package.
 */
public class AggregationRuleFactory
		extends Factory {
	/**
	 * Created when the class loads. It is protected and not final, so subclasses can reach it.
	 */
	protected static AggregationRuleFactory current = new AggregationRuleFactory();
protected AggregationRuleFactory() {
	super();
}
protected Aggregatable _newAggregatable(PaymentEvent aPaymentEvent) {
	return new AggregatablePaymentEventC(aPaymentEvent);
}
/**
 * Each call returns a new, empty bucket. AggregationRuleC builds one per Aggregatable and lets
 * each attribute rule fill it.
 */
protected AggregationBucketIdentifier _newAggregationBucketIdentifier() {
	return new AggregationBucketIdentifierC();
}
protected AggregationRule _newAggregationRule() {
	return new AggregationRuleC();
}
protected AggregationAttributeRule _newCurrencyAggregationAttributeRule() {
	return new CurrencyAggregationAttributeRuleC();
}
/**
 * The returned rule needs its MaturityBandDefinitionSet set through setNamedEntity before it
 * builds buckets, because band construction reads it.
 */
protected NamedEntityAggregationAttributeRule _newMaturityDateBandAggregationAttributeRule() {
	return new MaturityDateBandAggregationAttributeRuleC();
}
protected AggregationAttributeRule _newTradeClassificationAggregationAttributeRule() {
	return new TradeClassificationAggregationAttributeRuleC();
}
public static Aggregatable newAggregatable(
		PaymentEvent aPaymentEvent) {
	return current._newAggregatable(aPaymentEvent);
}
/**
 * Returns an Aggregatable for the supplied Priceable if it is a PaymentEvent, otherwise null.
 */
public static Aggregatable newAggregatable(Priceable aPriceable) {

	// Only PaymentEvents are wrapped. Any other Priceable, including null, fails instanceof and
	// yields null, which callers must check.
	if (aPriceable instanceof PaymentEvent) {
		return current._newAggregatable((PaymentEvent) aPriceable);
	}
	return null;
}
public static AggregationBucketIdentifier newAggregationBucketIdentifier() {
	return current._newAggregationBucketIdentifier();
}
public static AggregationRule newAggregationRule() {
	return current._newAggregationRule();
}
public static com.galtaren.finance.aggregationRule.AggregationAttributeRule newCurrencyAggregationAttributeRule() {
	return current._newCurrencyAggregationAttributeRule();
}
public static NamedEntityAggregationAttributeRule newMaturityDateBandAggregationAttributeRule() {
	return current._newMaturityDateBandAggregationAttributeRule();
}
public static com.galtaren.finance.aggregationRule.AggregationAttributeRule newTradeClassificationAggregationAttributeRule() {
	return current._newTradeClassificationAggregationAttributeRule();
}
}
