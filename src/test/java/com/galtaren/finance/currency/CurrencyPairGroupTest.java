package com.galtaren.finance.currency;

import static org.junit.Assert.assertTrue;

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
}
