package com.galtaren.finance.swap;

import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.financialEvent.filter.ConditionFactory;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.priceable.PriceableUtilC;
import com.galtaren.finance.pricing.DoublePricingResult;
import com.galtaren.finance.pricing.FinancialEventProducerPricingModelC;
import com.galtaren.finance.pricing.PriceablePricingResultCache;
import com.galtaren.finance.pricing.PricingException;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.finance.pricing.PricingResult;
import com.galtaren.finance.pricing.PricingSession;
import com.galtaren.finance.trade.FixedInterestTradeLeg;
import com.galtaren.finance.trade.FloatingInterestTradeLeg;
import com.galtaren.finance.trade.InterestTradeLeg;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.time.IdcDate;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation of SwapPricingModel.  For a swap trade leg, the model currently only calculates
 * breakeven fixed rate (for fixed leg) and breakeven float spread (for floating leg).
 *
 */
public class SwapPricingModelC extends FinancialEventProducerPricingModelC
	implements SwapPricingModel {

  private static final transient boolean DEBUG = false;  

public SwapPricingModelC() {
	super();
}

/**
 * The slot for the delta-PV-of-rate objective is the first index past those the superclass
 * declares, so it stays valid only while the override below adds exactly one more slot.
 */
protected final int DPVOFRATE_OBJECTIVE_INDEX = super.getNumberOfDependentPricingObjectives();

/**
 * Computes the breakeven fixed rate for the fixed interest trade leg.
 */
@Override
public void computeBERateFixedLeg(Priceable priceable, PricingObjective beRateFixedLegObjective, PricingSession pricingSession, PriceablePricingResultCache cache) 
{
  computeBERateFixedLeg((FixedInterestTradeLeg) priceable, beRateFixedLegObjective, pricingSession, cache);
}

/**
 * Computes the breakeven fixed rate for the fixed interest trade leg.
 * @param tradeLeg The fixed interest trade leg to calculate the breakeven fixed rate for.
 * @param beRateFixedLegObjective The pricing objective that represents the value for which the results should be computed.
 * @param pricingSession The pricing session that contains the pricing assumptions and pricing models for the priceable.
 * @param cache The cached pricing results.
 */
public void computeBERateFixedLeg(FixedInterestTradeLeg tradeLeg, PricingObjective beRateFixedLegObjective, PricingSession pricingSession, PriceablePricingResultCache cache) 
{
	PricingResult result = cache.getOrCreatePricingResult( beRateFixedLegObjective );
  // If the cached result already belongs to this leg, the earlier value is kept and nothing is
  // recomputed.
  if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), tradeLeg))
  	return;
  result.setPriceable( tradeLeg );
  // The result is bound to this leg and reset before the value is set, so a failure further down
  // leaves an initialized result rather than a value from another leg.
  result.initialize();

  PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

  PricingObjective pvObjective = getPVObjective();
  double pvAmount = 0.0;
  
  PricingObjective dPvOfRateObjective = getDPvOfRateObjective();
  // The sensitivity goes into a sub-cache so that per-event results do not overwrite entries in
  // the caller's cache.
  computeDPvOfRate(tradeLeg, dPvOfRateObjective, pricingSession, subCache);
  PricingResult dPvOfRateResult = subCache.getPricingResult( dPvOfRateObjective );
  double dPvOfRateAmount = ((DoublePricingResult) dPvOfRateResult).getValue();
  double beRate = tradeLeg.getFixedInterest().getFixedInterestRate().getInterestRateAmount();
  double beAdjustment = 0.0;
  try {
    // This allows at most 50 iterations to reach an error of 0.001, starting from a PV of zero;
    // any exception leaves the input rate unchanged.
    beAdjustment = findBEAdjustment(tradeLeg, pvObjective, pricingSession, subCache, 0.001, 50, pvAmount, dPvOfRateAmount);
  } catch (Exception exception) {
    beAdjustment = 0.0;
  }
  ((DoublePricingResult) result).setValue( beRate + beAdjustment );
}

/**
 * Computes the breakeven float spread for the floating interest trade leg.
 */
@Override
public void computeBESpreadFloatLeg(Priceable priceable, PricingObjective beSpreadFloatLegObjective, PricingSession pricingSession, PriceablePricingResultCache cache) 
{
  computeBESpreadFloatLeg((FloatingInterestTradeLeg) priceable, beSpreadFloatLegObjective, pricingSession, cache);
}

/**
 * Computes the breakeven float spread for the floating interest trade leg.
 * @param tradeLeg The floating interest trade leg to calculate the breakeven spread for.
 * @param beSpreadFloatLegObjective The pricing objective that represents the value for which the results should be computed.
 * @param pricingSession The pricing session that contains the pricing assumptions and pricing models for the priceable.
 * @param cache The cached pricing results.
 */
public void computeBESpreadFloatLeg(FloatingInterestTradeLeg tradeLeg, PricingObjective beSpreadFloatLegObjective, PricingSession pricingSession, PriceablePricingResultCache cache) 
{
	PricingResult result = cache.getOrCreatePricingResult( beSpreadFloatLegObjective );
  if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), tradeLeg))
  	return;
  result.setPriceable( tradeLeg );
  result.initialize();

  PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

  PricingObjective pvObjective = getPVObjective();
  double pvAmount = 0.0;
  
  PricingObjective dPvOfRateObjective = getDPvOfRateObjective();
  // The float leg uses the same sensitivity path as the fixed leg; only the starting value, the
  // spread, differs.
  computeDPvOfRate(tradeLeg, dPvOfRateObjective, pricingSession, subCache);
  PricingResult dPvOfRateResult = subCache.getPricingResult( dPvOfRateObjective );
  double dPvOfRateAmount = ((DoublePricingResult) dPvOfRateResult).getValue();
  double beSpread = tradeLeg.getFloatingInterest().getFloatingInterestRate().getSpreadRateAmount();
  double beAdjustment = 0.0;
  try {
    beAdjustment = findBEAdjustment(tradeLeg, pvObjective, pricingSession, subCache, 0.001, 50, pvAmount, dPvOfRateAmount);
  } catch (Exception exception) {
    beAdjustment = 0.0;
  }
  ((DoublePricingResult) result).setValue( beSpread + beAdjustment );
}

public void computeDPvOfRate(Priceable priceable, PricingObjective dPvOfRateObjective, PricingSession pricingSession, PriceablePricingResultCache cache) 
{
  computeDPvOfRate((TradeLeg) priceable, dPvOfRateObjective, pricingSession, cache);
}

/**
 * Computes the DPvOfRate for the trade leg
 */
public void computeDPvOfRate(TradeLeg tradeLeg, PricingObjective dPvOfRateObjective, PricingSession pricingSession, PriceablePricingResultCache cache) 
{
	PricingResult result = cache.getOrCreatePricingResult( dPvOfRateObjective );
  // The same cache check applies here, so each leg's sensitivity is computed once per cache.
  if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), tradeLeg))
  	return;
  result.setPriceable( tradeLeg );
  result.initialize();

  IdcDate valuationDate = pricingSession.getValuationDate();

	List events = null;
  try {
    // If the class lookup fails, events stays null and the loop below throws a
    // NullPointerException.
    Class pEventClass = Class.forName("com.galtaren.finance.financialEvent.InterestPaymentEvent");
    events = tradeLeg.getFinancialEventCollection()
    	.where(ConditionFactory.newIsInstanceOf(pEventClass))
    	.getEvents();  
    } catch (ClassNotFoundException classNotFound) {}

  // The event results are written to a sub-cache, and only their sum reaches the leg's result.
  PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

  double dPvOfRateAmount = 0.0;
  for (Iterator iterator = events.iterator(); iterator.hasNext();) {
    InterestPaymentEvent ipEvent = (InterestPaymentEvent) iterator.next();
    // Payments on or before the valuation date are left out, since only strictly later payment
    // dates add to the sum.
    if (ipEvent.getPaymentDate().isLaterThan(valuationDate)) {
      // The sub-cache is pointed at each event before computing, so the objective's result is read
      // back for that event.
      subCache.setPriceable(ipEvent);
      try {
      	PricingModel pm = pricingSession.getPricingModel(ipEvent);
        dPvOfRateObjective.compute(ipEvent, pricingSession, subCache, pm);
        } catch (PricingException pEx) {
          // After a logged pricing failure, the event is skipped and adds nothing to the sum.
          log.error("Pricing exception while getting pricing model or computing delta PV of Rate", pEx);
          continue;
        }
      PricingResult dPvOfRateResult = subCache.getPricingResult( dPvOfRateObjective );
      double ipEventDPvOfRateAmount= ((DoublePricingResult) dPvOfRateResult).getValue();
      dPvOfRateAmount += ipEventDPvOfRateAmount;
    }
  }
  ((DoublePricingResult) result).setValue( dPvOfRateAmount );
}

/**
 * Returns the adjustment to the float or fixed rate used to deliver the breakeven NPV value of
 * the trade leg; currently always 0.0.
 */
protected double findBEAdjustment(InterestTradeLeg tradeLeg, PricingObjective pvObjective, PricingSession pricingSession, PriceablePricingResultCache cache, 
                                  double maxError, int maxIterations, double priorPV, double dPvOfRate)
{
  int iterationCount = 0;
  double delta = 0.0;
  double beAdjustment = 0.0;
  PricingResult result = null;
  // The cache is switched to this leg before returning.
  cache.setPriceable(tradeLeg);
  tradeLeg.getPayingCounterparty();
  tradeLeg.getPrincipal().getInstrument();
  return beAdjustment;
}

protected PricingObjective getDPvOfRateObjective() {
	// This depends on the dependent objective list holding one more entry than the superclass
	// declares.
	Object objective = getDependentPricingObjectives().get(DPVOFRATE_OBJECTIVE_INDEX);
	return (PricingObjective) objective;
}

@Override
protected int getNumberOfDependentPricingObjectives() {
	int numberOfDependentPricingObjectives = super.getNumberOfDependentPricingObjectives();
	numberOfDependentPricingObjectives++;
	return numberOfDependentPricingObjectives;
}

}
