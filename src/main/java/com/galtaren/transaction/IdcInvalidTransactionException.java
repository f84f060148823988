package com.galtaren.transaction;

import com.galtaren.exception.IdcException;

/**
 * Signals that a transaction is present where none is allowed.
 */
public class IdcInvalidTransactionException extends IdcException {

}
