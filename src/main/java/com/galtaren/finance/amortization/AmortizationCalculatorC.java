package com.galtaren.finance.amortization;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.financialEvent.AmortizationSchedule;
import com.galtaren.finance.financialEvent.PrincipalPaymentEvent;
import com.galtaren.time.IdcDate;

public abstract class AmortizationCalculatorC
	extends CalculatorC
	implements AmortizationCalculator
{

	/**
	 * Returns 0.0 when no payment event ends on or before the date, for example when the date
	 * falls before the first payment's end date.
	 */
	public double getBalanceAmountOn(AmortizationSchedule Schedule, IdcDate Date)
	{
	    PrincipalPaymentEvent event = getPrincipalPaymentEventOn(Schedule, Date);
	    if (event != null)
	    {
		return event.getOutstandingBalanceAmount();
	    }
	    else
		return 0.0;
	}


	/**
	* Starting at the given event, get the last payment event whose end date
	* is not later than the specified date
	*/
	protected PrincipalPaymentEvent getPrincipalPaymentEventOn(PrincipalPaymentEvent ppe, IdcDate Date)
	{
	    // Walks forward through the linked events; returns null when none ends on or before the date.
	    PrincipalPaymentEvent found = null;
	    while (ppe != null)
	    {
		if (ppe.getEndDate().isLaterThan(Date))
		{
		    return found;
		}
		else // is not later so this payment applies so far
		{
		    found = ppe;
		    ppe = (PrincipalPaymentEvent)ppe.getNextEvent();
		}
	    }
	    return found;
	}

	/**
	* Get the last payment event of the schedule whose end date
	* is not later than the specified date
	*/
	protected PrincipalPaymentEvent getPrincipalPaymentEventOn(AmortizationSchedule Schedule, IdcDate Date)
	{
	    // An empty schedule gives a null first event, which leads to a null result.
	    PrincipalPaymentEvent ppe = (PrincipalPaymentEvent)Schedule.getFirstContainedEvent();

	    return getPrincipalPaymentEventOn(ppe, Date);
	}




}
