package com.galtaren.finance.interpolator;

import com.galtaren.util.Factory;

/**
 * Factory for creating interpolators.
 */

public class InterpolatorFactory
    extends Factory
{

    /**
     * Each static method delegates to this shared instance, so replacing it swaps every
     * interpolator type created here.
     */
    protected static InterpolatorFactory current =
        new InterpolatorFactory();

    /**
     * Factory method for Date Double Interpolator typed reference
     */
    protected OneDimensionalInterpolator _newDatePeriodDoubleInterpolator()
    {
      return new DatePeriodDoubleInterpolatorC();
    }
  
    /**
     * Factory method for Double Double Interpolator typed reference
     */
    protected OneDimensionalInterpolator _newDoubleDoubleInterpolator()
    {
      return new DoubleDoubleInterpolatorC();
    }

    /**
     * Factory method for typed reference.
     */
    protected Interpolator _newLinearInterpolator()
    {
      return new LinearInterpolatorC();
    }

    /**
     * Factory method for Date Double Interpolator typed reference
     */
    public static OneDimensionalInterpolator newDatePeriodDoubleInterpolator()
    {
      return current._newDatePeriodDoubleInterpolator();
    }

    /**
     * Factory method for Double Double Interpolator typed reference
     */
    public static OneDimensionalInterpolator newDoubleDoubleInterpolator()
    {
      return current._newDoubleDoubleInterpolator();
    }
      
    /**
     * Factory method for typed reference
     */
    public static Interpolator newLinearInterpolator()
    {
      return current._newLinearInterpolator();
    }
}
