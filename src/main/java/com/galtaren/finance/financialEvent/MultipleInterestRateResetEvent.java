/*
 * Declares an interest rate reset event that spans a first and a last reset event, exposes first
 * and last quote dates, and holds a weighted average that is set and read through its accessors.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.math.WeightedAverage;

public interface MultipleInterestRateResetEvent extends InterestRateResetEvent
{

public InterestRateResetEvent getFirstRateResetEvent();

public InterestRateResetEvent getLastRateResetEvent();

public void setFirstRateResetEvent(InterestRateResetEvent event);

public void setLastRateResetEvent(InterestRateResetEvent event);

public com.galtaren.time.IdcDate getFirstQuoteDate();

public com.galtaren.time.IdcDate getLastQuoteDate();
/**
 * Returns the weighted average.
 *
 */
public WeightedAverage getWeightedAverage();
public void setWeightedAverage(WeightedAverage average);

}
