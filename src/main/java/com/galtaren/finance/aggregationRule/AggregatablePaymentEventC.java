/*
 * Wraps a PaymentEvent as an Aggregatable by storing it through AggregatableC. Each query casts
 * the stored object back through getPaymentEvent, so the stored object must be a PaymentEvent.
 */
package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.time.IdcDate;

/**
 *	An Aggregatable implementation for the PaymentEvent object type.
 */
public class AggregatablePaymentEventC extends AggregatableC {
public AggregatablePaymentEventC() {
	super();
}
public AggregatablePaymentEventC(PaymentEvent aPaymentEvent) {
	super(aPaymentEvent);
}

public Currency getAggregationCurrency() {
	// The payment instrument is cast to Currency, so this rule only works for events paid in a
	// currency.
	return (Currency) getPaymentEvent().getPaymentInstrument();
}

public IdcDate getAggregationMaturityDate() {
	return getPaymentEvent().getPaymentDate();
}

public TradeClassification getAggregationTradeClassification() {
	return getPaymentEvent().getContainingTrade().getTradeClassification();
}

protected PaymentEvent getPaymentEvent() {
	return (PaymentEvent) getAggregatable();
}
}
