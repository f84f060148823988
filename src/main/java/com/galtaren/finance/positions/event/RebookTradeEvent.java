package com.galtaren.finance.positions.event;

import com.galtaren.finance.counterparty.Counterparty;

/**
 * This event is sent when an Existing Trade Gets Rebooked
 *
 */
public interface RebookTradeEvent extends TradeEvent {
	
	 /**
	  * Counterparty the trade had before the rebook.
	  */
	 Counterparty getOldCounterParty();
	 /**
	  * True when side A was the one changed, false when side B was.
	  */
	 boolean isCptyAModified();
}
