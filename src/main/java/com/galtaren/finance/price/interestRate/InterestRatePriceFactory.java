package com.galtaren.finance.price.interestRate;

import com.galtaren.util.Factory;

/**
 * A factory to control creation of InterestRatePrices.
 * 
 * 
 * @see InterestRatePrice
 * 
 */
public class InterestRatePriceFactory extends Factory {

    
    /**
     * Replaceable instance; all creation goes through it.
     */
    protected static InterestRatePriceFactory current = new InterestRatePriceFactory();
    

    /**
     * Static entry point delegating to the current factory instance.
     */
    public static InterestRatePrice newInterestRatePrice () {
    	return current._newInterestRatePrice();
    }

   /**
    * Creates a new InterestRatePrice. This method should be called to create new InterestRatePrice instances
    * instead of directly using the constructor.
    * 
    * @return a new InterestRatePrice
    */
    protected InterestRatePrice _newInterestRatePrice () {
    	return new InterestRatePriceC();
    }

}
