package com.galtaren.finance.creditLimit;

import com.galtaren.time.IdcDate;

import java.util.Map;

/**
 * This interface defines a credit limit rule used for daily credit limits.
 * 
 */
public interface DailyCreditLimitRule extends CreditLimitRule
{
	/**
	 * Get number of days before to include in this credit utilization.
	 * 
	 * @return <code>int</code>
	 */
	int getDaysBefore();

	/**
	 * Set number of days before to include in this credit utilization.
	 * 
	 * @param daysBefore
	 *            - days before
	 */
	void setDaysBefore(int daysBefore);

	/**
	 * Get number of days after to include in this daily credit utilization.
	 * 
	 * @return <code>int</code>
	 */
	int getDaysAfter();

	/**
	 * Set number of days after to include in this daily credit utilization.
	 * 
	 * @param daysAfter
	 *            - days after
	 */
	void setDaysAfter(int daysAfter);

	/**
	 * Used flag for setting the usePaymentSettlementLag.
	 * 
	 * @return <code>boolean</code>
	 */
	boolean getUsePaymentSettlementLag();

	/**
	 * Used to enable or disable payment settlement lag.
	 * 
	 * @param usePaymentSettlementLag
	 */
	void setUsePaymentSettlementLag(boolean usePaymentSettlementLag);

	/**
	 * @return Returns the creditUtilizationMap.
	 */
	Map<IdcDate, CreditUtilization> getCreditUtilizationMap();

	/**
	 * @param creditUtilizationMap
	 *            The creditUtilizationMap to set.
	 */
	void setCreditUtilizationMap(Map<IdcDate, CreditUtilization> creditUtilizationMap);

	/**
	 * Gets the daily credit utilization for the specified date.
	 * 
	 * @param affectsDate
	 *            The date being checked
	 * @return The {@link CreditUtilization} for the specified date
	 */
	CreditUtilization getCreditUtilization(IdcDate affectsDate);
}
