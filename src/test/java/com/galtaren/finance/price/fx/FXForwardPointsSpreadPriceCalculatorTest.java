package com.galtaren.finance.price.fx;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.persistence.PersistenceTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A forward points spread, quoted in points, is turned into a rate by the pips factor of the
 * price's rate basis and widens the price by it: 5 points on EUR/USD at 10000 pips are 0.0005.
 */
public class FXForwardPointsSpreadPriceCalculatorTest {

    private static Currency eur;
    private static Currency usd;
    /**
     * One basis is shared by every rate. Its pips factor is what turns points into a rate
     * difference.
     */
    private static final FXRateBasisC eurUsd = new FXRateBasisC();

    @BeforeClass
    public static void loadCurrencies() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        eur = CurrencyFactory.getCurrency("EUR");
        usd = CurrencyFactory.getCurrency("USD");
        eurUsd.setBaseCurrency(eur);
        eurUsd.setVariableCurrency(usd);
        // With 10000 pips, 5 points are 5 / 10000 = 0.0005.
        eurUsd.setPipsFactor(10000);
        eurUsd.setSpotPrecision(5);
    }

    private FXRate rate(double spot) {
        FXRateC rate = new FXRateC();
        rate.setBaseCurrency(eur);
        rate.setVariableCurrency(usd);
        rate.setFXRateBasis(eurUsd);
        rate.setSpotRate(spot);
        return rate;
    }

    /**
     * The same price is passed as target and base, so the spread widens it in place.
     */
    private FXPrice widened(FXPrice spread) {
        FXPrice price = FXPriceFactory.newFXPrice();
        price.setBidFXRate(rate(1.10000));
        price.setOfferFXRate(rate(1.10020));
        new FXForwardPointsSpreadPriceCalculatorC().addSpread(price, price, spread);
        return price;
    }

    @Test
    public void oneSpreadWidensEachPriceItIsAppliedTo() {
        FXPrice spread = FXPriceFactory.newFXPrice();
        FXRateC points = new FXRateC();
        // The spread is a mid rate given in points, not as a rate.
        points.setSpotRate(5);
        spread.setMidFXRate(points);

        // Two rounds with one spread object: applying it once must leave it unchanged for the next
        // price. Bid 1.10000 - 0.0005 = 1.09950; offer 1.10020 + 0.0005 = 1.10070.
        for (int i = 0; i < 2; i++) {
            FXPrice price = widened(spread);
            assertEquals(1.09950, price.getBidFXRate().getSpotRate(), 1e-12);
            assertEquals(1.10070, price.getOfferFXRate().getSpotRate(), 1e-12);
        }
    }
}
