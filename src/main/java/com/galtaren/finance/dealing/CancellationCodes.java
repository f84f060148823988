/*
 * Maps integer order-cancellation reason codes to readable text: eight int constants name the
 * reasons, a static table filled once at class load pairs each with its description, and
 * getDescription looks codes up in it.
 */
package com.galtaren.finance.dealing;

import java.util.HashMap;
import java.util.Map;

/**
 * Code constants for the various reasons of order cancellations.
 */

public class CancellationCodes {
	
	private CancellationCodes() {}

	public static final int ORGANIZATION_INACTIVE = 1;

	public static final int LEGALENTITY_INACTIVE = 2;

	public static final int USER_INACTIVE = 3;

	public static final int USER_LOGOUT = 4;

	public static final int SYSTEM_SHUTDOWN = 5;

	public static final int UNFILLED_BELOEW_MINTRADE_SIZE = 6;
	
	public static final int ORDER_CANCEL_REPLACE = 7;
	
	public static final int CIRCUIT_BREKER = 8;
	
	/**
	 * The static block below fills all eight entries during class initialization, before any
	 * getDescription call can run.
	 */
	static Map<Integer, String> codeDescriptions = new HashMap<Integer, String>(8);
	static {
		codeDescriptions.put(ORGANIZATION_INACTIVE, "Organization Inactive");
		codeDescriptions.put(LEGALENTITY_INACTIVE, "Counterparty Inactive");
		codeDescriptions.put(USER_INACTIVE, "User Inactive");
		codeDescriptions.put(USER_LOGOUT, "User logout");
		codeDescriptions.put(SYSTEM_SHUTDOWN, "Shutdown ");
		codeDescriptions.put(UNFILLED_BELOEW_MINTRADE_SIZE, "Unfilled amount went below Minimum trade size");
		codeDescriptions.put(ORDER_CANCEL_REPLACE, "Order replaced");
		codeDescriptions.put(CIRCUIT_BREKER, "Cancelled by circuit breaker");
	}
	
	/**
	 * Returns null for any code without an entry, such as 0 or 9.
	 */
	public static String getDescription(int code) {
		return codeDescriptions.get(code);
	}
}
