/*
 * Keeps an FX dealing limit's currency pair in two forms, as Currency objects and as short-name
 * strings. The setters write both forms together. The getters rebuild a missing Currency from its
 * string on first read, so the objects can be left out of serialization and restored when needed.
 */
package com.galtaren.workflow.dealing.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.workflow.dealing.DealingLimitC;

/**
 * Default implementation of FXDealingLimit.
 *
 *
 */
public class FXDealingLimitC extends DealingLimitC implements FXDealingLimit {
    /**
     * Transient, so Java serialization skips these; the getters refill them from baseCcy and
     * varCcy.
     */
    private transient Currency baseCurrency;
    private transient Currency variableCurrency;

    /**
     * Set only together with the matching Currency field; these strings are what gets serialized
     * and what toString prints.
     */
    private String baseCcy;
    private String varCcy;

    public Currency getBaseCurrency() {
        if (baseCurrency == null && baseCcy != null) {
            baseCurrency = CurrencyFactory.getCurrency(baseCcy);
        }
        return baseCurrency;
    }

    public void setBaseCurrency(Currency ccy) {
        baseCurrency = ccy;
        baseCcy = (ccy != null ? ccy.getShortName() : null);
    }

    public Currency getVariableCurrency() {
        if (variableCurrency == null && varCcy != null) {
            variableCurrency = CurrencyFactory.getCurrency(varCcy);
        }
        return variableCurrency;
    }

    public void setVariableCurrency(Currency ccy) {
        variableCurrency = ccy;
        varCcy = (ccy != null ? ccy.getShortName() : null);
    }

    /**
     * Gives the pair as base/variable, then the parent's text; a currency that was never set
     * prints as "null".
     */
    public String toString() {
        return new StringBuilder(300)
                .append(baseCcy)
                .append('/')
                .append(varCcy)
                .append(' ')
                .append(super.toString())
                .toString();

    }
}
