/*
 * Prices an interest calculation event by first resolving its all-in fixed rate and then applying
 * that rate to the notional over the event's year fraction. computeFixedRate fills the fixed-rate
 * objective's result in the cache. When the event has no rate calculation event, it copies the
 * event's own fixed rate. Otherwise it starts from the event's fixed rate, or a forecast from the
 * reset event's pricing model, and adds the floating spread. computeInterest and
 * computeSummedInterest both call computeFixedRate and then read the rate back from the same
 * cache. For compounding events they recurse down the dependent-event chain, one sub-cache deeper
 * per step, and fold the earlier interest into the current period.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.InterestRateCalculationEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.time.IdcDate;

public class InterestCalculationEventPricingModelC
extends EventPricingModelC
implements InterestCalculationEventPricingModel {
   private static boolean DEBUG = false;
   
   /**
    * Three dependent objective slots sit right after the parent's: fixed rate, then reset rate,
    * then summed interest. The indexes call super.getNumberOfDependentPricingObjectives()
    * explicitly, so they count only the parent's slots and not this class's override. If the
    * parent has 4 slots, the fixed rate is at 4, the reset rate at 5 and summed interest at 6.
    */
   protected final int RESET_RATE_OBJECTIVE_INDEX = super.getNumberOfDependentPricingObjectives() + 1;
   protected final int FIXED_RATE_OBJECTIVE_INDEX = super.getNumberOfDependentPricingObjectives();
   protected final int SUMMED_INTEREST_OBJECTIVE_INDEX = super.getNumberOfDependentPricingObjectives() + 2;
   
   
   /**
    * Returns a new rate equal to the basic rate plus the floating rate's spread amount. For
    * example, a basic rate of 0.05 and a spread of 0.002 give 0.052. The calculation event must be
    * a SingleInterestRateResetEvent, or the cast throws ClassCastException.
    */
   protected FixedInterestRate addSpreadToBasicRate(FixedInterestRate basicRate,
         InterestCalculationEvent event,
         InterestRateCalculationEvent ircEvent) {
      //basic rate comes from forecasting or is the fixed rate in the trade
      SingleInterestRateResetEvent resetEvent = (SingleInterestRateResetEvent) ircEvent;
      FixedInterestRate resultRate = null;

      FloatingInterestRate floatingRate = resetEvent.getFloatingInterestRate();
      // The spread is added to a clone because add changes the rate in place. The basic rate may
      // be the event's own fixed rate or the reset rate held in a sub-cache result, and both would
      // be altered without the copy.
      resultRate = (FixedInterestRate) basicRate.clone();
      resultRate.add(floatingRate.getSpreadRateAmount());
      return resultRate;
   }
   
   
   /**
    * Hook applied by computeInterest to the raw amount; here it returns the amount unchanged.
    * computeSummedInterest does not call it.
    */
   protected double adjustInterestAmount(PricingSession ps, InterestCalculationEvent icEvent,
         double interestAmount) {
      return interestAmount;
   }
   
   /**
    * Copies the event's rate amount, day count, compounding calculator and compounding periods
    * into the rate object the result already holds, so the result keeps its own rate instance
    * instead of sharing the event's.
    */
   protected void calculateFixedRateWhenFixed(InterestCalculationEvent event,
         FixedInterestRatePricingResult result) {
      FixedInterestRate eventFixedRate = event.getFixedInterestRate();
      FixedInterestRate fixedRate = result.getFixedInterestRate();

      fixedRate.setInterestRateAmount(eventFixedRate.getInterestRateAmount());
      InterestRateUnits irUnits = fixedRate.getInterestRateUnits();
      InterestRateUnits eventIRUnits = eventFixedRate.getInterestRateUnits();

      irUnits.setDayCount(eventIRUnits.getDayCount());
      irUnits.setCompoundingCalculator(eventIRUnits.getCompoundingCalculator());
      irUnits.setCompoundingPeriodsPerYear(eventIRUnits.getCompoundingPeriodsPerYear());
      if (DEBUG)
        log.debug("Fixed Coupon Rate = " + fixedRate.getInterestRateAmount());
   }
   
   
   /**
    * Leaves the all-in fixed rate for the event in the cache under fixedRateObjective; callers
    * read it back with cache.getPricingResult. The result is reused if one exists, and initialize
    * resets it before it is filled.
    */
   public void computeFixedRate(InterestCalculationEvent event,
         PricingObjective fixedRateObjective,
         PricingSession pricingSession,
         PriceablePricingResultCache cache) {

      PricingResult result = cache.getOrCreatePricingResult(fixedRateObjective);

      result.setPriceable(event);
      result.initialize();
      InterestRateCalculationEvent ircEvent = event.getInterestRateCalculationEvent();

      // With no rate calculation event the coupon is purely fixed: the event's rate is copied and
      // no spread is added.
      if (ircEvent == null) {
         calculateFixedRateWhenFixed(event, (FixedInterestRatePricingResult) result);
         return;
      }
      FixedInterestRate basicRate = event.getFixedInterestRate();
      FixedInterestRate resultRate = null;

      // A forecast is made only when the event carries no fixed rate. The spread is added in both
      // cases, so a fixed rate on a floating event is treated as the basic rate before spread.
      if (basicRate == null) {
         basicRate = forecastBasicRate(ircEvent, pricingSession, cache);
      }
      resultRate = addSpreadToBasicRate(basicRate, event, ircEvent);
      ((FixedInterestRatePricingResult) result).setFixedInterestRate(resultRate);
      if (DEBUG) {
         FloatingInterestRate floatingRate = ((SingleInterestRateResetEvent) ircEvent).getFloatingInterestRate();
         double spread = floatingRate.getSpreadRateAmount();
         log.debug("FloatingRate = " +
                   (resultRate.getInterestRateAmount() + spread) + '\t' +
                   "Spread = " + spread + '\t' +
                   "ForecastedRateWithSpread = " +
                   resultRate.getInterestRateAmount());
      }
   }
   
   
   /**
    * Generic entry point; the priceable must be an InterestCalculationEvent, or the cast throws
    * ClassCastException.
    */
   public void computeFixedRate(Priceable priceable, PricingObjective fixedRateObjective,
         PricingSession pricingSession, PriceablePricingResultCache cache) {
      computeFixedRate((InterestCalculationEvent) priceable, fixedRateObjective,
            pricingSession, cache);
   }


   /**
    * Computes simple interest on the notional plus any earlier compounded interest, passes it
    * through adjustInterestAmount, stores it under objective and returns it.
    */
   public double computeInterest(InterestCalculationEvent icEvent, PricingObjective objective,
         PricingSession ps, PriceablePricingResultCache cache) {
      
      //Set priceable and compute fixed rate
      cache.setPriceable(icEvent);
      PricingObjective fixedRateObjective = getFixedRateObjective();

      // The rate must be written into the cache before the getPricingResult read below, which
      // expects the fixed-rate result to be present.
      computeFixedRate(icEvent, fixedRateObjective, ps, cache);
      
      //Get principal
      PricingResult rateResult = cache.getPricingResult(fixedRateObjective);
      FixedInterestRate rate =
            ((FixedInterestRatePricingResult) rateResult).getFixedInterestRate();
      double principal = icEvent.getNotionalAmount();
      double accumulatedInterest = 0.0;
      
      // For a compounding event, the dependent event's summed interest comes from this same model
      // in a sub-cache and is added to the principal.
      if (icEvent.isForCompounding() && icEvent.getDependentEvent() != null) {
         accumulatedInterest = computeSummedInterest(
               (InterestCalculationEvent) icEvent.getDependentEvent(),
               getSummedInterestObjective(), ps, cache.getOrCreateSubCache());
      }
      DayCount dayCount = rate.getInterestRateUnits().getDayCount();
      IdcDate beginDate = icEvent.getBeginDate();
      IdcDate endDate = icEvent.getEndDate();
      double fraction = dayCount.fractionOfYear(beginDate, endDate);
      // Example: principal 1,000,000, rate 0.05, fraction 0.25 and no accumulated interest give
      // 12,500. With 12,500 accumulated the amount becomes 1,012,500 × 0.05 × 0.25 = 12,656.25.
      double rateAmount = rate.getInterestRateAmount();

      //Take Rate Adjustment
      if (ps.isRateAdjustmentSet()) {
         // The session's rate adjustment is added to the rate amount, not to the interest. For
         // example, 0.05 with an adjustment of 0.001 is priced at 0.051.
         rateAmount += ps.getRateAdjustment();
      }
      
      //Compute interest
      double interestAmount = (principal + accumulatedInterest) * rateAmount * fraction;
      
      //Adjust Amount
      double adjustedInterestAmount = adjustInterestAmount(ps, icEvent, interestAmount);

      //Set Result and return
      PricingResult pricingResult = cache.getOrCreatePricingResult(objective);

      pricingResult.setPriceable(icEvent);
      ((DoublePricingResult) pricingResult).setValue(adjustedInterestAmount);
      return adjustedInterestAmount;
   }
   
   
   public void computeInterest(Priceable priceable, PricingObjective objective,
         PricingSession ps, PriceablePricingResultCache cache) {
      computeInterest((InterestCalculationEvent) priceable, objective, ps, cache);
   }
   
   
   /**
    * Returns this period's interest on the notional plus all earlier compounded interest grown
    * over this period. It recurses through getDependentEvent while each event is compounding and
    * has a dependent, and it stores the value under objective.
    */
   public double computeSummedInterest(InterestCalculationEvent icEvent,
         PricingObjective objective, PricingSession ps, PriceablePricingResultCache cache) {

      //Set priceable and compute fixed rate
      cache.setPriceable(icEvent);
      PricingObjective fixedRateObjective = getFixedRateObjective();

      computeFixedRate(icEvent, fixedRateObjective, ps, cache);
      
      //Get principal
      PricingResult rateResult = cache.getPricingResult(fixedRateObjective);
      FixedInterestRate rate =
            ((FixedInterestRatePricingResult) rateResult).getFixedInterestRate();
      double principal = icEvent.getNotionalAmount();
      double accumulatedInterest = 0.0;
      
      if (icEvent.isForCompounding() && icEvent.getDependentEvent() != null) {
         // Each recursion level works one sub-cache deeper, so the dependent event's rate and
         // summed-interest results do not overwrite this event's results in cache.
         PriceablePricingResultCache subCache = cache.getOrCreateSubCache();
         
         computeSummedInterest((InterestCalculationEvent) icEvent.getDependentEvent(),
               getSummedInterestObjective(), ps, subCache);
         PricingResult interestResult = subCache.getPricingResult(getSummedInterestObjective());
         
         // Reads back the value the recursive call stored under the summed-interest objective in
         // subCache; this is the same number that call returns.
         accumulatedInterest = ((DoublePricingResult) interestResult).getValue();
      }
      DayCount dayCount = rate.getInterestRateUnits().getDayCount();
      IdcDate beginDate = icEvent.getBeginDate();
      IdcDate endDate = icEvent.getEndDate();
      double fraction = dayCount.fractionOfYear(beginDate, endDate);
      double rateAmount = rate.getInterestRateAmount();

      //Take Rate Adjustment
      if (ps.isRateAdjustmentSet()) {
         rateAmount += ps.getRateAdjustment();
      }

      // Example: principal 1,000,000, rate 0.04 and fraction 0.5 give 20,000 of new interest.
      // Earlier interest of 10,000 grows to 10,000 × 1.02 = 10,200, for a total of 30,200.
      double interestAmount = principal * rateAmount * fraction +
               accumulatedInterest * (1.0 + rateAmount * fraction);

      //Set Result and return
      PricingResult pricingResult = cache.getOrCreatePricingResult(objective);

      pricingResult.setPriceable(icEvent);
      ((DoublePricingResult) pricingResult).setValue(interestAmount);
      return interestAmount;
   }
   
   
   public void computeSummedInterest(Priceable priceable, PricingObjective objective,
         PricingSession ps, PriceablePricingResultCache cache) {
      computeSummedInterest((InterestCalculationEvent) priceable, objective, ps, cache);
   }
   
   
   /**
    * Produces the basic rate before spread for a floating event. The calculation event must be a
    * SingleInterestRateResetEvent.
    */
   protected FixedInterestRate forecastBasicRate(InterestRateCalculationEvent ircEvent,
         PricingSession pricingSession, PriceablePricingResultCache cache) {
      FixedInterestRate resultRate = null;
      SingleInterestRateResetEvent resetEvent = (SingleInterestRateResetEvent) ircEvent;

      //Now set the rate.
      if (pricingSession.getValuationDate().
            isEarlierThanOrEqualTo(resetEvent.getEndDate())) {
         // When the valuation date is on or before the reset event's end date, the rate comes from
         // the reset event's own pricing model, computed in a sub-cache so the fixed-rate result
         // here is not overwritten.
         PricingObjective resetRateObjective = getResetRateObjective();
         PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

         subCache.setPriceable(resetEvent);

         InterestRateResetEventPricingModel resetEventPM =
               (InterestRateResetEventPricingModel) resetEvent.getPricingClassification().
               getPricingModel();

         // The reset event's pricing model must implement InterestRateResetEventPricingModel, or
         // the cast throws ClassCastException.
         resetEventPM.computeResetRate(resetEvent, resetRateObjective, pricingSession, subCache);

         PricingResult resetRateResult = subCache.getPricingResult(resetRateObjective);

         resultRate = ((FixedInterestRatePricingResult) resetRateResult).getFixedInterestRate();
      }
      else {
         // When the valuation date is after the reset end date, the basic rate is 0.0 in the
         // floating rate's units, so addSpreadToBasicRate yields just the spread.
         resultRate = InterestRateFactory.newFixedInterestRate(
               resetEvent.getFloatingInterestRate().getInterestRateUnits(), 0.0);
      }
      return resultRate;
   }
   
   
   /**
    * Looks up the objective in the dependent objective list at the fixed-rate slot; the reset-rate
    * and summed-interest getters below work the same way.
    */
   protected PricingObjective getFixedRateObjective() {
      Object objective = getDependentPricingObjectives().get(FIXED_RATE_OBJECTIVE_INDEX);

      return (PricingObjective) objective;
   }
   
   
   /**
    * Reserves three slots beyond the parent's count, matching the three index fields above.
    */
   protected int getNumberOfDependentPricingObjectives() {
      return super.getNumberOfDependentPricingObjectives() + 3;
   }
   
   
   protected PricingObjective getResetRateObjective() {
      Object objective = getDependentPricingObjectives().get(RESET_RATE_OBJECTIVE_INDEX);

      return (PricingObjective) objective;
   }
   
   
   protected PricingObjective getSummedInterestObjective() {
      Object objective = getDependentPricingObjectives().get(SUMMED_INTEREST_OBJECTIVE_INDEX);

      return (PricingObjective) objective;
   }
}
