/*
 * Wraps another off-market observer and forwards each of the three notifications to it unchanged,
 * on the calling thread.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

import java.util.Collection;

public class AsyncOffMarketQuoteObserverC implements OffMarketQuoteObserver {

    private OffMarketQuoteObserver observer = null;

    Log log = LogFactory.getLog(getClass());

    /**
     * Package-private, so other code in this package builds it; a null observer makes every later
     * notification throw NullPointerException.
     */
    AsyncOffMarketQuoteObserverC(OffMarketQuoteObserver observer) {
        this.observer = observer;
    }

    @Override
    public void notifyOffMarket(Quote offMarketQuote) {
        observer.notifyOffMarket(offMarketQuote);
    }

    @Override
    public void notifyOffMarket(Collection<Quote> offMarketQuotes) {
        observer.notifyOffMarket(offMarketQuotes);
    }

    @Override
    public void notifyOffMarket(Organization organization, CurrencyPair ccyPair) {
        observer.notifyOffMarket(organization, ccyPair);
    }

}
