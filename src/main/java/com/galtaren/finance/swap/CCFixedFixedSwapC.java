/*
 * Cross-currency swap whose lazily created default legs are two fixed interest legs, with leg A
 * paid by counterparty A.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.FixedInterestTradeLeg;

public class CCFixedFixedSwapC extends CrossCurrencySwapC implements CCFixedFixedSwap {
	@Override
	protected void createLegs() {
		FixedInterestTradeLeg leg1 = SwapFactory.newFixedInterestTradeLeg();
		FixedInterestTradeLeg leg2 = SwapFactory.newFixedInterestTradeLeg();
		addDefaultLegs(leg1, leg2);
	}
}
