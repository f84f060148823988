/*
 * Creates the fixed-interest dealing objects. Each static method hands off to the matching
 * underscore method on the shared current instance, so a subclass instance placed in current
 * changes which classes are built.
 */
package com.galtaren.finance.dealing.interestRate;

import com.galtaren.util.Factory;

public class InterestRateDealingFactory extends Factory 
{
	protected static InterestRateDealingFactory current = new InterestRateDealingFactory();

	public static FixedInterestRateDealingPriceElement newFixedInterestRateDealingPriceElement() 
	{
		return current._newFixedInterestRateDealingPriceElement();
	}
	public FixedInterestRateDealingPriceElement _newFixedInterestRateDealingPriceElement() 
	{
		return new FixedInterestRateDealingPriceElementC();
	}
	
	public static FixedInterestTradeLegDealingPrice newFixedInterestTradeLegDealingPrice() 
	{
		return current._newFixedInterestTradeLegDealingPrice();
	}
	public FixedInterestTradeLegDealingPrice _newFixedInterestTradeLegDealingPrice() 
	{
		return new FixedInterestTradeLegDealingPriceC();
	}
}
