/*
 * Holds a floating-rate reset's settings in plain fields, with the weighted-average calculator
 * behind an EclipseLink value holder, and copies them onto reset events: multiple-reset events
 * receive the weighted average, while single-reset events receive the floating rate and the
 * forecast flag.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.MultipleInterestRateResetEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.math.WeightedAverage;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class InterestRateResetParametersC extends PriceableEventParametersC implements InterestRateResetParameters {
	private char rateResetTimingIndicator;
	private Double firstFixingRateAmount = null;
	private boolean interpolateStubPeriodRate;
	private FloatingInterestRate floatingInterestRate = null;
	private boolean forecastUsingIndex;

	private ValueHolderInterface weightedAverage;

	public InterestRateResetParametersC() {
		super();

		// Defaults: timing 'B', so the builder settles a single reset at its begin date;
		// stub-period interpolation on; index forecasting off, so forecast dates come from the
		// settlement or period dates instead of the floating rate.
		this.rateResetTimingIndicator = 'B';
		this.interpolateStubPeriodRate = true;

		// The holder starts empty, so getWeightedAverage returns null until a calculator is set.
		this.weightedAverage = new ValueHolder();
		this.forecastUsingIndex = false;
	}

    public Double getFirstFixingRateAmount() {
        return firstFixingRateAmount;
    }

    public FloatingInterestRate getFloatingInterestRate() {
        return floatingInterestRate;
    }

    public char getRateResetTiming() {
        return rateResetTimingIndicator;
    }

    public void setFirstFixingRateAmount(Double anAmount) {
        firstFixingRateAmount = anAmount;
    }

    public void setFloatingInterestRate(FloatingInterestRate afloatingInterestRate) {
        floatingInterestRate = afloatingInterestRate;
    }

	public WeightedAverage getWeightedAverage() {
		return (WeightedAverage)this.weightedAverage.getValue();
	}

	public void setWeightedAverage(WeightedAverage calculator) {
		this.weightedAverage.setValue(calculator);
	}

	public void setRateResetTiming(char indicator) {
		this.rateResetTimingIndicator = indicator;
	}

    public boolean isInterpolateStubPeriod() {
        return interpolateStubPeriodRate;
    }

    public void setInterpolateStubPeriod(boolean flag) {
        interpolateStubPeriodRate = flag;
    }

    public boolean isForecastUsingIndex() {
        return forecastUsingIndex;
    }

    public void setForecastUsingIndex(boolean flag) {
        forecastUsingIndex = flag;
    }

    public void setFinancialEventValues(MultipleInterestRateResetEvent event) {
		// The superclass copy runs first and the weighted average is added afterwards; Java picks
		// this overload over the single-reset one by the argument's static type.
		super.setFinancialEventValues(event);
		event.setWeightedAverage(getWeightedAverage());
    }

    /**
     * A one-way copy of information from <code>this</code> parameter to the
     * given interest rate reset event, <code>event</code>.
     *
     * @param event the event to which attributes will be set.
     */
    public void setFinancialEventValues(SingleInterestRateResetEvent event) {
        super.setFinancialEventValues(event);
        event.setFloatingInterestRate(getFloatingInterestRate());
        // The builder's two-date path reads this flag back from the event, and when it is false it
        // overwrites the forecast dates with the calculation event's begin and end dates.
        event.setForecastUsingIndex(isForecastUsingIndex());
    }

}
