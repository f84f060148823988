/*
 * Declares the reset settings that the rate-reset builder reads and copies onto reset events: the
 * floating rate, an optional first fixing rate, a weighted-average calculator, a timing character
 * and two flags.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.math.WeightedAverage;

public interface InterestRateResetParameters extends PriceableEventParameters {
	/**
	 * Specifies the first reset rate that will be used if no fixing rate is specified.
	 */

	Double getFirstFixingRateAmount();
	FloatingInterestRate getFloatingInterestRate();
	WeightedAverage getWeightedAverage();
	/**
	 * The builder settles a single reset at its begin date for 'B' and at its end date for any
	 * other value.
	 */
	char getRateResetTiming();

	void setFirstFixingRateAmount(Double firstFixingRateAmount);

	void setFloatingInterestRate(FloatingInterestRate floatingInterestRate);

	void setWeightedAverage(WeightedAverage weightedAverage);

	void setRateResetTiming(char rateResetTiming);

    boolean isInterpolateStubPeriod();

    void setInterpolateStubPeriod(boolean interpolateStubPeriod);

    boolean isForecastUsingIndex();

    void setForecastUsingIndex(boolean forecastUsingIndex);

}
