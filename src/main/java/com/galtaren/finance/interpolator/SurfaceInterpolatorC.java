/*
 * Stores a pair of one-dimensional interpolators, one for each axis of a surface, set and read
 * through plain accessors. No interpolation is carried out in this class itself.
 * getSessionInstance hands out a per-session copy obtained by cloning.
 */
package com.galtaren.finance.interpolator;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;

/**
 * SurfaceInterpolatorC
 */
public class SurfaceInterpolatorC 
    extends CalculatorC implements SurfaceInterpolator 
{

    /**
     * Both interpolators are null until set, and subclasses can read them directly because the
     * fields are protected.
     */
    protected OneDimensionalInterpolator firstDimensionInterpolator;
    protected OneDimensionalInterpolator secondDimensionInterpolator;

    /**
     * SurfaceInterpolatorC default constructor
     */
    public SurfaceInterpolatorC() 
    {
        super();
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.interpolator.SurfaceInterpolator#getFirstDimensionInterpolator()
     */
    public OneDimensionalInterpolator getFirstDimensionInterpolator() 
    {
        return firstDimensionInterpolator;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.interpolator.SurfaceInterpolator#getSecondDimensionInterpolator()
     */
    public OneDimensionalInterpolator getSecondDimensionInterpolator() 
    {
        return secondDimensionInterpolator;
    }

    /**
     * @see com.galtaren.finance.calculator.CalculatorC#getSessionInstance()
     */
    public Calculator getSessionInstance()
    {
      Calculator obj = null;
      
      try {
        // The copy comes only from super.clone(); this method does not copy the two interpolators
        // itself.
        obj = (Calculator) super.clone();
      } catch (CloneNotSupportedException e) {
        //do nothing
      }
      // Returns null if super.clone() throws CloneNotSupportedException, because that exception is
      // caught and ignored.
      return obj;
    }
     
    /* (non-Javadoc)
     * @see com.galtaren.finance.interpolator.SurfaceInterpolator#setFirstDimensionInterpolator(
     *com.galtaren.finance.interpolator.OneDimensionalInterpolator )
     */
    public void setFirstDimensionInterpolator( OneDimensionalInterpolator d1Interpolator ) 
    {
        // Replaces the first-axis interpolator with no null check; the reference is stored as
        // given.
        firstDimensionInterpolator = d1Interpolator;
    }
    
    /* (non-Javadoc)
     * @see com.galtaren.finance.interpolator.SurfaceInterpolator#setSecondDimensionInterpolator(
     * com.galtaren.finance.interpolator.OneDimensionalInterpolator )
     */
    public void setSecondDimensionInterpolator( OneDimensionalInterpolator d2Interpolator ) 
    {
        secondDimensionInterpolator = d2Interpolator;
    }
    
}
