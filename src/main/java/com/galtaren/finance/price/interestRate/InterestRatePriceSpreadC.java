/*
 * Price spread whose default price, created on first access, is an interest rate price rather than
 * a plain double price.
 */
package com.galtaren.finance.price.interestRate;

import com.galtaren.finance.price.Price;
import com.galtaren.finance.price.spread.DoublePriceSpreadC;

public class InterestRatePriceSpreadC extends DoublePriceSpreadC {

    /**
     * the default constructor
     */
    public InterestRatePriceSpreadC () {
        super();
    }

	protected Price newPrice () {
	    return new InterestRatePriceC();	
	}
	
}
