package com.galtaren.finance.pricing;

import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.currency.Currency;

/**
 * Saved state of an aggregating pricing session: its aggregation rule and valuation currency, on
 * top of the general session memento.
 */
public interface AggregatingPricingSessionMemento extends PricingSessionMemento
{
  public AggregationRule getAggregationRule();
  public Currency getValuationCurrency();
  public void setAggregationRule(AggregationRule newValue);
  public void setValuationCurrency(Currency newValue);
}
