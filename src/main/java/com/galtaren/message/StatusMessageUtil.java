/*
 * Maps status error codes to display text through a static map that is filled once when the class
 * loads.
 */
package com.galtaren.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Util for getting the status message for respective errors.
 */
public class StatusMessageUtil {
	
	public static final Map<String,String> errorMessages;
	static {
		errorMessages = new HashMap<String,String>();
		// The leading spaces are part of the stored text and are returned unchanged.
		errorMessages.put(StatusMessage.INVALID_PRICING_SOURCE,"  INVALID PRICING SOURCE");
		errorMessages.put(StatusMessage.INVALID_FI_NAME,"INVALID FI NAME");
		errorMessages.put(StatusMessage.INVALID_CP,"INVALID CURRENCY PAIR");
	}
	
	/**
	 * Returns null for codes that have no entry, for example "104".
	 */
	public static String getErrorMessage(String errorCode) {
		return errorMessages.get(errorCode);
	}

}
