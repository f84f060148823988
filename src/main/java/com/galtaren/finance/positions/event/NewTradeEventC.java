/*
 * New-trade event that just hands its trade to the base class.
 */
package com.galtaren.finance.positions.event;

import com.galtaren.finance.trade.Trade;

public class NewTradeEventC extends TradeEventC implements NewTradeEvent {

	public NewTradeEventC(Trade newTrade) {
		super(newTrade);
	}

}
