/*
 * Configures the inherited volatility surface with a date-period interpolator for its second
 * dimension and a double interpolator for its first, and derives each tenor's at-the-money strike
 * correction from that tenor's at-the-money volatility.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.interpolator.InterpolatorFactory;
import com.galtaren.finance.pricing.DoublePrecisionOptionPricingUtilityC;
import com.galtaren.finance.volatility.VolatilitySurfaceInterpolatorC;
import com.galtaren.time.DatePeriod;

/**
 * Volatility surface interpolator for FX, interpolating over date periods and strikes.
 */
public class FXVolatilitySurfaceInterpolatorC extends VolatilitySurfaceInterpolatorC {

    /**
     * Constructor
     */
    public FXVolatilitySurfaceInterpolatorC() {
        super();
        setSecondDimensionInterpolator(InterpolatorFactory.newDatePeriodDoubleInterpolator());
        setFirstDimensionInterpolator(InterpolatorFactory.newDoubleDoubleInterpolator());
    }

    @Override
    protected double getATMStrikeCorrection(DatePeriod tenor) {
    	double atmVol = getAtTheMoneyVolatility(tenor);
    	// Half of vol times the square root of years: atmVol 0.20 with asYears() of 4.0 gives
    	// 0.5*0.20*2 = 0.20.
    	double sigmaRootT = .5*atmVol*Math.sqrt(tenor.asYears());
  
    	double atmStrikeCorrection = DoublePrecisionOptionPricingUtilityC.computeN(sigmaRootT);
    	return atmStrikeCorrection;
    }

}
