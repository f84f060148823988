/*
 * Turns a base rate into the floor payoff rate by subtracting it from the event's floor strike,
 * and flags itself as a floor; the cap and collar flags stay false from the abstract base.
 */
package com.galtaren.finance.interestRateOption;

public class FloorInterestRateOptionCalculatorC extends InterestRateOptionCalculatorC implements InterestRateOptionCalculator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculator#effectiveRate(double,
	 *      com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent)
	 */
	public double effectiveRate(double baseRate, InterestRateOptionCalculationEvent intOptionCalculationEvent) {

		double effRate = 0.0;
		double floorStrikeRate = intOptionCalculationEvent.getFloorStrikeRate();

		// The result is not clamped at zero: strike 0.03 with base 0.02 gives 0.01, while base
		// 0.04 gives -0.01.
		effRate = floorStrikeRate - baseRate;
		return effRate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculator#isFloor()
	 */
	@Override
	public boolean isFloor() {
		return true;
	}

}
