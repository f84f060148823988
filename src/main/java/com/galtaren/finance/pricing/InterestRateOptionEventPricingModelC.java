/*
 * Option pricing model for interest rate option calculation events, built on the interest payment
 * model. It reads a forward discount factor and an annualized forward rate for an event's period
 * from the session's discount curve for a currency. It also provides a lazily created
 * Black-Scholes calculator shared by all instances, a cast that reports a mismatched priceable as
 * a pricing exception, and a cap test on the event's option calculator. Two objective slots, reset
 * rate then summed interest, follow the parent's.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateOption.InterestRateCapFloorLeg;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.zeroCurve.ZeroCurve;

public class InterestRateOptionEventPricingModelC
extends InterestPaymentEventPricingModelC
implements InterestRateOptionEventPricingModel {


   /**
    * Static, so one calculator is shared by every instance; transient keeps it out of serialized
    * state.
    */
   protected static transient BlackSholesOptionCalculator blackSholesCalc;
   /**
    * The reset rate takes the first slot after the interest payment model's slots and summed
    * interest the next one, matching the +2 below.
    */
   protected final int RESET_RATE_OBJECTIVE_INDEX = super.getNumberOfDependentPricingObjectives();
   protected final int SUMMED_INTEREST_OBJECTIVE_INDEX = super.getNumberOfDependentPricingObjectives() + 1;
   
   /**
    * Returns the forward discount factor between the event's begin and end dates from the
    * session's discount curve for this event and currency.
    */
   protected double calculateDiscountFactor(InterestRateOptionCalculationEvent event,
 		     Instrument currency, PricingSession pricingSession) {
	 ZeroCurve forecastCurve = pricingSession.getDiscountCurve(event, currency);
	 double discountFactor = forecastCurve.getForwardDiscountFactor(event.getBeginDate(),
			 event.getEndDate());
	 return discountFactor;
   }

   /**
    * Reads the annualized forward rate over the payment period from the session's discount curve
    * and returns its amount.
    */
   protected double calculateInterestRate(InterestPaymentEvent event,
         Instrument currency, PricingSession pricingSession) {
      ZeroCurve forecastCurve = pricingSession.getDiscountCurve(event, currency);
      InterestRateUnits continuousCompoundingUnits = null;
      FixedInterestRate fixedRate = forecastCurve.getAnnualizedForwardRate(
            event.getBeginDate(), event.getEndDate(), continuousCompoundingUnits);

      return fixedRate.getInterestRateAmount();
   }
   
   /**
    * Converts a wrong priceable type into a PricingModelPriceableMismatchException that carries
    * the cause, this model and the priceable.
    */
   private InterestRateOptionCalculationEvent castToInterestRateOptionCalculationEvent(Priceable priceable) throws PricingModelPriceableMismatchException{
	    InterestRateOptionCalculationEvent event = null;
	    
	    try{
	       event = (InterestRateOptionCalculationEvent)priceable;
	    } catch ( ClassCastException e){
	       throw new PricingModelPriceableMismatchException(e, this, priceable);
	    }
	    
	    return event;   
	}

   public void computeDelta(Priceable priceable,
			PricingObjective deltaObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
   }
	   
   public void computeGamma(Priceable priceable,
			PricingObjective gammaObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
   }
	   
   public void computePayment(InterestPaymentEvent priceable,
			PricingObjective paymentObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
	   
   }
	   
   public void computePV(Priceable priceable,
			PricingObjective pvObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
   }
	   
   public void computeRho(Priceable priceable,
			PricingObjective rhoObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
   }
	   
   public void computeTheta(Priceable priceable,
			PricingObjective thetaObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
   }
	   
   public void computeVega(Priceable priceable,
			PricingObjective vegaObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
   }
	   
   public void computeVolatility(Priceable priceable,
			PricingObjective volatilityObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
   }

   /**
    * Created from the factory on first use and returned on later calls.
    */
   protected BlackSholesOptionCalculator getBlackSholesCalculator() {
	    if (blackSholesCalc == null) {
	      blackSholesCalc = PricingModelFactory.newBlackSholesCalculator();
	    }
	    return blackSholesCalc;
	  }
   
   /**
    * Two slots beyond the interest payment model's, for the reset-rate and summed-interest
    * indexes.
    */
   protected int getNumberOfDependentPricingObjectives() {
      return super.getNumberOfDependentPricingObjectives() + 2;
   }
   
   /**
    * Returns a new parameter object from the factory on each call, with no values taken from the
    * event or session.
    */
   public OptionPricingParameter getOptionPricingParameter(InterestRateOptionCalculationEvent event, 
	      PricingSession pricingSession) {
	 OptionPricingParameter newParam = PricingModelFactory.newOptionPricingParameter();
     return newParam;
   }

   protected PricingObjective getResetRateObjective() {
      Object objective = getDependentPricingObjectives().get(RESET_RATE_OBJECTIVE_INDEX);

      return (PricingObjective) objective;
   }
   
   protected PricingObjective getSummedInterestObjective() {
	      Object objective =
	            getDependentPricingObjectives().get(SUMMED_INTEREST_OBJECTIVE_INDEX);

	      return (PricingObjective) objective;
	   }
	   
	   /**
	    * True only when the event's option calculator reports a cap; a floor, or neither, yields
	    * false.
	    */
	   private boolean isCap(InterestRateOptionCalculationEvent event) {
	      boolean bCap = false;
	      InterestRateCapFloorLeg leg = (InterestRateCapFloorLeg) event.getContainingTradeLeg();

	      if (event.getInterestRateOptionCalculator().isCap()) {
	         bCap = true;
	      }
	      else if (event.getInterestRateOptionCalculator().isFloor()) {
	         bCap = false;
	      }
	      return bCap;
	   }

   }
