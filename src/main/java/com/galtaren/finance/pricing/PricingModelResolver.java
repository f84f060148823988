package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

/**
 * 
 * <p>
 * Resolves a Priceable to a PricingModel
 * </p>
 */
public interface PricingModelResolver extends Calculator
{

    /**
     * Returns the PricingModel to use for the given Priceable in the given session.
     * 
     */
    public PricingModel getPricingModel(PricingSession pricingSession, Priceable aPriceable);
}
