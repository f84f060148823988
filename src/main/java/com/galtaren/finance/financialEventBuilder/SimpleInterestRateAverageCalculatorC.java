/*
 * Gives every reset in the list an equal share of the weight, so the average of the fixed rates is
 * a plain mean. Neither the calculation event nor the reset parameters change the result.
 */
package com.galtaren.finance.financialEventBuilder;

import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.financialEventParameters.InterestRateResetParameters;

import java.util.List;

/**
 * Gives every reset event the same weight.
 */
public class SimpleInterestRateAverageCalculatorC extends InterestRateWeightingCalculatorC {

	/**
	 * An empty list sets no weights and never divides, because the loop does not run.
	 */
	public void calculateWeights(InterestCalculationEvent calcEvent, List singleResetEvents,
			InterestRateResetParameters rrParam) {

		// must add up to 1
		double totalWeight = singleResetEvents.size();

		for (int i = 0; i < singleResetEvents.size(); i++) {
			SingleInterestRateResetEvent reset = (SingleInterestRateResetEvent) singleResetEvents
					.get(i);
			// With four resets, totalWeight is 4.0, so each reset gets 1.0 / 4.0 = 0.25, and the
			// four weights add up to 1.
			double weight = 1.0 / totalWeight;
			reset.setWeight(weight);
		}

		return;
	}

}
