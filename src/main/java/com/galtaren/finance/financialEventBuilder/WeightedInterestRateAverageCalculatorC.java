/*
 * Weights each reset by the share of the calculation period that comes before its quote date,
 * measured from the previous reset's quote date. The last reset covers the rest of the period up
 * to the end date. Because each stretch starts where the previous one ended, the weights add up to
 * 1 when the quote dates are in order within the period.
 */
package com.galtaren.finance.financialEventBuilder;

import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.financialEventParameters.InterestRateResetParameters;
import com.galtaren.time.IdcDate;

import java.util.List;

/**
 * Weights each reset event by the number of days of the calculation period that it covers.
 */
public class WeightedInterestRateAverageCalculatorC extends InterestRateWeightingCalculatorC {

	public void calculateWeights(InterestCalculationEvent calcEvent, List singleResetEvents,
			InterestRateResetParameters rrParam) {

		IdcDate beginDate = calcEvent.getBeginDate();
		SingleInterestRateResetEvent thisReset = null;
		// The length of the whole period is the divisor, so a period of zero days gives an
		// infinite or NaN weight in double arithmetic.
		double totalWeight = beginDate.daysTo(calcEvent.getEndDate());

		// Goes through every reset except the last one, and the list must hold at least one reset,
		// because the last one is fetched at index size - 1.
		for (int i = 0; i < singleResetEvents.size() - 1; i++) {
			thisReset = (SingleInterestRateResetEvent) singleResetEvents.get(i);
			// For a 90-day period with quotes on days 30 and 60 and a third reset, the first reset
			// gets 30 / 90 and the second gets 30 / 90.
			double weight = beginDate.daysTo(thisReset.getQuoteDate());
			weight /= totalWeight;
			thisReset.setWeight(weight);
			// Moving the start of the stretch to this quote date keeps the stretches from
			// overlapping, so the resets must be sorted by quote date.
			beginDate = thisReset.getQuoteDate();
		}

		// handle last reset
		thisReset = (SingleInterestRateResetEvent) singleResetEvents.get(singleResetEvents.size() - 1);
		// The last reset covers from the previous quote date to the end date: in the 90-day
		// example, from day 60 to day 90, which is 30 / 90, for a total of 1.
		double weight = beginDate.daysTo(calcEvent.getEndDate());
		weight /= totalWeight;
		thisReset.setWeight(weight);

		return;
	}

}
