/*
 * Holds the cap and floor strike rates and volatility spreads for an interest rate option event,
 * on top of the inherited floating interest payment parameters, along with the calculator that
 * prices it. The four rates are plain double fields that read 0.0 until set. The calculator is
 * kept inside an EclipseLink value holder rather than a direct reference, so the persistence
 * mapping can supply it through indirection.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.financialEventParameters.FloatingInterestPaymentParametersC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Concrete Implementation of the InterestRateOptionEventParameters
 * object.
 *
 */
public class InterestRateOptionEventParametersC 
    extends FloatingInterestPaymentParametersC 
    implements InterestRateOptionEventParameters 
{

    /**
     * Strike and spread values are stored exactly as given; no setter checks sign or range, so a
     * negative or NaN rate passes through unchanged.
     */
    private double capStrikeRate;
    private double floorStrikeRate;
    private double capVolatilitySpread;
    private double floorVolatilitySpread;
    /**
     * Starts as an empty holder, so the getter returns null until setInterestRateOptionCalculator
     * or the persistence layer fills it.
     */
    private ValueHolderInterface interestRateOptionCalculator = new ValueHolder();
    
    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#getInterestRateOptionCalculator()
     */
    public InterestRateOptionCalculator getInterestRateOptionCalculator() 
    {
      // Unwraps the holder on each call and casts the held object back to the calculator type.
      return (InterestRateOptionCalculator)interestRateOptionCalculator.getValue();
    }
    
    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#getCapStrikeRate()
     */
    public double getCapStrikeRate() 
    {
        return capStrikeRate;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#getCapVolatilitySpread()
     */
    public double getCapVolatilitySpread() 
    {
        return capVolatilitySpread;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#getFloorStrikeRate()
     */
    public double getFloorStrikeRate() 
    {
        return floorStrikeRate;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#getFloorVolatilitySpread()
     */
    public double getFloorVolatilitySpread() 
    {
        return floorVolatilitySpread;
    }


    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#setCapStrikeRate(double)
     */
    public void setCapStrikeRate( double rate ) 
    {
      // Overwrites any earlier cap strike; there is no history of previous values.
      capStrikeRate = rate;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#setCapVolatilitySpread(double)
     */
    public void setCapVolatilitySpread( double spread ) 
    {
      capVolatilitySpread = spread;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#setFloorStrikeRate(double)
     */
    public void setFloorStrikeRate( double rate ) 
    {
      floorStrikeRate = rate;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#setFloorVolatilitySpread(double)
     */
    public void setFloorVolatilitySpread( double spread ) 
    {
      floorVolatilitySpread = spread;
    }
    
    /* (non-Javadoc)
     * @see com.galtaren.finance.interestRateOption.InterestRateOptionEventParameters#setInterestRateOptionCalculator( 
     *         com.galtaren.finance.interestRateOption.InterestRateOptionCalculator )
     */
    public void setInterestRateOptionCalculator( 
        InterestRateOptionCalculator optionCalculator) 
    {
      // Replaces the holder's content rather than the holder itself, so the same ValueHolder
      // instance stays attached to this object.
      interestRateOptionCalculator.setValue(optionCalculator);
    }
}
