/*
 * Abstract base for option calculators: every kind flag answers false here, and a concrete
 * subclass overrides the one that applies, as the cap and floor calculators do. effectiveRate is
 * left to subclasses.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.calculator.CalculatorC;

public abstract class InterestRateOptionCalculatorC extends CalculatorC implements InterestRateOptionCalculator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculator#isCap()
	 */
	public boolean isCap() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculator#isFloor()
	 */
	public boolean isFloor() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculator#isCollar()
	 */
	public boolean isCollar() {
		// Neither the cap nor the floor calculator overrides this flag, so both report false.
		return false;
	}

}
