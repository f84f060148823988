/*
 * Marker subtype of TradeEvent with no methods of its own, tagging new-trade events.
 */
package com.galtaren.finance.positions.event;

public interface NewTradeEvent extends TradeEvent {
	

}
