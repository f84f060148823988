/*
 * Declares a margin that applies its leverage factor to individual currencies and to currencies
 * reached through currency groups.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyGroup;

import java.util.ArrayList;
import java.util.Collection;

public interface CurrencyMargin extends Margin {
    public Collection<Currency> getCurrencyList();

    public void setCurrencyList(Collection<Currency> currencyList);

    public boolean addCurrency(Currency currency);

    public boolean removeCurrency(Currency currency);

    public Collection<CurrencyGroup> getCurrencyGroupList();

    public void setCurrencyGroupList(ArrayList<CurrencyGroup> currencyGroupList);

    public boolean addCurrencyGroup(CurrencyGroup currencyGroup);

    public boolean removeCurrencyGroup(CurrencyGroup currencyGroup);

    /**
     * In CurrencyMarginC the answer is the margin's factor when the currency is covered, and null
     * otherwise.
     */
    public Double getLeverageFactor(Currency currency);
}
