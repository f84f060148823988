package com.galtaren.finance.marketData;

import com.galtaren.exception.IdcException;

/**
 * Errors or messages that can occur in the marketData package.
 */
public class MarketDataException extends IdcException {
    /**
     * Default constructor.
     */
    public MarketDataException() {
        super();
    }

    /**
     * Constructor wrapping the exception that caused this one.
     */
    public MarketDataException(Exception exception) {
        // Keeps the causing exception so it travels with this one.
        super(exception);
    }
}
