package com.galtaren.exception;

/**
 * thrown when a requested or entered size exceeds a limit.
 *
 */

public class IdcSizeLimitException extends IdcException {

	/**
	 * @param limit The limit that should not be exceeded.
	 * @param description The description of what exceeded the limit.
	 */
	public IdcSizeLimitException(int limit, String description) {
		super();
		// The limit is boxed so it becomes the first message parameter, the description the
		// second.
		setMessageParameters(new Integer(limit), description);
	}


}
