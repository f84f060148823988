package com.galtaren.finance.interpolator;

import com.galtaren.finance.calculator.Calculator;

/**
 * A Two-Dimensional Surface Interpolator
 */
public interface SurfaceInterpolator 
    extends Calculator
{

    /**
     * Returns the firstDimensionInterpolator.
     * 
     * @return OneDimensionalInterpolator
     */
    public OneDimensionalInterpolator getFirstDimensionInterpolator();

    /**
     * Returns the secondDimensionInterpolator.
     * 
     * @return OneDimensionalInterpolator
     */
    public OneDimensionalInterpolator getSecondDimensionInterpolator();

    /**
     * Sets the firstDimensionInterpolator.
     * 
     * @param d1Interpolator The firstDimensionInterpolator to set
     */
    public void setFirstDimensionInterpolator( OneDimensionalInterpolator d1Interpolator );

    /**
     * Sets the secondDimensionInterpolator.
     * 
     * @param d2Interpolator The secondDimensionInterpolator to set
     */
    public void setSecondDimensionInterpolator( OneDimensionalInterpolator d2Interpolator );
    
}
