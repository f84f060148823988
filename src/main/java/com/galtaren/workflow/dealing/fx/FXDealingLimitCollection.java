package com.galtaren.workflow.dealing.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.workflow.dealing.DealingLimitCollection;

/**
 * Collection of dealing limits.
 *
 *
 */
public interface FXDealingLimitCollection extends DealingLimitCollection {

    /**
     * Gets the dealing limit for the specified currency pair 
     * represented by specified currencies.
     *
     * @param baseCcy The base currency
     * @param varCcy The variable currency
     * @return The dealing limits for the specified currencies, or
     * null if the currencies are not found
     */
    public FXDealingLimit getDealingLimit(Currency baseCcy, Currency varCcy);

    /**
     * Remove the dealing limit from this {@link DealingLimitCollection}.
     *
     *
     * @param baseCcy the base {@link Currency}
     * @param varCcy the variable {@link Currency}
     * @return true if and only if this collection changed as a result
     * of the call, false otherwise.
     * @integrate
     */
    public boolean removeDealingLimit(Currency baseCcy, Currency varCcy);
}
