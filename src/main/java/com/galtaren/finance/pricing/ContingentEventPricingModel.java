package com.galtaren.finance.pricing;

/**
 * Extension to the PaymentEventPricingModel to provide for the computation of volatility
 * into the Mark to Market analytics computations, delta, gamma, vega and rho.
 */

public interface ContingentEventPricingModel extends PaymentEventPricingModel,
    PVCalculator,
    DeltaCalculator, 
    GammaCalculator, 
    RhoCalculator, 
    ThetaCalculator, 
    VegaCalculator, 
    VolatilityCalculator,
    ImpliedVolatilityCalculator,
    ImpliedStrikeCalculator,
    ForwardRateCalculator {
}
