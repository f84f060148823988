package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.maturityBand.DateRange;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.Entity;

public interface AggregationBucketIdentifier extends Entity {
public int getBucketNumber();
public Currency getCurrency();
public DateRange getMaturityDateRange();
public TradeClassification getTradeClassification() ;
/**
 * Unset attributes on this identifier act as wildcards that match any value.
 */
public boolean includes(AggregationBucketIdentifier aBucketIdentifier);
/**
 * Exact match on all three attributes, with nulls matching only nulls.
 */
public boolean isSameAs(AggregationBucketIdentifier anAggregationBucketIdentifier);
/**
 *	Use this value to help with display purposes.
 *	It identifies a particular instance of this class by an
 *	arbitrary integer.
 */
public void setBucketNumber(int newValue);
public void setCurrency(Currency newValue);
public void setMaturityDateRange(DateRange newValue);
public void setTradeClassification(TradeClassification newValue);
}
