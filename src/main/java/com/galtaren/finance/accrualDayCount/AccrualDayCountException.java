/*
 * Exception type for accrual day-count failures, created empty or wrapping a causing exception.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.exception.IdcException;

public class AccrualDayCountException extends IdcException {

	public AccrualDayCountException() {
		super();
	}
	
	public AccrualDayCountException(Exception cause) {
		super(cause);
	}
}
