/*
 * Pricing model that is also both BE calculators, so the cast in either BE objective succeeds.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.pricing.FinancialEventProducerPricingModel;

public interface SwapPricingModel extends 
											FinancialEventProducerPricingModel,
											BERateFixedLegCalculator,
											BESpreadFloatLegCalculator {
}
