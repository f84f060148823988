/*
 * Builds the dealing message references: accepted dealing price, accepted quote, quote, request
 * and trade references. Each public static method forwards to a protected instance method on the
 * single instance created at class load, and that method returns the matching implementation
 * class.
 */
package com.galtaren.message.dealing;

import com.galtaren.util.Factory;

public class DealingMessageFactory extends Factory {

    protected DealingMessageFactory() {
    }

    /**
     * Assigned once in the static initializer, and every static factory method calls through it.
     */
    protected static DealingMessageFactory current = null;

    static {
        current = new DealingMessageFactory();
    }

    public static AcceptedDealingPriceReference newAcceptedDealingPriceReference() {
        return current._newAcceptedDealingPriceReference();
    }

    /**
     * The returned reference is already typed to DealingPrice by its constructor.
     */
    protected AcceptedDealingPriceReference _newAcceptedDealingPriceReference() {
        return new AcceptedDealingPriceReferenceC();
    }

    public static AcceptedQuoteReference newAcceptedQuoteReference() {
        return current._newAcceptedQuoteReference();
    }

    protected AcceptedQuoteReference _newAcceptedQuoteReference() {
        return new AcceptedQuoteReferenceC();
    }

    public static QuoteReference newQuoteReference() {
        return current._newQuoteReference();
    }

    /**
     * The QuoteReferenceC constructor also builds a nested request reference typed to Request.
     */
    protected QuoteReference _newQuoteReference() {
        return new QuoteReferenceC();
    }

    public static RequestReference newRequestReference() {
        return current._newRequestReference();
    }

    protected RequestReference _newRequestReference() {
        return new RequestReferenceC();
    }

    public static TradeReference newTradeReference() {
        return current._newTradeReference();
    }

    protected TradeReference _newTradeReference() {
        return new TradeReferenceC();
    }
}
