package com.galtaren.finance.price.fx;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.price.DoublePriceC;

import org.junit.Test;

/**
 * The absolute spread calculator, as a price with this calculator applies its spread to a base
 * price into a target price.
 */
public class FXSpreadPriceCalculatorTest {

    private static FXPrice price(FXRateBasis basis, double bid, double offer) {
        FXPrice price = new FXPriceC();
        price.setBidFXRate(rate(basis, bid));
        price.setOfferFXRate(rate(basis, offer));
        return price;
    }

    private static FXRate rate(FXRateBasis basis, double spot) {
        FXRate rate = FXFactory.newFXRate();
        rate.setFXRateBasis(basis);
        rate.setSpotRate(spot);
        return rate;
    }

    @Test
    public void absoluteSpreadWidensTheBaseQuoteIntoANewTarget() {
        FXRateBasis basis = FXFactory.newFXRateBasis();
        FXPrice base = price(basis, 1.2345, 1.2350);
        // The target starts at zero, so its rates come wholly from the base plus the spread.
        FXPrice target = price(basis, 0, 0);
        DoublePriceC spread = new DoublePriceC();
        // An absolute spread is taken as a rate difference as it stands, with no pips factor. Bid
        // 1.2345 - 0.0005 = 1.2340; offer 1.2350 + 0.0005 = 1.2355.
        spread.setMid(Double.valueOf(0.0005));

        new FXSpreadPriceCalculatorC().addSpread(target, base, spread);

        assertEquals(1.2340, target.getBidFXRate().getSpotRate(), 1e-9);
        assertEquals(1.2355, target.getOfferFXRate().getSpotRate(), 1e-9);
    }
}
