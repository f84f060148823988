/*
 * Stores an aggregating session's aggregation rule and valuation currency in EclipseLink value
 * holders. One constructor snapshots a live session, and AggregatingPricingSessionC's memento
 * constructor reads both values back.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.currency.Currency;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class AggregatingPricingSessionMementoC extends PricingSessionMementoC
  implements AggregatingPricingSessionMemento
{
  /**
   * Created at declaration, while valuationCurrency is created in each constructor; either way
   * both holders exist before any setter runs.
   */
  private ValueHolderInterface aggregationRule = new ValueHolder();
  private ValueHolderInterface valuationCurrency;

  public AggregatingPricingSessionMementoC()
  { 
    super();
    this.valuationCurrency = new ValueHolder();
  }

  public AggregatingPricingSessionMementoC(AggregatingPricingSession aPricingSession)
  { 
    // The superclass copies the general session state first; this constructor then adds the two
    // aggregation-specific values.
    super(aPricingSession); 

    this.aggregationRule.setValue(
      aPricingSession.getAggregationRule());
    
    this.valuationCurrency = new ValueHolder();
    this.valuationCurrency.setValue(aPricingSession.getValuationCurrency());
  }

  public AggregationRule getAggregationRule()
  { return (AggregationRule)this.aggregationRule.getValue(); }
  public Currency getValuationCurrency()
  { return (Currency)this.valuationCurrency.getValue(); }

  public void setAggregationRule(AggregationRule newValue)
  { this.aggregationRule.setValue(newValue); }
  public void setValuationCurrency(Currency newValue)
  { this.valuationCurrency.setValue(newValue); }
}
