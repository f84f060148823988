package com.galtaren.finance.amortization;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;

/**
 * Interfaces for all notional calculator objects
 */

public interface NotionalCalculator extends Calculator {

	/**
	 * get notional amount for calculation event
	 *
	 * @param ice the interest calculation event
	 */
	double getNotionalAmount(InterestCalculationEvent ice);


}
