package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.financialEventParameters.FloatingInterestPaymentParameters;

/**
 * Interface describing the paramater set for an InterestRateOptionCalculation.
 */
public interface InterestRateOptionEventParameters 
    extends FloatingInterestPaymentParameters 
{
  
    /**
     * get the InterestRateOptionCalculator.
     * 
     * @return InterestRateOptionCalculator
     */
    public InterestRateOptionCalculator getInterestRateOptionCalculator();
    
    /**
     * set the InterestRateOptionCalculator.
     * 
     * @param optionCalculator The InterestRateOptionCalculator
     */
    public void setInterestRateOptionCalculator( 
        InterestRateOptionCalculator optionCalculator );
    
    /**
     * get the CapStrikeRate.
     * 
     * @return double
     */
    public double getCapStrikeRate();

    /**
     * get the CapVolatilitySpread.
     * 
     * @return double
     */
    public double getCapVolatilitySpread();

    /**
     * get the FloorStrikeRate.
     * 
     * @return double
     */
    public double getFloorStrikeRate();

    /**
     * get the FloorVolatilitySpread.
     * 
     * @return double
     */
    public double getFloorVolatilitySpread();

    /**
     * set the CapStrikeRate.
     * 
     * @param rate The strike rate for the cap
     */
    public void setCapStrikeRate( double rate );

    /**
     * set the CapVolatilitySpread.
     * 
     * @param spread The volatility spread for the cap
     */
    public void setCapVolatilitySpread( double spread );

    /**
     * set the FloorStrikeRate.
     * 
     * @param rate The strike rate for the floor
     */
    public void setFloorStrikeRate( double rate );

    /**
     * set the FloorVolatilitySpread.
     * 
     * @param spread The volatility spread for the floor
     */
    public void setFloorVolatilitySpread( double spread );

}
