package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcRuntimeException;

/**
 *
 *  Thrown when a trading request makes an invalid state change
 */
public class TradingInvalidStateChangeException extends IdcRuntimeException {


    /**
     * Constructor for TradingInvalidStateChangeException.
     */
    public TradingInvalidStateChangeException() {
        super();
    }

    /**
     * Constructor for TradingInvalidStateChangeException.
     * @param message the message
     */
    public TradingInvalidStateChangeException(String message) {
        super(message);
    }

    /**
     * Constructor for TradingInvalidStateChangeException.
     * @param message the message
     * @param argument the message parameter
     */
    public TradingInvalidStateChangeException(String message, Object argument) {
        // The argument is wrapped as the only message parameter, for formatting the message later.
        super(message);
        Object args[] = {argument};
        setMessageParameters(args);
    }

}
