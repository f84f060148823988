/*
 * Illegal-argument exception whose message parameters are a property name and a string of values.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcIllegalArgumentException;

public class InvalidPropertyException extends IdcIllegalArgumentException {

    public InvalidPropertyException(String propertyName, String propertyValueList ) {
        setMessageParameters( propertyName, propertyValueList );
    }

}
