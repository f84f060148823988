/*
 * Swap-specific event builder type that adds nothing to TradeFinancialEventBuilder.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.TradeFinancialEventBuilder;

public interface SwapFinancialEventBuilder extends TradeFinancialEventBuilder {
	
	// empty interface
	
}
