/*
 * Amortization calculator whose setPaymentAmounts leaves the schedule's payment events unchanged.
 */
package com.galtaren.finance.amortization;

import com.galtaren.finance.financialEvent.AmortizationSchedule;

public class FixedPercentageAmortizationCalculatorC
	extends AmortizationCalculatorC
{

	@Override
	public void setPaymentAmounts(AmortizationSchedule Schedule)
	{
	}

}
