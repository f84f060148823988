package com.galtaren.finance.pricing;

import com.galtaren.exception.IncompletePricingDataException;
import com.galtaren.finance.financialEvent.InterestRateResetEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.time.IdcDate;

/**
 * Concrete implementation of the base class for all interest rate reset
 * event pricing models
 *
 * @see SingleInterestRateResetEvent
 */
public class InterestRateResetEventPricingModelC extends EventPricingModelC
implements InterestRateResetEventPricingModel
{
	/**
	 * Set the debug mode.
	 */
	private static boolean DEBUG 						= false;

	/**
	 * Compute the reset rate for a reset event.
	 *
	 * @param event											Interest rate reset event to price
	 * @param resetRateObjective							Reset rate pricing objective
	 * @param pricingSession								Pricing session object to use
	 * @param cache											Pricing result cache to use
	 */
    public void computeResetRate(
        InterestRateResetEvent event, 
        PricingObjective resetRateObjective,
        PricingSession pricingSession,
        PriceablePricingResultCache cache)
    {
		// The result object is fetched from the cache and reused, so every field written below
		// replaces what an earlier computation of the same objective left there.
		PricingResult result = cache.getOrCreatePricingResult(resetRateObjective) ;

		// Initialize this result.
		result.setPriceable(event) ;
		// Initializing after setting the priceable clears any prior rate before the forecast
		// overwrites it.
		result.initialize() ;

		// Obtain the floating rate and interest rate units...
		FloatingInterestRate floatingRate = ((SingleInterestRateResetEvent) event).getFloatingInterestRate() ;
		// This cast runs before the instanceof check further down, so a reset event of any other
		// type fails here with a ClassCastException and that check never sees it.
		InterestRateUnits floatingRateUnits = floatingRate.getInterestRateUnits() ;
		
		// ...and the forecast curve for the floating rate index
		ZeroCurve forecastCurve = pricingSession.getForecastCurve(
			event, floatingRate.getInterestRateIndex()) ;
			
		// Get the quote date
		IdcDate quoteDate = event.getQuoteDate() ;
		
		// A null quote date is rejected before any forecast dates are derived from it.
		if (quoteDate == null)
		{
			throw new IncompletePricingDataException(
				"Quote date of reset event is null ") ;
		}
		
		// Forecast the rate
		double forecastedRateAmt = 0. ;

		// Begin date and end date to use in computing forecast rate
		IdcDate beginDate ;
		IdcDate endDate ;

		// This check always holds, because the cast above has already succeeded.
		if (event instanceof SingleInterestRateResetEvent)
		{
			SingleInterestRateResetEvent resetEvent = (SingleInterestRateResetEvent) event ;
			
			beginDate = resetEvent.getForecastBeginDate() ;
			endDate = resetEvent.getForecastEndDate() ;
			
			// Explicit forecast dates are used only when both are set; if either is missing, both
			// are derived from the quote date so the pair stays consistent.
			if (beginDate == null || endDate == null)
			{
				beginDate = floatingRate.getForecastBeginDate(quoteDate) ;
				endDate = floatingRate.getForecastEndDate(quoteDate) ;
			}
		
			// Only forecast a rate if the forecast begin date hasn't passed yet
			if (pricingSession.getValuationDate().isEarlierThanOrEqualTo(beginDate))
			{
				// Obtain the forward discount factor
				double fwdDF = forecastCurve.getForwardDiscountFactor(beginDate, endDate) ;
				
				// Convert the forward discount factor to a rate using the interest rate units of the floating rate
				forecastedRateAmt = floatingRateUnits.annualizedRateFromDiscountFactor(fwdDF, beginDate, endDate) ;
		
				// Apply the weight to the forecasted rate amount
				forecastedRateAmt *= resetEvent.getWeight() ;
			}	
		}
		
		// Obtain the fixed interest rate that this result refers to
		FixedInterestRate forecastRate = ((FixedInterestRatePricingResult) result).getFixedInterestRate() ;

		// And set the rate
		forecastRate.setInterestRateAmount(forecastedRateAmt) ;
		
		// And set the interest rate units
		InterestRateUnits irUnits = forecastRate.getInterestRateUnits() ;

		// Copy day count, compounding calculator and periods per year
		// from the floating rate
		irUnits.setDayCount(floatingRateUnits.getDayCount()) ;
		// The units are copied field by field into the result's own units object, so the result
		// keeps its units instance while matching the floating rate's conventions.
		irUnits.setCompoundingCalculator(floatingRateUnits.getCompoundingCalculator()) ;
		irUnits.setCompoundingPeriodsPerYear(floatingRateUnits.getCompoundingPeriodsPerYear()) ;
		
		// When the begin date is already before the valuation date, the rate stays at 0 but the
		// units are still copied, so the result is always fully populated.
		if (DEBUG)
		{
			log.debug("ForecastRate = " + forecastedRateAmt) ;
		}	
    }

	/**
	 * Compute the reset rate for a reset event.
	 *
	 * @param priceable										Interest rate reset event to price
	 * @param resetRateObjective							Reset rate pricing objective
	 * @param pricingSession								Pricing session object to use
	 * @param cache											Pricing result cache to use
	 */
    public void computeResetRate(
        Priceable priceable, 
        PricingObjective resetRateObjective,
        PricingSession pricingSession,
        PriceablePricingResultCache cache)
    {
		computeResetRate(
			(InterestRateResetEvent) priceable, 
			resetRateObjective,
			pricingSession,
			cache) ;
	}

}
