package com.galtaren.exception;

/**
 * Used to indicate that functionality that was expected to be present by the developer was not there when attempting to access it.
 */
public class IdcUnimplementedException extends IdcRuntimeException {
    
}
