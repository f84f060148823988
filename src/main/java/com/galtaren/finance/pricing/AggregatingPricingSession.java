/*
 * Pricing session that groups priceables into aggregation buckets through an aggregation rule and
 * prices an objective per bucket, with risk measures aggregated in a valuation currency.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.currency.Currency;

import java.util.List;
import java.util.ListIterator;

public interface AggregatingPricingSession extends PricingSession
{ 
  /**
   * Maps each priceable from the iterator to a bucket identifier; the returned list is what the
   * three-argument price takes.
   */
  public List createAggregationBucketIdentifiers(ListIterator thePriceables);

  public AggregationRule getAggregationRule();

  /**
   * Returns the currency in which risk measures are aggregated.
   */
  public Currency getValuationCurrency();

  public void price(List thePriceables, PricingObjective aPricingObjective,
                    List theAggregationBucketIdentifiers);

  public void setAggregationRule(AggregationRule newValue);

  public void setValuationCurrency(Currency newValuationCurrency);
}
