/*
 * Swap event builder whose createFinancialEvents returns the TradeFinancialEventBuilderC result
 * unchanged; SwapFactory creates it.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.TradeFinancialEventBuilderC;

import java.util.Collection;

public class SwapFinancialEventBuilderC extends TradeFinancialEventBuilderC implements SwapFinancialEventBuilder {

	@Override
	public Collection createFinancialEvents() {
			return super.createFinancialEvents();
	}
}
