/*
 * Pairs a trading party with its organization's price provision object; both references are final
 * and set only by the constructor.
 */
package com.galtaren.model;

public class TradingPartyPriceProvision extends BaseModel {
	public final TradingParty tradingParty;

	public final OrganizationPriceProvision organizationPriceProvision;

	public TradingPartyPriceProvision(TradingParty tradingParty,
			OrganizationPriceProvision organizationPriceProvision) {
		this.tradingParty = tradingParty;
		this.organizationPriceProvision = organizationPriceProvision;
	}
}
