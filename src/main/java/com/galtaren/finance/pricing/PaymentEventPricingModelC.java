package com.galtaren.finance.pricing;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.instrument.InstrumentFlowCollection;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.time.IdcDate;

/**
 * The class, PaymentEventPricingModelC, extends class EventPricingModelC and
 * implements interface PaymentEventPricingModel. It includes the methods:
 * computeDiscountFactor, computePayment, computePV and
 * getNumberOfDependentPricingObjectives.
 *
 */

public class PaymentEventPricingModelC 
extends		  EventPricingModelC 
implements	  PaymentEventPricingModel
{
	/**
	 * Set the debug mode.
	 */
    private static boolean DEBUG 		= false ;
	/**
	 * The index for discount factor pricing objective.
	 */
	protected final int DISCOUNT_FACTOR_OBJECTIVE_INDEX = super.getNumberOfDependentPricingObjectives() ;
	/**
	 * The index for payment pricing objective.
	 */
	protected final int PAYMENT_OBJECTIVE_INDEX 		= super.getNumberOfDependentPricingObjectives() + 1 ;
	/**
     * Computes the discount factor to the payment date.
     * @param event the PaymentEvent of interest.
     * @param discountFactorObjective PricingObjective.
     * @param pricingSession PricingSession.
     * @param cache the PriceablePricingResultCache.
     */
	
    public void computeDiscountFactor(
        PaymentEvent event, 
        PricingObjective discountFactorObjective,
        PricingSession pricingSession,
        PriceablePricingResultCache cache)
    {
        // The cached result is reused and reinitialized, so a payment on or before the valuation
        // date always ends with a discount factor of 0.
        PricingResult result = cache.getOrCreatePricingResult(discountFactorObjective) ;
        
        result.setPriceable(event) ;
        result.initialize() ;

        double discountFactor = 0 ;
        
        // Discount only payments after the valuation date
        IdcDate paymentDate = event.getPaymentDate() ;
        IdcDate valuationDate =  pricingSession.getValuationDate() ;
        
        // Paying strictly after the valuation date is required; a payment on the valuation date
        // itself gets a factor of 0.
        if (paymentDate.isLaterThan(valuationDate)) 
        {
            ZeroCurve discountCurve = pricingSession.getDiscountCurve(
                event, event.getPaymentInstrument()) ;
                
            discountFactor = discountCurve.getForwardDiscountFactor(valuationDate, paymentDate) ;
        }
            
        ((DoublePricingResult) result).setValue(discountFactor) ;
    }
	/**
     * Computes the discount factor to the payment date.
     * If input priceable casts false, ClassCastException will be occurred.
     * @param priceable the priceable.
     * @param discountFactorObjective PricingObjective.
     * @param pricingSession the PricingSession.
     * @param cache the PriceablePricingResultCache.
     */
	
    public void computeDiscountFactor(
        Priceable priceable, 
        PricingObjective discountFactorObjective,
        PricingSession pricingSession,
        PriceablePricingResultCache cache)
    {
        computeDiscountFactor(
            (PaymentEvent) priceable, 
            discountFactorObjective,
            pricingSession,
            cache) ;
    }
	/**
     * Computes the payment.
     * @param event the PaymentEvent of interest.
     * @param paymentObjective the PricingObjective.
     * @param pricingSession the PricingSession.
     * @param cache the PriceablePricingResultCache.
     */
	
    public void computePayment(
        PaymentEvent event, 
        PricingObjective paymentObjective,
        PricingSession pricingSession,
        PriceablePricingResultCache cache)
    {
        PricingResult result = cache.getOrCreatePricingResult(paymentObjective) ;
        
        result.setPriceable(event) ;
        result.initialize() ;
        
        InstrumentFlowCollection flows = 
        ((InstrumentFlowCollectionPricingResult) result).getInstrumentFlowCollection() ;

		// Add the payment amount to the payment instrument from/to the appropriate
		// counterparties
		
		if (event.isPaymentAmountSet())
		{
        	// addToNet nets the amount between the two counterparties for this instrument.
        	flows.addToNet(
        		event.getPaymentAmount(),
        		event.getPaymentInstrument(), 
            	event.getPayingCounterparty(),
            	event.getReceivingCounterparty()) ;
        }
        else
        {
        	// An unset amount is still recorded as 0, so the flow collection always holds an entry
        	// for this instrument and pair of counterparties.
        	flows.addToNet(
        		0.,
        		event.getPaymentInstrument(), 
            	event.getPayingCounterparty(),
            	event.getReceivingCounterparty()) ;
        }
    }
	/**
     * Computes the payment value of the input Priceable.
     * If input priceable casts false, ClassCastException will occur.
     * @param priceable the priceable.
     * @param paymentObjective the PricingObjective.
     * @param pricingSession the PricingSession.
     * @param cache the PriceablePricingResultCache.
     */
	public void computePayment(
		Priceable priceable,
		PricingObjective paymentObjective,
		PricingSession pricingSession,
		PriceablePricingResultCache cache)
	{
		computePayment(
			(PaymentEvent) priceable,
			paymentObjective,
			pricingSession,
			cache) ;
	}
	/**
     * Computes the present value of the input PaymentEvent.
     * @param event the PaymentEvent.
     * @param pvObjective  the PricingObjective.
     * @param pricingSession the PricingSession.
     * @param cache the PriceablePricingResultCache.
     */
	
    public void computePV(
        PaymentEvent event, 
        PricingObjective pvObjective,
        PricingSession pricingSession,
        PriceablePricingResultCache cache)
    {
        PricingResult result = cache.getOrCreatePricingResult(pvObjective) ;
        
        result.setPriceable(event) ;
        result.initialize() ;

        InstrumentFlowCollection pv = 
            ((InstrumentFlowCollectionPricingResult) result).getInstrumentFlowCollection() ;
            
        PricingObjective paymentObjective = getPaymentObjective() ;
        PricingObjective discountFactorObjective = getDiscountFactorObjective() ;
            
        double discountFactor = 1. ;
        double paymentAmount = 0. ;
        double pvAmount = 0. ;

		IdcDate paymentDate = event.getPaymentDate() ;
		IdcDate valuationDate =  pricingSession.getValuationDate() ;

        PricingModel pm = pricingSession.getPricingModel(event) ;
        
		try
		{
			// A failure is logged and stops the PV computation.
			paymentObjective.compute(event, pricingSession, cache, pm) ;
		}
		catch (PricingException e)
		{
			log.error("Error computing payment objective", e) ;
			throw e ;
		}
		
		// If the payment objective never created its result, this is null and the next line throws
		// a NullPointerException.
		PricingResult paymentResult = cache.getPricingResult(paymentObjective) ;

		InstrumentFlowCollection flows =
		 ((InstrumentFlowCollectionPricingResult) paymentResult).getInstrumentFlowCollection() ;
			// Only what the paying counterparty pays in the payment instrument counts toward the
			// PV.
			paymentAmount = flows.getTotalPay(event.getPayingCounterparty(),
		 		event.getPaymentInstrument()) ;
		 		
		 final double SMALL = 1.e-9 ;

        // Past, same-day and near-zero payments, with an absolute value of at most 1e-9, skip
        // discounting and contribute a PV of 0.
        if (paymentDate.isLaterThan(valuationDate) && Math.abs(paymentAmount) > SMALL)
        {
			try
			{
            	// The discount factor is computed lazily, only when it is actually needed.
            	discountFactorObjective.compute(event, pricingSession, cache, pm) ;
			}
			catch (PricingException e)
			{
				log.error("Error computing discount factor objective", e) ;
				throw e ;
			}

			PricingResult discountFactorResult = cache.getPricingResult(discountFactorObjective) ;
			// The PV is the payment amount times the discount factor.
			// Example: 1,000,000 * 0.95 = 950,000.
			discountFactor = ((DoublePricingResult) discountFactorResult).getValue() ;
			pvAmount = paymentAmount * discountFactor ;
		}
		
		// The PV is netted between the same counterparties as the payment, keeping the sign
		// convention of the flow collection.
		pv.addToNet(
			pvAmount,
			event.getPaymentInstrument(),
			event.getPayingCounterparty(),
			event.getReceivingCounterparty()) ;
			
		if (DEBUG)
		{
		    log.debug("PaymentAmount = " + paymentAmount + '\t' +
		    "DiscountFactor = " + discountFactor + '\t' +
		    "PV = " + pvAmount) ;
		}
    }
	/**
     * Computes the present value of the input priceable.
     * If input priceable casts false, ClassCastException will be occurred.
     * @param priceable the priceable.
     * @param pvObjective  the PricingObjective.
     * @param pricingSession the PricingSession.
     * @param cache the PriceablePricingResultCache.
     */
	public void computePV(
		Priceable priceable,
		PricingObjective pvObjective,
		PricingSession pricingSession,
		PriceablePricingResultCache cache)
	{
		computePV((PaymentEvent) priceable, pvObjective, pricingSession, cache) ;
	}
	/**
     * Gets the PricingObjective for discount factor computation.
     * @return the PricingObjective for discount factor computation.
     */
	protected PricingObjective getDiscountFactorObjective()
	{
		// Index 0 after the parent's own objectives; the parent must fill its dependent list in
		// this order.
		Object objective = getDependentPricingObjectives().get(DISCOUNT_FACTOR_OBJECTIVE_INDEX) ;
        return (PricingObjective) objective ;
	}
	/**
     * Returns the number of dependent pricing objectives.
     * @return number of dependent pricing objectives.
     */
	protected int getNumberOfDependentPricingObjectives()
	{
		int numberOfDependentPricingObjectives = super.getNumberOfDependentPricingObjectives() ;
		// Adds the discount factor objective and the payment objective; this must match the two
		// index constants.
		numberOfDependentPricingObjectives += 2 ;
		
		return numberOfDependentPricingObjectives ;
	}
	/**
     * Gets the PricingObjective for payment computation.
     * @return the PricingObjective for payment computation.
     */
	protected PricingObjective getPaymentObjective()
	{
		// Comes right after the discount factor objective.
		Object objective = getDependentPricingObjectives().get(PAYMENT_OBJECTIVE_INDEX) ;
        return (PricingObjective) objective ;
	}
}
