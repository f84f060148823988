/*
 * Unchecked exception for management errors, such as validate finding a null name or domain name.
 */
package com.galtaren.management;

public class ManagementRuntimeException extends RuntimeException {

    public ManagementRuntimeException() {
    }

    public ManagementRuntimeException(String s) {
	super(s);
    }
}
