/*
 * Cross-currency swap whose default legs are a fixed leg as leg A, paid by counterparty A, and a
 * floating leg as leg B.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.FixedInterestTradeLeg;
import com.galtaren.finance.trade.FloatingInterestTradeLeg;

public class CCFixedFloatSwapC extends CrossCurrencySwapC implements CCFixedFloatSwap {
	@Override
	protected void createLegs() {
		FixedInterestTradeLeg leg1 = SwapFactory.newFixedInterestTradeLeg();
		FloatingInterestTradeLeg leg2 = SwapFactory.newFloatingInterestTradeLeg();
		addDefaultLegs(leg1, leg2);
	}
}
