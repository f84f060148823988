package com.galtaren.finance.accrualDayCount;

import com.galtaren.time.IdcDate;

/**
 * The period contains the period information required for a day count calculation.
 * An implementation of PeriodParameter has a bean property schema, that is, provides 
 * getters and setters of the bean properties.
 */
public interface PeriodParameter {
	/**
	 * Returns the anchor date of the period.
	 * 
	 * @return the anchor date.
	 */
	public IdcDate getAnchorDate();
	
	/**
	 * Returns the coupon payment dates of the period.
	 * 
	 * @return the coupon payment dates.
	 */
	public IdcDate[] getCouponPaymentDates();

	/** 
	 * Returns the last day of the period.
	 * 
	 * @return the last day of the period.
	 */
	public IdcDate getEndDate();

	/** 
	 * Gets the frequency (per year) of the coupons. 
	 * 
	 * @return the frequency of the coupons.
	 */
	public int getFrequency();

	/** 
	 * Sets the anchor date for the period.
	 * 
	 * @param date	the anchor date.  
	 */
	public void setAnchorDate(IdcDate date);

	/** 
	 * Sets the coupon payment dates of the period. 
	 * 
	 * @param dates the coupon payment dates.
	 */
	public void setCouponPaymentDates(IdcDate[] dates);

	/** 
	 * Sets the last day of the period. 
	 * 
	 * @param date the last day of the period.
	 */
	public void setEndDate(IdcDate date);

	/** 
	 * Sets the frequency (per year) of the coupons. 
	 * 
	 * @param frequency The frequency (per year) of the coupons.
	 */
	public void setFrequency(int frequency);
}
