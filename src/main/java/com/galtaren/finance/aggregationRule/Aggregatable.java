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
public interface Aggregatable {
/**
 * Each getter supplies one attribute that aggregation rules use to place this event in a bucket,
 * independent of any pricing session.
 */
public Currency getAggregationCurrency();
public IdcDate getAggregationMaturityDate();
public TradeClassification getAggregationTradeClassification();
}
