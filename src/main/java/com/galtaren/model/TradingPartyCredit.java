/*
 * Ties one trading party to an organization credit object; both links are fixed once constructed.
 */
package com.galtaren.model;

public class TradingPartyCredit extends BaseModel {
	public final TradingParty tradingParty;
	public final OrganizationCredit organizationCredit;

	public TradingPartyCredit(TradingParty tradingParty,
			OrganizationCredit organizationCredit) {
		this.tradingParty = tradingParty;
		this.organizationCredit = organizationCredit;
	}
}
