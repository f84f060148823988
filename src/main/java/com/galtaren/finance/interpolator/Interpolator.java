package com.galtaren.finance.interpolator;

import com.galtaren.finance.calculator.Calculator;

/**
 * Interface for all interpolators.
 *
 */
public interface Interpolator
    extends Calculator{
    /**
     * Adds the X and Y values to previously entered values.
     * @param xValue
     * @param yValue
     */
    public void addXandY(int xValue, double yValue);

    /**
     * Clears all X and Y values.
     */
    public void clearValues();

    /**
     * Returns the interpolated value
     * @return double
     * @param xValue
     */
    public double interpolate(int xValue);

    /**
     * Sets Y Value and X Value.
     * @param xValues
     * @param yValues
     */
    public void setXandYValues(int[] xValues, double[] yValues);

    /**
     * Sets a single Y for the X.  Overrides any previous X -> Y value set.
     * @param xValue
     * @param yValue
     */
    public void setYforX(int xValue, double yValue);


}
