/*
 * Declares a mapping from any object to a string.
 */
package com.galtaren.util;

public interface StringValueFunction {

    public String getString(Object obj);

}
