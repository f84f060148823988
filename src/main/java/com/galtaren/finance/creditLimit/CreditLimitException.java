package com.galtaren.finance.creditLimit;

import com.galtaren.exception.IdcRuntimeException;

/**
 * Exception that gets thrown by the CreditLimit
 */

public class CreditLimitException extends IdcRuntimeException {

    /**
     * Default Constructor
     */
    public CreditLimitException () {
    }

    /**
     * OneArgument Constructor
     *
     * @param code
     */
    public CreditLimitException (String code) {
        super (code);
    }

    /**
     * Wraps the single parameter in an array for message formatting.
     */
    public CreditLimitException (String code, Object parameter) {
        super (code, new Object[]{parameter});
    }

    /**
     * TwoArgument Constructor
     *
     * @param code
     * @param msgParameters
     */
    public CreditLimitException (String code, Object[] msgParameters) {
        super (code, msgParameters);
    }
}
