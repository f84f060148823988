/*
 * Pricing result tied to one aggregation bucket, so an aggregating session can find the result for
 * a node by matching bucket identifiers.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class AggregatedPricingResultC extends PricingResultC
  implements AggregatedPricingResult 
{ 
  /**
   * Held in an EclipseLink ValueHolder, which starts empty, so the getter returns null until an
   * identifier is set.
   */
  private ValueHolderInterface aggregationBucketIdentifier = 
    new ValueHolder();
  
  public AggregationBucketIdentifier getAggregationBucketIdentifier()
  { return (AggregationBucketIdentifier)aggregationBucketIdentifier.getValue(); }

  public boolean matches(AggregationBucketIdentifier 
                         theAggregationBucketIdentifier)
  { 
    // Uses the stored identifier's equals, so an identifier must be set before matching; a null
    // argument gives false.
    return 
      getAggregationBucketIdentifier().equals(
        theAggregationBucketIdentifier);
  }

  public void setAggregationBucketIdentifier(
    AggregationBucketIdentifier newAggregationBucketIdentifier)
  { aggregationBucketIdentifier.setValue(newAggregationBucketIdentifier); }
}
