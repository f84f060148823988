/*
 * Runtime exception whose message parameters are two method names: the one expected first and the
 * current one.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcRuntimeException;

public class MethodPrecedenceException extends IdcRuntimeException {

    public MethodPrecedenceException(String firstMethod, String thisMethod ) {
        setMessageParameters( firstMethod, thisMethod );
    }

}
