package com.galtaren.finance.positions.event;

import com.galtaren.finance.trade.Trade;

/**
 * 
 * com.galtaren.finance.positions.event - TradeEvent.java 
 *
 * Description :
 *	This is the Super Trade Event interface and extended by 
 *  various types of trade event such new, cancelled & rebooked trade events.
 *
 */

public interface TradeEvent<T extends Trade> {
	
	/**
	 * Returns the trade this event was built from, whichever subtype the event is.
	 */
	Trade getTrade();
	
}
