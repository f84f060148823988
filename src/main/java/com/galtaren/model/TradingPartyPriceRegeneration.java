/*
 * Holds a fixed link to the trading party that it belongs to.
 */
package com.galtaren.model;

public class TradingPartyPriceRegeneration extends BaseModel {
	public final TradingParty tradingParty;

	public TradingPartyPriceRegeneration(TradingParty tradingParty) {
		this.tradingParty = tradingParty;
	}
}
