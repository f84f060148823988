/*
 * Turns a base rate into the cap payoff rate by subtracting the event's cap strike, and flags
 * itself as a cap; the floor and collar flags stay false from the abstract base.
 */
package com.galtaren.finance.interestRateOption;

public class CapInterestRateOptionCalculatorC extends InterestRateOptionCalculatorC implements InterestRateOptionCalculator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculator#effectiveRate(double,
	 *      com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent)
	 */
	public double effectiveRate(double baseRate, InterestRateOptionCalculationEvent intOptionCalculationEvent) {

		double effRate = 0.0;
		double capStrikeRate = intOptionCalculationEvent.getCapStrikeRate();

		// The result is not clamped at zero: base 0.05 with strike 0.04 gives 0.01, while base
		// 0.03 gives -0.02.
		effRate = baseRate - capStrikeRate;
		return effRate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculator#isCap()
	 */
	@Override
	public boolean isCap() {
		return true;
	}

}
