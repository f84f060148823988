/*
 * Holds the period data that the day-count classes read, as a mutable bean that validates nothing.
 * Its constructor sets frequency -1 and an empty coupon-date array, which those classes treat as
 * unset and reject with IllegalArgumentException.
 */
package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

/**
 * The period contains the coupon period information.
 */
public class PeriodParameterC implements PeriodParameter {
	private IdcDate		anchorDate;
	private IdcDate		endDate;
	private int			frequency;
	private IdcDate[]	couponPaymentDates;

	public PeriodParameterC () {
		this.anchorDate = DateTimeFactory.newDate(1, 1, 1900);
		this.endDate = null;
		this.frequency = -1;
		this.couponPaymentDates = new IdcDate[0];
	}
	
	public IdcDate getAnchorDate () {
		return this.anchorDate;
	}

	public IdcDate[] getCouponPaymentDates () {
		// Returns the stored array itself, so this object sees any changes a caller makes to its
		// elements.
		return this.couponPaymentDates;
	}

	public IdcDate getEndDate () {
		return this.endDate;
	}

	public int getFrequency () {
		return this.frequency;
	}

	public void setAnchorDate (IdcDate date) {
		this.anchorDate = date;
	}

	public void setCouponPaymentDates (IdcDate[] dates) {
		this.couponPaymentDates = dates;
	}

	public void setEndDate (IdcDate date) {
		this.endDate = date;
	}

	public void setFrequency (int frequency) {
		this.frequency = frequency;
	}
}
