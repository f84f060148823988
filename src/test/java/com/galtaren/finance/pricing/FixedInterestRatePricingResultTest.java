package com.galtaren.finance.pricing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedInterestRatePricingResultTest {

    @Test
    public void aCopyKeepsTheComputedRate() {
        FixedInterestRatePricingResultC result = new FixedInterestRatePricingResultC();
        result.getFixedInterestRate().setInterestRateAmount(0.05);

        FixedInterestRatePricingResult copy = (FixedInterestRatePricingResult) result.copy();

        assertEquals(0.05, copy.getFixedInterestRate().getInterestRateAmount(), 1e-12);
    }
}
