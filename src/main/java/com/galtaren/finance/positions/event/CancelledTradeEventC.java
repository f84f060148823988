/*
 * Cancel event that passes the cancelled trade to the base class and adds nothing else.
 */
package com.galtaren.finance.positions.event;

import com.galtaren.finance.trade.Trade;

public class CancelledTradeEventC extends TradeEventC implements CancelledTradeEvent {

	public CancelledTradeEventC(Trade cancelledTrade) {
		super(cancelledTrade);
	}
	

}
