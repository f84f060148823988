package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.time.IdcDate;

/**
 *	Aggregatable is meant to represent events which may be part of the
 *	aggregation of a relating financial trade.  There are queries
 *	to get the underlying information which is independent of 
 *	the PricingSession which is part of any aggregation.
 */
public abstract class AggregatableC implements Aggregatable {
	/**
	 * The wrapped event; subclasses cast it to the concrete type they expect, so the setter must
	 * receive that type.
	 */
	private Object aggregatable;
	
public AggregatableC() {
}
/**
 * Runs the no-argument constructor first so any setup it gains later also applies here.
 */
public AggregatableC(Object anAggregatable) {
	this();
	aggregatable = anAggregatable;
}
/**
 * This method can be overridden where specific types of aggregatables are required.
 */
public Object getAggregatable() {
	return aggregatable;
}
public abstract Currency getAggregationCurrency();
public abstract IdcDate getAggregationMaturityDate();
public abstract TradeClassification getAggregationTradeClassification();
public void setAggregatable(Object newValue) {aggregatable = newValue;}
}
