package com.galtaren.transaction;

import com.galtaren.exception.IdcException;

/**
 * Signals that no transaction is present where one is required.
 */
public class IdcTransactionRequiredException extends IdcException {

}
