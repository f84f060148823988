package com.galtaren.finance.pricing;

import java.util.Collections;

import org.junit.Test;

public class PricingModelTest {

    @Test(expected = PricingException.class)
    public void anObjectiveThatNeitherModelCanPriceFailsTheListPricing() {
        PricingModelC model = new PricingModelC();
        model.setParent(new PricingModelC());

        model.price(null, Collections.singletonList(new PVObjectiveC()), new PricingSessionC(),
                PricingModelFactory.newPriceablePricingResultCache());
    }
}
