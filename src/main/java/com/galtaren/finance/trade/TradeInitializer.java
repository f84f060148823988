/*
 * Declares two initialize overloads, one for a Trade and one for a single TradeLeg.
 */
package com.galtaren.finance.trade;

public interface TradeInitializer {
	public void initialize(Trade trade);
	public void initialize(TradeLeg tradeLeg);
}
