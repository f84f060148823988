package com.galtaren.finance.financialEventBuilder;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;

import java.util.List;

/**
 * Abstract base for interest rate weighting calculators
 */
public abstract class InterestRateWeightingCalculatorC extends CalculatorC implements
		InterestRateWeightingCalculator {

	/**
	 * Calculate a weighted average of rate based on the given set of rate reset dates and given
	 * weights.
	 * 
	 * @param calcEvent
	 *            calculation event whose calculation dates define time interval for weighting
	 * @param singleResetEvents
	 *            list of rate reset events and weights
	 * @return average rate
	 */
	public double calculateAverageRate(InterestCalculationEvent calcEvent, List singleResetEvents) {
		// Sums weight times fixed rate with no division, so the result is the average only when
		// the weights add up to 1.
		double result = 0.0;
		double totalWeight = 0.0;
		for (int i = 0; i < singleResetEvents.size(); i++) {
			SingleInterestRateResetEvent reset = (SingleInterestRateResetEvent) singleResetEvents
					.get(i);
			// Every reset needs a fixed rate already set on it; for example, weights 0.25 and 0.75
			// with rates 4 and 8 give 7.
			result += reset.getWeight() * reset.getFixedRate().getInterestRateAmount();
		}
		return result;
	}

}
