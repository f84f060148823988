package com.galtaren.finance.dealing.priceProvision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairObjectC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;

import org.junit.Test;

/**
 * The price provision that the price provision service applies to a provider's tiers for a
 * customer: the customer's limit cuts the tier amounts, and the customer's spread widens the rates,
 * rounded in the provider's favour.
 */
public class PriceProvisionCalculatorTest {

    /**
     * The convention returns its basis only for this very object, compared by identity.
     */
    private final CurrencyPair eurUsd = new CurrencyPairObjectC(currency("EUR"), currency("USD"));

    @Test
    public void percentageLimitAndSpreadOnCumulativeTiers() {
        // Each tier is {amount, rate}, and the amounts are cumulative.
        double[][] bids = {{1e6, 1.2345}, {2e6, 1.2340}};
        double[][] offers = {{1e6, 1.2350}, {2e6, 1.2355}};

        // A 50% limit halves each amount; a 0.00025 spread moves the bids down and the offers up.
        PriceProvisionCalculatorC.getInstance().applyPriceProvision(eurUsd, convention(), bids, offers,
            params("50%", 0.00025, 0.00025), false);

        // 1.2345 - 0.00025 = 1.23425, rounded down to 1.2342 in the provider's favour; likewise
        // 1.23375 becomes 1.2337.
        assertArrayEquals(new double[] {0.5e6, 1.2342}, bids[0], 1e-9);
        assertArrayEquals(new double[] {1e6, 1.2337}, bids[1], 1e-9);
        // 1.2350 + 0.00025 = 1.23525, rounded up to 1.2353; likewise 1.23575 becomes 1.2358.
        assertArrayEquals(new double[] {0.5e6, 1.2353}, offers[0], 1e-9);
        assertArrayEquals(new double[] {1e6, 1.2358}, offers[1], 1e-9);
    }

    @Test
    public void limitReachingTheTopTierEndsTheMultiTierPrice() {
        double[][] bids = {{1e6, 1.2345}, {2e6, 1.2340}, {3e6, 1.2335}};
        double[][] offers = {{1e6, 1.2350}, {2e6, 1.2355}, {3e6, 1.2360}};

        // A 200% limit doubles the amounts; the last argument turns on multi-tier handling.
        PriceProvisionCalculatorC.getInstance().applyPriceProvision(eurUsd, convention(), bids, offers,
            params("200%", 0, 0), true);

        // Amounts 1M and 2M double to 2M and 4M, and the second is capped at the top tier's 3M.
        assertArrayEquals(new double[] {2e6, 1.2345}, bids[0], 1e-9);
        assertArrayEquals(new double[] {3e6, 1.2340}, bids[1], 1e-9);
        // The tier after the cap is emptied to {0, 0} on both sides.
        assertArrayEquals(new double[] {0, 0}, bids[2], 0);
        assertArrayEquals(new double[] {0, 0}, offers[2], 0);
    }

    /** Rounding half down (rounding type 3) leaves a rate that already has the spot precision as it is. */
    @Test
    public void roundingHalfDownKeepsAnExactRate() {
        FXRateBasis basis = FXFactory.newFXRateBasis();
        basis.setSpotPrecision(4);
        basis.setRoundingType(3);

        assertEquals("1.2345", PriceProvisionCalculatorC.getInstance().getFormattedRate(1.2345, basis));
    }

    private PriceProvisionParameters params(String limit, double bidSpread, double offerSpread) {
        PriceProvisionParameters params = new PriceProvisionParametersC();
        params.setBaseLimit(false);
        params.setBaseSpread(false);
        params.setBidLimit(limit);
        params.setOfferLimit(limit);
        params.setBidSpread(bidSpread);
        params.setOfferSpread(offerSpread);
        return params;
    }

    /** A convention that quotes the pair to four decimals (the reference data's are out of reach here). */
    private FXRateConvention convention() {
        final FXRateBasis basis = FXFactory.newFXRateBasis();
        basis.setSpotPrecision(4);
        return new FXRateConventionC() {
            public FXRateBasis getFXRateBasis(CurrencyPair ccyPair) {
                // Any other pair gets no basis.
                return ccyPair == eurUsd ? basis : null;
            }
        };
    }

    private static Currency currency(String name) {
        Currency ccy = CurrencyFactory.newCurrency(name);
        ccy.setShortName(name);
        return ccy;
    }
}
