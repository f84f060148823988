/*
 * Property exception whose second message parameter is an expected type name instead of a value
 * list.
 */
package com.galtaren.finance.scenarioEngine;

public class InvalidPropertyTypeException extends InvalidPropertyException {

    public InvalidPropertyTypeException(String propertyName, String expectedPropertyType ) {
        super( propertyName, expectedPropertyType );
    }

}
