/*
 * Notional calculator subclass whose getNotionalAmount override returns zero for every interest
 * calculation event.
 */
package com.galtaren.finance.amortization;

import com.galtaren.finance.financialEvent.InterestCalculationEvent;

public class AverageNotionalCalculatorC
	extends NotionalCalculatorC
{

	/**
	 * Get notional amount
	 */
	@Override
	public double getNotionalAmount(InterestCalculationEvent ice)

	{
		return 0;
	}





}
