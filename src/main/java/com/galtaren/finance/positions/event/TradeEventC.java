/*
 * Base trade event that keeps the trade given to its constructor and returns it unchanged from
 * getTrade.
 */
package com.galtaren.finance.positions.event;

import com.galtaren.finance.trade.Trade;

public class TradeEventC implements TradeEvent {
	
	private Trade trade;
	
	public TradeEventC(Trade trade) {
		this.trade = trade;
	}

	public Trade getTrade() {
		return trade;
	}

}
