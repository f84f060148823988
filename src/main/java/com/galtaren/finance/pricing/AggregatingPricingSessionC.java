/*
 * Groups priceables into buckets with the session's aggregation rule, then prepares one aggregated
 * result per distinct bucket before pricing. price(list, objective) first builds bucket
 * identifiers, which also records the distinct buckets in uniqueAggregationBucketIdentifiers. The
 * three-argument price then creates the result set, precreates a result per recorded bucket and
 * calls aggregatedPrice. Because the distinct list is shared state between these steps, bucket
 * creation must come before result creation. The single-priceable and multi-objective price
 * overloads, and aggregatedPrice itself, throw IdcUnimplementedException here.
 */
package com.galtaren.finance.pricing;

import com.galtaren.exception.IdcUnimplementedException;
import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;
import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.aggregationRule.AggregationRuleFactory;
import com.galtaren.finance.aggregationRule.NoAggregationBucketException;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.priceable.Priceable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class AggregatingPricingSessionC extends PricingSessionC 
  implements AggregatingPricingSession
{ 
  private AggregationRule aggregationRule;
  private Currency valuationCurrency;
  /**
   * Transient and set by each constructor, so a session built from a memento starts with an empty
   * list.
   */
  protected transient List uniqueAggregationBucketIdentifiers;

  public AggregatingPricingSessionC()
  { super();

    uniqueAggregationBucketIdentifiers = new ArrayList();
  }

  public AggregatingPricingSessionC(AggregatingPricingSessionMemento aMemento)
  { super(aMemento);
    this.valuationCurrency = aMemento.getValuationCurrency();
    this.aggregationRule = aMemento.getAggregationRule();
    uniqueAggregationBucketIdentifiers = new ArrayList();
  }

  protected void aggregatedPrice(List thePriceables,
                                    PricingObjective anObjective,
                                    List theAggregationBucketIdentifiers)
  { throw new IdcUnimplementedException(); }

  protected void convertToValuationCurrency(
    AmountOfInstrument anAmountOfInstrument)
  {
    try{
      if (!anAmountOfInstrument.getInstrument().equals(
        this.getValuationCurrency()))
      {
        ListIterator convertTargets = null;
      }
      }
      catch(Exception e){
         log.error("AggregatingPricingSessionC: error in convertToValuationCurrency", e);
      }
  }

  public List createAggregationBucketIdentifiers(ListIterator thePriceables)
  { 
    // Clearing first keeps buckets from an earlier call out of this call's numbering and out of
    // the result-set size.
    getUniqueAggregationBucketIdentifiers().clear();

    AggregationBucketIdentifier aBucketIdentifier;
    List allAggBuckets = new ArrayList();
    // Keyed by the identifier itself, so deduplication relies on the identifiers' equals and
    // hashCode; the stored value is the first instance seen.
    HashMap uniqueBuckets = new HashMap();
    int bucketIndex = 0;
    while (thePriceables.hasNext()) 
    {
      // A priceable whose bucket the rule cannot build raises NoAggregationBucketException and is
      // skipped. The returned list can then be shorter than the input and no longer line up with
      // it by index.
      try {
        aBucketIdentifier = 
          getAggregationRule().constructAggregationBucketIdentifier(
            AggregationRuleFactory.newAggregatable((Priceable)thePriceables.next()),
            this);
        
        // Reuses the first equal instance, so every priceable in a bucket shares one object and
        // one bucket number. Example: if priceables A, B and C map A and C to equal buckets, the
        // distinct list is [a(0), b(1)] and the returned list is [a, b, a].
        if (uniqueBuckets.containsKey(aBucketIdentifier)) 
        { aBucketIdentifier = (AggregationBucketIdentifier) uniqueBuckets.get(aBucketIdentifier); }
        else 
        { 
          // Numbers are zero-based in order of first appearance and equal the identifier's index
          // in the distinct list.
          aBucketIdentifier.setBucketNumber(bucketIndex);
          getUniqueAggregationBucketIdentifiers().add(aBucketIdentifier); 
          uniqueBuckets.put(aBucketIdentifier, aBucketIdentifier);
          bucketIndex += 1;
        }
        allAggBuckets.add(aBucketIdentifier); 
      } catch (NoAggregationBucketException exc) {} 
    }
    
    return allAggBuckets;
  }

  public AggregationRule getAggregationRule()
  { return aggregationRule; }

  protected AggregatedPricingResult getNewPricingResult()
  { return PricingFactory.newAggregatedPricingResult(); }

  protected PricingResultSet getNewPricingResultSet()
  { 
    // Sized to the distinct bucket count recorded by the latest createAggregationBucketIdentifiers
    // call.
    return PricingFactory.newPricingResultSet(getUniqueAggregationBucketIdentifiers().size()); 
  }

  protected List getUniqueAggregationBucketIdentifiers()
  { return uniqueAggregationBucketIdentifiers; }

  public Currency getValuationCurrency()
  { return valuationCurrency; }

  protected void precreatePricingResults(PricingObjective aPricingObjective)
  {
    AggregatedPricingResult aResult;
    
    // Adds one result per distinct bucket in bucket-number order, each stamped with the objective
    // and its identifier; with no buckets, nothing is added.
    ListIterator aggregationBuckets = 
      getUniqueAggregationBucketIdentifiers().listIterator(); 
    while (aggregationBuckets.hasNext()) 
    {
      aResult = getNewPricingResult();
      aResult.setObjective(aPricingObjective);
      aResult.setAggregationBucketIdentifier(
        (AggregationBucketIdentifier)aggregationBuckets.next());
      getPricingResultSet().add(aResult);
    }
  }
  
  public void price(Priceable aPriceable, List theObjectives)
  { throw new IdcUnimplementedException(); }

  public void price(List thePriceables, PricingObjective aPricingObjective)
  { 	  
	  // Bucket identifiers are built before the three-argument price runs, so the distinct list is
	  // already filled when results are created.
	  this.price(thePriceables, aPricingObjective, 
    createAggregationBucketIdentifiers(thePriceables.listIterator() )); 
  }
    
  public void price(List thePriceables, PricingObjective aPricingObjective, 
                    List theAggregationBucketIdentifiers)
  { 
    // The result set is created before precreatePricingResults adds the per-bucket results, and
    // both steps happen before aggregatedPrice.
    createPricingResultSet();
    precreatePricingResults(aPricingObjective);
    aggregatedPrice(thePriceables, aPricingObjective, 
                       theAggregationBucketIdentifiers); 
  }
  
  public void price(List thePriceables, List theObjectives)
  { throw new IdcUnimplementedException(); }
  
  public void setAggregationRule(AggregationRule newAggregationRule)
  { aggregationRule = newAggregationRule; }

  public void setValuationCurrency(Currency newValuationCurrency)
  { valuationCurrency = newValuationCurrency; }
}
