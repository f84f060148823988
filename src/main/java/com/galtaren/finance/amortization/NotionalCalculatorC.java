/*
 * Base notional calculator whose getNotionalAmount returns zero for any interest calculation
 * event; AverageNotionalCalculatorC extends it.
 */
package com.galtaren.finance.amortization;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;

public class NotionalCalculatorC
	extends CalculatorC
	implements NotionalCalculator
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
