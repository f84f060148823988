package com.galtaren.finance.accrualDayCount;

/**
 * The exception thrown when unable to locate the coupon period.
 */
public class PeriodComputationException extends AccrualDayCountException {
	public PeriodComputationException (String failure) {
		// The failure text travels as the first message parameter, not as the exception message.
		Object[] messageParameters = {failure};
		this.setMessageParameters(messageParameters);
	}
}
