package com.galtaren.validation;

import com.galtaren.exception.IdcException;

/**
 * An exception that flags the need for the validation evaluation to
 * abort.
 */
public class AbortValidationException extends IdcException {
}
