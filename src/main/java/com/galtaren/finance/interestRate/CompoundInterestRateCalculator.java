package com.galtaren.finance.interestRate;

import com.galtaren.finance.calculator.Calculator;

/**
 * An object that can calculate a fixed interest rate when compounding a number of identical fixed interest rates.
 */
public interface CompoundInterestRateCalculator extends Calculator {

	/**
	 * Calculate the fixed interest rate that results from compounding the given rate.
	 *
	 * @param fixedInterestRate The fixed rate being compounded.
	 * @param dayCount The DayCount for which the returned rate will be quoted.
	 * @return The calculated rate.
	 */
	 public FixedInterestRate getFixedInterestRate(InterestRate fixedInterestRate , double dayCount);

}
