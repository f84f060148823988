/*
 * Abstract base for date-generation exceptions; every initialize overload ends in
 * setMessageParameter with a boxed code or null.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.exception.IdcException;

abstract public class DateGenerationException extends IdcException {

    DateGenerationException() {
    }


    DateGenerationException(Exception userException) {
        super(userException);
    }

    protected void initialize() {
        // A null literal cannot bind to int, so this calls the Integer overload and sets a null
        // parameter.
        this.initialize(null);
    }


    protected void initialize(int callingCode) {
        initialize(new Integer(callingCode));
    }

    private void initialize(Integer callingCode) {
        this.setMessageParameter(callingCode);
    }

}
