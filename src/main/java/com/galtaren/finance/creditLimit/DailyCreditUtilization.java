package com.galtaren.finance.creditLimit;

import com.galtaren.time.IdcDate;

/**
 * Credit utilization tied to a single date, which is the key used by the daily rule's map.
 */
public interface DailyCreditUtilization extends CreditUtilization
{
	/**
	 * Credit Utilizations are kept per day
	 * @return the date that this credit utilization is for
	 */
	IdcDate getDate();

	/**
	 * Credit Utilizations are kept per day
	 * @param date the date that this credit utilization is for
	 */
	void setDate(IdcDate date);
}
