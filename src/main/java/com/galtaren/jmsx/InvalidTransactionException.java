/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.galtaren.jmsx;

public class InvalidTransactionException extends RuntimeException{
    public InvalidTransactionException(String s) {
        super(s);
    }
}
