/*
 * Marker subtype of TradeEvent that adds no methods and only tags cancel events.
 */
package com.galtaren.finance.positions.event;

public interface CancelledTradeEvent extends TradeEvent {
	
}
