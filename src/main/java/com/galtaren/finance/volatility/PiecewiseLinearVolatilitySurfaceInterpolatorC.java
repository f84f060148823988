/*
 * Builds a volatility surface interpolator that uses two factory-made interpolators: a
 * double-keyed one for the first dimension and a date-period-keyed one for the second.
 */
package com.galtaren.finance.volatility;

import com.galtaren.finance.interpolator.InterpolatorFactory;

public class PiecewiseLinearVolatilitySurfaceInterpolatorC extends VolatilitySurfaceInterpolatorC {

    /**
     * Creation of piecewise linear vol surface interpolator.
     */
    public PiecewiseLinearVolatilitySurfaceInterpolatorC() {

        super();

        setFirstDimensionInterpolator(InterpolatorFactory.newDoubleDoubleInterpolator());

        setSecondDimensionInterpolator(InterpolatorFactory.newDatePeriodDoubleInterpolator());

    }

}
