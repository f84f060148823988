package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.accrualDayCount.AccrualDayCount;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A <code>PaymentEventParameters</code> captures characteristics common across
 * all types of payment parameters events.  This class also provides the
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

public abstract class PaymentEventParametersC extends PriceableEventParametersC implements PaymentEventParameters {

    private IdcDate beginDate;
    private IdcDate endDate;
    private IdcDate firstEndDate;
    private IdcDate lastBeginDate;
    /**
     * Backs both getAnchorDay() and getAnchorDayInMonth(). Setting either one changes both.
     */
    private Integer anchorDay;
    /**
     * Backs both getAnchorMonth() and getAnchorMonthInYear().
     */
    private Integer anchorMonth;
    private DatePeriod term;
    private char paymentTiming;

	// Various accrual day controlling fields. The accrualBeginDate is initially set to be the begin date of the event,
	// but it can be used to specify a part of the period from which to accrue for interest calculations and the like.
	// eg: The last event in an interest payment schedule can set the accrual begin date to a value earlier than
	// the begin date (eg: period begin date minus 7 days). The accrual begin date can be different from the actual
	// begin date and sometimes needs to be.

	private IdcDate accrualBeginDate;
	private boolean accrueFirstDay;			// Should this day be accrued
	private boolean accrueLastDay;			// Should this day be accrued

	private ValueHolderInterface accrualDayCount;

    public PaymentEventParametersC() {

    	super();

        // Set default parameters

        term = null;

        beginDate = null;
        endDate = null;
        firstEndDate = null;
        lastBeginDate = null;
        anchorDay = null;
        anchorMonth = null;
		// By default, payment is made at the end of the period.
		paymentTiming = 'E';

		// These defaults include the first day and exclude the last day of each period.
		this.accrueFirstDay = true;
		this.accrueLastDay = false;

		// Null means no override. The builder then uses the period begin date for the first event.
		this.accrualBeginDate = null;

		// The holder exists from construction, so getAccrualDayCount() returns null rather than
		// throwing.
		this.accrualDayCount = new ValueHolder();

    }

    /**
     * Accessor to return the anchor day.
     *
     * @return the anchor day of the month.
     */
    public Integer getAnchorDayInMonth() {
        return anchorDay;
    }

    /**
     * Accessor to return the anchor month.
     *
     * @return the anchor month in the year.
     */
    public Integer getAnchorMonthInYear() {
        return anchorMonth;
    }

    /**
     * Accessor to return the anchor day.
     *
     * @return the anchor day of the month.
     */
    public Integer getAnchorDay() {
        return anchorDay;
    }

    /**
     * Accessor to return the anchor month.
     *
     * @return the anchor month in the year.
     */
    public Integer getAnchorMonth() {
        return anchorMonth;
    }

    /**
     * Accessor to return the begin date.
     *
     * @return the event begin date.
     */
    public IdcDate getBeginDate() {
        return beginDate;
    }

    /**
     * Accessor to return the end date.
     *
     * @return the event end date.
     */
    public IdcDate getEndDate() {
        return endDate;
    }

    /**
     * Accessor to return the payment timing for <code>this</code> event.
     *
     * @return the payment timing.
     */
    public char getPaymentTiming() {
        return paymentTiming;
    }

    public DatePeriod getTerm() {
        return term;
    }

    /**
     * Sets the anchor day in the month from which the event dates are projected.
     *
     * @param dayInMonth the day in month to set the anchor day to.
     */
    public void setAnchorDayInMonth(Integer dayInMonth) {
        anchorDay = dayInMonth;
    }

    /**
     * Sets the anchor month in the year from which the event dates are projected.
     *
     * @param monthInYear the month in the year to set the anchor month to.
     */
    public void setAnchorMonthInYear(Integer monthInYear) {
        anchorMonth = monthInYear;
    }

    /**
     * Sets the anchor day in the month from which the event dates are projected.
     *
     * @param day the day in month to set the anchor day to.
     */
    public void setAnchorDay(Integer day) {
        anchorDay = day;
    }

    /**
     * Sets the anchor month in the year from which the event dates are projected.
     *
     * @param month the month in the year to set the anchor month to.
     */
    public void setAnchorMonth(Integer month) {
        anchorMonth = month;
    }

    /**
     * Sets the begin date.
     *
     * @param aDate the begin date to set.
     */
    public void setBeginDate(IdcDate aDate) {
        beginDate = aDate;
    }

    /**
     * Sets the end date.
     *
     * @param aDate the end date to set.
     */
    public void setEndDate(IdcDate aDate) {
        endDate = aDate;
    }

    /**
     * Sets the payment timing indicator.
     *
     * @param aPaymentTiming the payment timing to set.
     */
    public void setPaymentTiming(char aPaymentTiming) {
        paymentTiming = aPaymentTiming;
    }

    public void setTerm(DatePeriod aDatePeriod) {
        term = aDatePeriod;
    }

    public IdcDate getFirstEndDate() {
		return firstEndDate;
	}

	public void setFirstEndDate(IdcDate date) {
		this.firstEndDate = date;
	}

	public IdcDate getLastBeginDate() {
		return lastBeginDate;
	}

	public void setLastBeginDate(IdcDate date) {
		this.lastBeginDate = date;
	}

	public String getPayingCounterpartyReference() {
		// The containing trade leg is read twice. When there is no leg, the reference is null,
		// which covers standalone use.
		if (getContainingTradeLeg() != null) {
			return getContainingTradeLeg().getPayingCounterpartyReference();
		} else {
			return null;
		}
	}

	public String getReceivingCounterpartyReference() {
		if (getContainingTradeLeg() != null) {
			return getContainingTradeLeg().getReceivingCounterpartyReference();
		} else {
			return null;
		}
	}

	public String getPayingBookReference() {
		if (getContainingTradeLeg() != null) {
			return getContainingTradeLeg().getPayingBookReference();
		} else {
			return null;
		}
	}

	public String getReceivingBookReference() {
		if (getContainingTradeLeg() != null) {
			return getContainingTradeLeg().getReceivingBookReference();
		} else {
			return null;
		}
	}

	public IdcDate getAccrualBeginDate() {
		return accrualBeginDate;
	}

	public void setAccrualBeginDate(IdcDate date) {
		this.accrualBeginDate = date;
	}

	public AccrualDayCount getAccrualDayCount() {
		return (AccrualDayCount)this.accrualDayCount.getValue();
	}

	public void setAccrualDayCount(AccrualDayCount aDayCount) {
		this.accrualDayCount.setValue(aDayCount);
	}

	/**
	 * Returns true if the first day of the accrual is to be included in the interest calculation.
	 *
	 * @return whether the first day is accrued.
	 */

	public boolean isAccrueFirstDay() {
		return accrueFirstDay;
	}

	public boolean isAccrueLastDay() {
		return accrueLastDay;
	}

	public void setAccrueFirstDay(boolean flag) {
		this.accrueFirstDay = flag;
	}

	public void setAccrueLastDay(boolean flag) {
		this.accrueLastDay = flag;
	}

    /**
     * A copy of <code>this</code> instance's attribute values to the
     * input financial event parameter <code>e</code>.
     *
     * @param e the instance whose assigned values will be set to <code>this</code> values.
     */
    public void setFinancialEventValues(PaymentEvent e) {
        // The payment event receives references that come from the containing trade leg, or null
        // when the parameters stand alone.
        super.setFinancialEventValues(e);

        e.setPayingCounterpartyReference(getPayingCounterpartyReference());
        e.setReceivingCounterpartyReference(getReceivingCounterpartyReference());

        e.setPayingBookReference(getPayingBookReference());
        e.setReceivingBookReference(getReceivingBookReference());

        // Copy the accrual day count

        e.setAccrualDayCount(getAccrualDayCount());

    }
}
