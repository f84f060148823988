package com.galtaren.broker.admin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galtaren.broker.model.ModelFactory;
import com.galtaren.broker.model.Tier;
import com.galtaren.exception.IdcIllegalArgumentException;

import org.junit.Test;

/**
 * A tier's quote limits must be positive and its minimum spread not negative; a refused value is
 * not applied.
 */
public class TierServiceTest {

    @Test
    public void nonPositiveLimitAndNegativeSpreadAreRefused() {
        TierService service = AdminFactory.getInstance().getTierService();
        Tier tier = ModelFactory.getInstance().newTier();
        try {
            // Zero is refused, since limits must be strictly positive, and the bid limit stays
            // null.
            service.setBidLimit(tier, 0.0);
            fail("a zero bid limit");
        } catch (IdcIllegalArgumentException e) {
            assertNull(tier.getBidLimit());
        }
        try {
            // A negative offer limit is refused the same way and the offer limit stays null.
            service.setOfferLimit(tier, -1000000.0);
            fail("a negative offer limit");
        } catch (IdcIllegalArgumentException e) {
            assertNull(tier.getOfferLimit());
        }
        try {
            // A minimum spread below zero is refused.
            service.setSpreadMinimum(tier, -0.5);
            fail("a negative minimum spread");
        } catch (IdcIllegalArgumentException e) {
            // refused before any transaction
        }
    }
}
