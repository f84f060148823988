package com.galtaren.broker.model;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;

import org.junit.Test;

/**
 * The single-provider rate filter takes a currency pair's own maximum spread where one is set,
 * else the definition's default; the multi-provider rate filter takes a pair's zero inverted-rate
 * tolerance only where zero is allowed.
 */
public class RateFilterParamsTest {

    /**
     * A new pair object each call, so the lookups below match a pair's entry by its currencies'
     * values, not by the same objects.
     */
    private static CurrencyPair pair(String base, String var) {
        CurrencyPair pair = CurrencyFactory.newCurrencyPair();
        pair.setBaseCurrency(CurrencyFactory.newCurrency(base));
        pair.setVariableCurrency(CurrencyFactory.newCurrency(var));
        return pair;
    }

    @Test
    public void pairMaximumSpreadOverridesDefault() {
        SingleProviderRateFilterParamsC params = new SingleProviderRateFilterParamsC();
        params.setMaxSpread(5);
        SingleProviderRateFilterCcyPairParamsC eurUsd = new SingleProviderRateFilterCcyPairParamsC();
        eurUsd.setBaseCurrency(CurrencyFactory.newCurrency("EUR"));
        eurUsd.setVariableCurrency(CurrencyFactory.newCurrency("USD"));
        // EUR/USD's own 2 takes the place of the default 5.
        eurUsd.setMaxSpread(2);
        params.getSingleProviderRateFilterCcyPairParams().add(eurUsd);

        assertEquals(2.0, params.getMaxSpread(pair("EUR", "USD")), 0.0);
        // USD/JPY has no entry of its own, so the default 5 applies.
        assertEquals(5.0, params.getMaxSpread(pair("USD", "JPY")), 0.0);
    }

    @Test
    public void multiProviderZeroToleranceCountsOnlyWhereAllowed() {
        MultiProviderRateFilterParamsC params = new MultiProviderRateFilterParamsC();
        params.setInvertedRateTolerance(3);
        MultiProviderRateFilterCcyPairParamsC eurUsd = new MultiProviderRateFilterCcyPairParamsC();
        eurUsd.setBaseCurrency(CurrencyFactory.newCurrency("EUR"));
        eurUsd.setVariableCurrency(CurrencyFactory.newCurrency("USD"));
        // Zero here counts only where the caller allows zero.
        eurUsd.setInvertedRateTolerance(0);
        params.getMultiProviderRateFilterCcyPairParams().add(eurUsd);

        // With zero not allowed, the pair's 0 is passed over and the default 3 applies; with zero
        // allowed, 0 is returned.
        assertEquals(3.0, params.getInvertedRateTolerance(pair("EUR", "USD"), false), 0.0);
        assertEquals(0.0, params.getInvertedRateTolerance(pair("EUR", "USD"), true), 0.0);
    }
}
