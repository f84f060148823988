/*
 * Defines a status result with a numeric status, a string error code and message text.
 * SuccessMessage reports status 0, code "0" and no text. FailureMessage reports status 1 with a
 * caller-given code, whose text it looks up in StatusMessageUtil.
 */
package com.galtaren.message;

/**
 * An interface for representing the status message.
 */
public interface StatusMessage
{
	public final int SUCCESS = 0;
	public final int FAILURE = 1;

	/**
	 * These codes are strings and act as keys into StatusMessageUtil's text map.
	 */
	public final String INVALID_PRICING_SOURCE = "101";
	public final String INVALID_FI_NAME = "102";
	public final String INVALID_CP = "103";
	public final String INVALID_SUBSCRIPTION = "104";
	
	
	public int getStatus();
	public String getErrorCode();
	public String  getErrorMessage();

	public static class SuccessMessage implements StatusMessage {

		public int getStatus() {
			return StatusMessage.SUCCESS;
		}

		public String getErrorCode() {
			return String.valueOf(StatusMessage.SUCCESS);
		}

		public String getErrorMessage() {
			return null;
		}

	}

	public static class FailureMessage implements StatusMessage {
		String errorCode;
		public FailureMessage(String errorCode) {
			this.errorCode=errorCode;
		}

		public int getStatus() {
			return StatusMessage.FAILURE;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			// A code without an entry in that map gives null; for example, INVALID_SUBSCRIPTION
			// ("104") has none.
			return StatusMessageUtil.getErrorMessage(errorCode);
		}

	}

}
