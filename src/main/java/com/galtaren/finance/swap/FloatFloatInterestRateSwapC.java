/*
 * Interest rate swap built lazily with two floating interest legs, where leg A is paid by
 * counterparty A and leg B by counterparty B.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.FloatingInterestTradeLeg;

public class FloatFloatInterestRateSwapC 
									extends 
										InterestRateSwapC 
									implements 
										FloatFloatInterestRateSwap {

	@Override
	protected void createLegs() {
		FloatingInterestTradeLeg leg1 = SwapFactory.newFloatingInterestTradeLeg();
		FloatingInterestTradeLeg leg2 = SwapFactory.newFloatingInterestTradeLeg();
		addDefaultLegs(leg1, leg2);
	}
}
