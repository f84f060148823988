/*
 * Event for a rebooked trade: it carries the new trade, the counterparty the trade had before, and
 * a caller-supplied flag telling whether side A changed, all set once at construction.
 */
package com.galtaren.finance.positions.event;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;

public class RebookTradeEventC extends TradeEventC implements RebookTradeEvent {

	private Counterparty oldCP;
	private final boolean cptyAModified;
	
	public RebookTradeEventC(Counterparty oldCP, Trade newTrade, boolean cptyAModified) {
		super(newTrade);
		this.oldCP = oldCP;
		this.cptyAModified = cptyAModified;
	}

	@Override
	public Counterparty getOldCounterParty() {
		return this.oldCP;
	}
	
	@Override
	public boolean isCptyAModified() {
		return cptyAModified;
	}
	
}
