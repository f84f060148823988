/*
 * Dealing price element for interest-rate prices: newPrice supplies a fresh one from the
 * interest-rate price factory, and getInterestRatePrice returns the stored price cast to that
 * type.
 */
package com.galtaren.finance.dealing.interestRate;

import com.galtaren.finance.dealing.DealingPriceElementC;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.price.interestRate.InterestRatePrice;
import com.galtaren.finance.price.interestRate.InterestRatePriceFactory;

public class FixedInterestRateDealingPriceElementC
		extends DealingPriceElementC
		implements FixedInterestRateDealingPriceElement
{
	public FixedInterestRateDealingPriceElementC() 
	{
		super();
	}

	public Price newPrice() 
	{
		return InterestRatePriceFactory.newInterestRatePrice();
	}

	public InterestRatePrice getInterestRatePrice() 
	{
		return (InterestRatePrice) getPrice();
	}
}
