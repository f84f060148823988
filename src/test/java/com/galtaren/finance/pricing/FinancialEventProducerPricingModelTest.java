package com.galtaren.finance.pricing;

import static org.junit.Assert.assertFalse;

import com.galtaren.finance.financialEvent.FinancialEventFactory;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;

import java.util.Collections;

import org.junit.Test;

public class FinancialEventProducerPricingModelTest {

    @Test
    public void theAccrualOfAProducerWithoutInterestPaymentsIsEmpty() {
        PricingObjective accrual = new AccrualObjectiveC();
        PriceablePricingResultCache cache = PricingModelFactory.newPriceablePricingResultCache();
        FinancialEventProducer producer = () -> Collections.singletonList(FinancialEventFactory.newPaymentEvent());

        new FinancialEventProducerPricingModelC().computeAccrual(producer, accrual, new PricingSessionC(), cache);

        assertFalse(((InstrumentFlowCollectionPricingResult) cache.getPricingResult(accrual))
                .getInstrumentFlowCollection().allUniqueInstruments().hasNext());
    }
}
