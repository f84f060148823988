package com.galtaren.broker.quote;

import com.galtaren.finance.dealing.Quote;

/**
 * Packet model: Defines the external interface to a broker quote.
 */
public interface BrokerQuote extends Quote {

    /**
     * Return the quote received from the ST.
     */
    Quote getISQuote();
}
