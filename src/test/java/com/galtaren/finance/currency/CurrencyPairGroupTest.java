package com.galtaren.finance.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConvention;

import java.util.Collections;

import org.junit.Test;

/**
 * The currency pairs that a group's base and variable currencies give.
 */
public class CurrencyPairGroupTest {

    @Test
    public void aGroupWithBaseCurrenciesOnlyGivesItsPairs() {
        CurrencyPairGroupC group = new CurrencyPairGroupC();
        group.setBaseCurrencies(Collections.singletonList(CurrencyFactory.newCurrency("EUR")));
        // without a convention to take the variable currencies from, no pair is defined
        assertTrue(group.getCurrencyPairs().isEmpty());
    }

    @Test
    public void aConventionSetAfterAReadGivesItsPairs() {
        Currency eur = CurrencyFactory.newCurrency("EUR");
        CurrencyPairGroupC group = new CurrencyPairGroupC();
        group.setBaseCurrencies(Collections.singletonList(eur));
        group.getCurrencyPairs();
        final CurrencyPair eurUsd = new CurrencyPairC();
        eurUsd.setBaseCurrency(eur);
        eurUsd.setVariableCurrency(CurrencyFactory.newCurrency("USD"));
        // the pair is given here, as the currency pair cache is filled from the database
        FXRateBasis basis = new FXRateBasisC() {
            public CurrencyPair getCurrencyPair() {
                return eurUsd;
            }
        };
        basis.setBaseCurrency(eur);
        FXRateConvention convention = FXFactory.newFXRateConvention();
        convention.getFXRateBasis().add(basis);
        group.setFXRateConvention(convention);
        assertEquals(Collections.singleton(eurUsd), group.getCurrencyPairs());
    }

    @Test
    public void includedBasesSetAfterAReadGiveTheirPairs() {
        CurrencyPairGroupC group = new CurrencyPairGroupC();
        group.getCurrencyPairs();
        FXRateBasis eurUsd = basis("EUR", "USD");
        group.setIncludedFXRateBasis(Collections.singletonList(eurUsd));
        assertEquals(Collections.singleton(eurUsd.getCurrencyPair()), group.getCurrencyPairs());
    }

    @Test
    public void excludedBasesSetAfterAReadDropTheirPairs() {
        CurrencyPairGroupC group = new CurrencyPairGroupC();
        FXRateBasis eurUsd = basis("EUR", "USD");
        group.setIncludedFXRateBasis(Collections.singletonList(eurUsd));
        group.getCurrencyPairs();
        group.setExcludedFXRateBasis(Collections.singletonList(eurUsd));
        assertTrue(group.getCurrencyPairs().isEmpty());
    }

    @Test
    public void currenciesSetAfterAReadGiveTheirPairs() {
        CurrencyPairGroupC group = new CurrencyPairGroupC();
        group.setBaseCurrencies(Collections.singletonList(CurrencyFactory.newCurrency("GBP")));
        group.setVariableCurrencies(Collections.singletonList(CurrencyFactory.newCurrency("USD")));
        assertEquals("[GBP/USD]", group.getCurrencyPairs().toString());
        group.setBaseCurrencies(Collections.singletonList(CurrencyFactory.newCurrency("EUR")));
        assertEquals("[EUR/USD]", group.getCurrencyPairs().toString());
        group.setVariableCurrencies(Collections.singletonList(CurrencyFactory.newCurrency("JPY")));
        assertEquals("[EUR/JPY]", group.getCurrencyPairs().toString());
    }

    private static FXRateBasis basis(String base, String variable) {
        final CurrencyPair pair = new CurrencyPairC();
        pair.setBaseCurrency(CurrencyFactory.newCurrency(base));
        pair.setVariableCurrency(CurrencyFactory.newCurrency(variable));
        return new FXRateBasisC() {
            public CurrencyPair getCurrencyPair() {
                return pair;
            }
        };
    }
}
