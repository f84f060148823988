package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.accrualDayCount.AccrualDayCount;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

/**
 * A <code>PaymentEventParameters</code> captures characteristics common across
 * all types of payment parameters events.  This interface also provides the
 * following methods for the average user:
 *
 * <ul>
 * <li><code>getAnchorDayInMonth</code></li>
 * <li><code>getAnchorMonthInYear</code></li>
 * <li><code>getBeginDate</code></li>
 * <li><code>getEndDate</code></li>
 * <li><code>getPaymentTiming</code></li>
 * <li><code>getTerm</code></li>
 * <li><code>setAnchorDayInMonth</code></li>
 * <li><code>setAnchorMonthInYear</code></li>
 * <li><code>setBeginDate</code></li>
 * <li><code>setEndDate</code></li>
 * <li><code>setPaymentTiming</code></li>
 * <li><code>setTerm</code></li>
 * </ul>
 *
 */
public interface PaymentEventParameters extends PriceableEventParameters {

	/**
	 * This is the same value as getAnchorDay(), which is the same field under another name.
	 */
	Integer getAnchorDayInMonth();
	Integer getAnchorDay();
	/**
	 * This is the same value as getAnchorMonth().
	 */
	Integer getAnchorMonthInYear();
	Integer getAnchorMonth();
	IdcDate getBeginDate();
	IdcDate getEndDate();
	/**
	 * 'B' pays at the period begin. Any other value pays at the end.
	 */
	char getPaymentTiming();
	DatePeriod getTerm();

	void setAnchorDayInMonth(Integer dayInMonth);

	void setAnchorDay(Integer day);

	void setAnchorMonthInYear(Integer monthInYear);

	void setAnchorMonth(Integer month);

	void setBeginDate(IdcDate beginDate);

	void setEndDate(IdcDate endDate);

	void setPaymentTiming(char paymentTiming);

	void setTerm(DatePeriod term);

	/**
	 * If set, this marks the end of the first period, which allows a first stub.
	 */
	IdcDate getFirstEndDate();

	void setFirstEndDate(IdcDate firstEndDate);

	/**
	 * If set, this marks the begin of the last period, which allows a last stub.
	 */
	IdcDate getLastBeginDate();

	void setLastBeginDate(IdcDate lastBeginDate);

	// Accessors used to pick up the counterparties and business books associated with the underlying
	// trade leg. These are used if the class is used in an independent rather than a "nested" fashion.

	String getPayingCounterpartyReference();

	String getReceivingCounterpartyReference();

	String getPayingBookReference();

	String getReceivingBookReference();

	/**
	 * When false, accrual starts on the day after the begin date.
	 */
	void setAccrueFirstDay(boolean accrueFirstDay);

	/**
	 * When false, accrual stops on the day before the end date.
	 */
	void setAccrueLastDay(boolean accrueLastDay);

	// Various accrual day controlling fields. The accrualBeginDate is initially set to be the begin date of the event,
	// but it can be used to specify a part of the period from which to accrue for interest calculations and the like.
	// eg: The last event in an interest payment schedule can set the accrual begin date to a value earlier than
	// the begin date (eg: period begin date minus 7 days). The accrual begin date can be different from the actual
	// begin date and sometimes needs to be.

	IdcDate getAccrualBeginDate();

	AccrualDayCount getAccrualDayCount();

	boolean isAccrueFirstDay();

	boolean isAccrueLastDay();

	/**
	 * A non-null value overrides the accrual start of the first built event only.
	 */
	void setAccrualBeginDate(IdcDate accrualBeginDate);

	void setAccrualDayCount(AccrualDayCount accrualDayCount);

}
