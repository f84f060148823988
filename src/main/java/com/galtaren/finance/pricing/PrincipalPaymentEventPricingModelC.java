/*
 * Prices principal payment events by computing a discount factor and a payment flow into the
 * pricing result cache. The generic Priceable and PaymentEvent overrides cast their argument and
 * delegate to the PrincipalPaymentEvent overloads. Notional events short-circuit in both paths.
 * They get a discount factor of 0.0 and a net flow of 0.0. Other events use the superclass for the
 * discount factor, and their payment amount when set.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEvent.PrincipalPaymentEvent;
import com.galtaren.finance.instrument.InstrumentFlowCollection;
import com.galtaren.finance.priceable.Priceable;

/**
 * The implementation for a {@link PrincipalPaymentEventPricingModel}.
 *
 */
public class PrincipalPaymentEventPricingModelC extends PaymentEventPricingModelC implements PrincipalPaymentEventPricingModel {

    /**
     * Compute discount factor.
     *
     * @param event the payment event
     * @param discountFactorObjective the discount factor objective
     * @param pricingSession the pricing session
     * @param cache the cache
     */
    public void computeDiscountFactor(PrincipalPaymentEvent event, PricingObjective discountFactorObjective, PricingSession pricingSession,
            PriceablePricingResultCache cache) {
        // Notional events bypass the superclass and record 0.0 directly; the cast below requires
        // the objective's cached result to be a DoublePricingResult.
        if (event.isNotional()) {
            PricingResult result = cache.getOrCreatePricingResult(discountFactorObjective);
            result.setPriceable(event);
            DoublePricingResult doubleResult = (DoublePricingResult) result;

            doubleResult.setValue(0.0);
        } else {
            // Non-notional events take the inherited discount factor calculation unchanged.
            super.computeDiscountFactor(event, discountFactorObjective, pricingSession, cache);
        }
    }
    
    /** Overridden
     */
    @Override
    public void computeDiscountFactor(Priceable priceable, PricingObjective discountFactorObjective, PricingSession pricingSession,
            PriceablePricingResultCache cache) {
        // The cast selects the PrincipalPaymentEvent overload instead of this one, which would
        // otherwise recurse. A priceable of any other type throws ClassCastException here.
        computeDiscountFactor((PrincipalPaymentEvent)priceable, discountFactorObjective, pricingSession, cache);
    }
    
    /** Overridden
     */
    @Override
    public void computePayment(PaymentEvent priceable, PricingObjective paymentObjective, PricingSession pricingSession, PriceablePricingResultCache cache) {
        // Same cast-and-delegate as the Priceable override, for callers holding a PaymentEvent.
        computePayment((PrincipalPaymentEvent) priceable, paymentObjective, pricingSession, cache);
    }

    /**
     * Compute payment.
     *
     * @param event the payment event
     * @param paymentObjective the payment objective
     * @param pricingSession the pricing session
     * @param cache the cache
     */
    public void computePayment(PrincipalPaymentEvent event, PricingObjective paymentObjective, PricingSession pricingSession,
            PriceablePricingResultCache cache) {
        PricingResult result = cache.getOrCreatePricingResult(paymentObjective);
        result.setPriceable(event);
        result.initialize();

        // The payment objective's cached result must be an InstrumentFlowCollectionPricingResult,
        // or this cast throws.
        InstrumentFlowCollectionPricingResult flowCollectionResult = (InstrumentFlowCollectionPricingResult) result;
        InstrumentFlowCollection flows = flowCollectionResult.getInstrumentFlowCollection();

        // Each branch adds exactly one net flow for the event's instrument and counterparty pair,
        // even when the amount is zero. The notional check comes first, so a notional event with
        // an amount of 1,000,000 still adds 0.0. A non-notional one adds 1,000,000 paying to
        // receiving, and one with no amount adds 0.0.
        if (event.isNotional()) {
            flows.addToNet(0.0, event.getPaymentInstrument(), event.getPayingCounterparty(), event.getReceivingCounterparty());
        } else if (event.isPaymentAmountSet()) {
            flows.addToNet(event.getPaymentAmount(), event.getPaymentInstrument(), event.getPayingCounterparty(), event.getReceivingCounterparty());
        } else {
            flows.addToNet(0.0, event.getPaymentInstrument(), event.getPayingCounterparty(), event.getReceivingCounterparty());
        }
    }
    
    /** Overridden
     */
    @Override
    public void computePayment(Priceable priceable, PricingObjective paymentObjective, PricingSession pricingSession, PriceablePricingResultCache cache) {
        // Generic entry point; delegates through the same cast as the PaymentEvent override.
        computePayment((PrincipalPaymentEvent) priceable, paymentObjective, pricingSession, cache);
    }
}
