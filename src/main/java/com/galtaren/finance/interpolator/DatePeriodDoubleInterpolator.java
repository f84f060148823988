package com.galtaren.finance.interpolator;

import com.galtaren.time.DatePeriod;

import java.util.SortedMap;

/**
 * A One-Dimensional Interpolator for DatePeriod keys and Double
 * values.
 */
public interface DatePeriodDoubleInterpolator 
    extends OneDimensionalInterpolator 
{
    /**
     * Returns NaN when knownPoints is empty; keys are expected to be DatePeriod and values Double.
     */
    public double interpolate( DatePeriod key , SortedMap knownPoints );
}
