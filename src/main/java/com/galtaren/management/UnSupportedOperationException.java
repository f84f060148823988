/*
 * Raised for operations not supported, such as ObjectState's transition-attribute methods.
 */
package com.galtaren.management;

public class UnSupportedOperationException extends ManagementRuntimeException {
    public UnSupportedOperationException() {
        super();
    }

    public UnSupportedOperationException(String s) {
        super(s);
    }
}
