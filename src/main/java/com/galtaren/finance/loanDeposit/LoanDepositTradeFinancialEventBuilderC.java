package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeFinancialEventBuilderC;

import java.util.Collection;

/**Concrete implementation of LoanDepositTradeFinancialEventBuilder to generate the appropriate
 * financial events for the LoanDepositTrade.
 */
@SuppressWarnings("unchecked")
public class LoanDepositTradeFinancialEventBuilderC extends
		TradeFinancialEventBuilderC implements
		LoanDepositTradeFinancialEventBuilder 
{
	/** Does nothing: a loan/deposit trade has no first fixing rate to update.
	 */
	protected void updateFirstFixingRates(Trade trade) {
	}
	/** Delegates to the super's implementation.
	 */
	public Collection createFinancialEvents()
	{
		// Overridden only to delegate; the loan/deposit behavior comes from the empty
		// updateFirstFixingRates above.
		return super.createFinancialEvents();
	}
}
