package com.galtaren.workflow.dealing.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.workflow.dealing.DealingLimit;

/**
 * Foreign exchange dealing limit.
 *
 *
 */
public interface FXDealingLimit extends DealingLimit {

    /**
     * Gets the base currency for this limit. Note: base currency
     * variable (quote/variable) currency unique identify a dealing limit.
     *
     * @return The base currency for this limit
     */
    public Currency getBaseCurrency();

    /**
     * Sets the base currency for this limit.
     *
     *
     * @param ccy The base currency for this limit
     */
    public void setBaseCurrency(Currency ccy);

    /**
     * Gets the variable (quote) currency for this limit.
     *
     * @return The variable currency for this limit
     */
    public Currency getVariableCurrency();

    /**
     * Sets the variable (quote) currency for this limit.
     *
     *
     * @param ccy The variable currency for this limit
     */
    public void setVariableCurrency(Currency ccy);
}
