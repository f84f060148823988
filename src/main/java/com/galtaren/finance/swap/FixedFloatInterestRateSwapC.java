/*
 * Interest rate swap whose default legs are a fixed leg as leg A and a floating leg as leg B,
 * which matches the casts in SwapC's getFixedLeg and getFloatingLeg.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.FixedInterestTradeLeg;
import com.galtaren.finance.trade.FloatingInterestTradeLeg;

public class FixedFloatInterestRateSwapC 
									extends 
										InterestRateSwapC 
									implements 
										FixedFloatInterestRateSwap {

	@Override
	protected void createLegs() {
		FixedInterestTradeLeg leg1 = SwapFactory.newFixedInterestTradeLeg();
		FloatingInterestTradeLeg leg2 = SwapFactory.newFloatingInterestTradeLeg();
		addDefaultLegs(leg1, leg2);
	}
	
}
