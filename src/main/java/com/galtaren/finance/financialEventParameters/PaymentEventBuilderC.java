package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.FinancialEventFactory;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.time.IdcDate;

import java.util.Collection;
import java.util.List;

/**
 * Builds payment events from the payment parameters' date schedule. Requires fep to hold a
 * PaymentEventParameters object.
 */
public abstract class PaymentEventBuilderC extends PriceableEventBuilderC implements FinancialEventBuilder {

	/**
	 * Returns the parameters for an <code>PaymentEventBuilderC</code>.
	 *
	 * @return the parameters for an <code>PaymentEventBuilderC</code>.
	 */
	private PaymentEventParameters getParameters() {
		return (PaymentEventParameters)fep;
	}

	protected IdcDate getBeginDate() {
		return getParameters().getBeginDate();
	}

	protected IdcDate getEndDate() {
		return getParameters().getEndDate();
	}

	protected IdcDate getFirstEndDate() {
		return getParameters().getFirstEndDate();
	}

	protected IdcDate getLastBeginDate() {
		return getParameters().getLastBeginDate();
	}

    protected Integer getAnchorDay() {
        return getParameters().getAnchorDay();
    }

    protected Integer getAnchorMonth() {
        return getParameters().getAnchorMonth();
    }

    protected void setFinancialEventValues(PaymentEvent e) {
		super.setFinancialEventValues(e);

        // The calendar must be set before the payment date is, so the payment date getters can
        // resolve adjusted dates.
        e.setBusinessCalendar(getParameters().getBusinessCalendar());

        // Set the payment date based on the timing of this event. Note that this is done
        // _after_ the calendar is set on the payment event so that if it's set to use adjusted
        // dates, then the get[Unadjusted]PaymentDate() methods will return the correct things

		e.setPaymentDate(getParameters().getPaymentTiming() == 'B' ? e.getBeginDate() : e.getEndDate());

		// Set the default accrual dates for this payment event
		// - if accrueFirstDay is true, then the accrual includes the first date, otherwise accrue from the next day
		// - if accrueLastDay is true, then the accrual includes the end date, otherwise accrue until the prior day

		e.setAccrualBeginDate(getParameters().isAccrueFirstDay() ? e.getBeginDate() : e.getBeginDate().nextDate());
		e.setAccrualEndDate(getParameters().isAccrueLastDay() ? e.getEndDate() : e.getEndDate().previousDate());
    }

    /**
     * Returns the payment event class type.
     *
     * @return the <code>Class</code>.
     */
    protected Class getPaymentEventClass() {
        return FinancialEventFactory.newPaymentEvent().getClass();
    }

    /**
     * The accrual begin date override applies only to the first event. If no events were produced,
     * get(0) throws.
     */
    public Collection createFinancialEvents() {
		Collection dates = getUnadjustedDates();
		Collection result = createFinancialEvents(dates, getPaymentEventClass());

        // Provide an override feature for the accrue date. If the parameters accrual
        // begin date is set, use it.

		if (getParameters().getAccrualBeginDate() != null)
		{
            IdcDate accrualBeginDate = getParameters().getAccrualBeginDate();
			((PaymentEvent)((List)result).get(0)).setAccrualBeginDate(accrualBeginDate);
		}

		return result;
	}
}
