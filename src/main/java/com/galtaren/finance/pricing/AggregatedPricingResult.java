package com.galtaren.finance.pricing;

import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;

/**
 * Pricing result for a pricing objective execution of an aggregation
 * pricing session.
 */
public interface AggregatedPricingResult extends PricingResult 
{ 
  /**
   * Gives the aggregation node that this result belongs to.
   */
  public AggregationBucketIdentifier getAggregationBucketIdentifier();

  /**
   * Does this result match the specified node identifier.
   * 
   * @param thisAggregationBucketId identifies a specific node within a risk aggregation.
   * @return true if this result matches the specified node identifier, else
   *         false.
   */
  public boolean matches(AggregationBucketIdentifier thisAggregationBucketId); 
  
  /**
   * Set once per unique bucket when results are created before pricing.
   */
  void setAggregationBucketIdentifier(AggregationBucketIdentifier newValue);
}
