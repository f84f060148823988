/*
 * Bundles the event-producer pricing model with the delta, gamma, rho, theta, vega and volatility
 * calculator contracts, so one model instance answers each of these objectives for a cap/floor
 * trade.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.pricing.DeltaCalculator;
import com.galtaren.finance.pricing.FinancialEventProducerPricingModel;
import com.galtaren.finance.pricing.GammaCalculator;
import com.galtaren.finance.pricing.RhoCalculator;
import com.galtaren.finance.pricing.ThetaCalculator;
import com.galtaren.finance.pricing.VegaCalculator;
import com.galtaren.finance.pricing.VolatilityCalculator;

public interface InterestRateCapFloorTradePricingModel extends FinancialEventProducerPricingModel, DeltaCalculator,
		GammaCalculator, RhoCalculator, ThetaCalculator, VegaCalculator, VolatilityCalculator {

}
