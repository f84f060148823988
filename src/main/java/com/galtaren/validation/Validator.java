package com.galtaren.validation;

import java.util.Collection;

/**
 * Basic validator that takes a subject and return a collection of error messages
 * as the result of validation. The error messages should implement/contain a MessageStatus
 * severity property value.
 */
public interface Validator {
	/**
	 * Return null or an empty collection for no errors; returned items must be ErrorMessage
	 * instances.
	 */
	Collection validate(Object subject, ValidationParameters params);
}
