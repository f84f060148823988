package com.galtaren.finance.trade;

import com.galtaren.exception.IdcValidationException;

/**
 * Thrown when a trade fails validation.
 * Can also be constructed from a message key and parameters.
 */
public class IdcTradeValidationException extends IdcValidationException
{
	/**
	 * Takes the message text itself rather than a key.
	 */
	public IdcTradeValidationException(String comment)
	{
		super(comment);
	}
	/**
	 * The key and parameters are passed unchanged to the parent class to build the message.
	 */
	public IdcTradeValidationException(String key, Object[] msgParameters) {
		super(key, msgParameters);
	}	
}
