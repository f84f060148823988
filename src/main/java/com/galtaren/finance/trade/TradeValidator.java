package com.galtaren.finance.trade;

import java.util.Collection;

/**
 * TradeValidator is used to validate a Trade or TradeLeg
 */
public interface TradeValidator {

	/**
	 * This method is used to validate a Trade.
	 */
	Collection validate (Trade aTrade);

	/**
	 * This method is used to validate a TradeLeg. It is called in
	 * TradeLegC.validate().
	 */
	Collection validate (TradeLeg aTradeLeg);
	
}
