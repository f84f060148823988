package com.galtaren.broker.exception;

/**
 * Thrown when a method is called in a state that does not support it, such as a term currency
 * conversion on an aggregator without term currency aggregation.
 */
public class IllegalCallException extends IllegalStateException {

    /**
     * As a subclass of IllegalStateException this is unchecked, so callers need not declare it.
     */
    public IllegalCallException(String message) {
        super(message);
    }
}
