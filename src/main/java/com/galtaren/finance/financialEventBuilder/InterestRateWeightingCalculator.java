package com.galtaren.finance.financialEventBuilder;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEventParameters.InterestRateResetParameters;

import java.util.List;

/**
 * Interface for an object which calculates appropriate weights for building a FinancialEvent
 */
public interface InterestRateWeightingCalculator extends Calculator {

	/**
	 * Calculate a weighted average of rate based on the given set of rate reset dates and given
	 * weights.
	 * 
	 * @param calcEvent
	 *            calculation event whose calculation dates define time interval for weighting
	 * @param singleResetEvents
	 *            list of rate reset events and weights
	 * @return weighted average rate
	 */
	public double calculateAverageRate(InterestCalculationEvent calcEvent, List singleResetEvents);

	/**
	 * Calculate the weights of the given reset events and set them on the events.
	 * 
	 */
	public void calculateWeights(InterestCalculationEvent calcEvent, List singleResetEvents,
			InterestRateResetParameters rrParam);
}
