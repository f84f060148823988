package com.galtaren.finance.trade.format.converter;

/**
 * Unchecked, so callers of convert need not declare it; every failure inside convert is wrapped in
 * this type.
 */
public class FIXXMLConversionException extends RuntimeException {

	private static final long serialVersionUID = 1111111111111111L;

	/**
	 * Creates a new Trade Format Conversion Exception with the specified detail
	 * message.
	 * 
	 * @param message
	 *            exception message
	 */
	public FIXXMLConversionException(String message) {
		super(message);
	}

	/**
	 * Creates a new Trade Format Conversion Exception with the specified detail
	 * message and nested exception.
	 * 
	 * @param message
	 *            exception message
	 * @param cause
	 *            nested exception
	 */
	public FIXXMLConversionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new Trade Format Conversion Exception with the specified nested
	 * exception.
	 * 
	 * @param cause
	 *            nested exception
	 */
	public FIXXMLConversionException(Throwable cause) {
		super(cause);
	}

}
