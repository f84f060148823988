package com.galtaren.finance.dealing.deposit;

import com.galtaren.finance.dealing.DealingPriceCalculator;
import com.galtaren.finance.dealing.DealingPriceCalculatorC;
import com.galtaren.finance.dealing.DealingPriceElement;
import com.galtaren.finance.pricing.PricingDataMap;

/**
 * Price calculator for fixed rate market prices.
 */
public class FixedRateMarketPriceCalculatorC extends DealingPriceCalculatorC implements DealingPriceCalculator
{
    /**
     * Performs no calculation; the price element is left unchanged.
     *
     * @param dealingPriceElement
     *            The PriceElement passed for calculation.
     * @param pricingData
     *            The pricing data passed for calculation
     */
    public void calculatePrice(DealingPriceElement dealingPriceElement, PricingDataMap pricingData)
    {
    }
}
