package com.galtaren.broker.model;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * Interface that allows clients to get notified of off-market quotes.
 *
 */
public interface OffMarketQuoteObserver {

    /**
     * Notify a single off-market quote.
     */
    void notifyOffMarket(Quote quote);

    /**
     * Notify off-market quotes.
     * <p>
     * All the quotes in the collection shall be active at the same time. Recall that
     * quotes received from venues may have different expiration dates.
     * </p>
     */
    void notifyOffMarket(Collection<Quote> quotes);

    /**
     * Recover off-market quotes and notify.
     */
    void notifyOffMarket(Organization venue, CurrencyPair ccyPair);
}
