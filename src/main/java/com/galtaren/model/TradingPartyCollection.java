package com.galtaren.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-organization index of trading parties keyed by counterparty organization name and legal
 * entity name.
 */
public class TradingPartyCollection extends BaseModel {

	public final Organization organization;
	private Map<String, TradingParty> tradingPartyMap;
	
	public TradingPartyCollection(Organization organization) {
		this.organization = organization;
		// initialize hashmap.
		this.tradingPartyMap = new HashMap<String, TradingParty>();
	}
	
	/**
	 * Parties whose us is another organization are dropped silently.
	 */
	public void add(TradingParty tradingParty) {
		// if this relationship was obtained not for this organization.
		if(!organization.equals(tradingParty.us))
			return;
		// get unique key for trading party given other organization name and legal entity name.
		String key = getKey(tradingParty);
		// A second party for the same counterparty legal entity replaces the first.
		tradingPartyMap.put(key, tradingParty);
	}
	
	/**
	 * Removes by key, so any party with the same counterparty org and legal entity is removed,
	 * even if it is a different instance.
	 */
	public void remove(TradingParty tradingParty) {
		// get unique key for trading party given other organization name and legal entity name.
		String key = getKey(tradingParty);
		tradingPartyMap.remove(key);
	}
	
	/**
	 * Returns the trading party object if organization has trading relationship with same legal entity name.
	 * 
	 * @param themLe : Legal Entity at counter party organization.
	 * @return trading party object if trading relationship found else null.
	 */
	public TradingParty get(LegalEntity themLe) {
		return tradingPartyMap.get(getKey(themLe));
	}
	
	/**
	 * Returns the trading party object with registered names.
	 * 
	 * @param themOrgName
	 * @param themLegalEntityName
	 */
	public TradingParty get(String themOrgName, String themLegalEntityName) {
		return tradingPartyMap.get(getKey(themOrgName,themLegalEntityName));
	}
	
	/**
	 * Return all relationships that this organization is having with remote organizations.
	 */
	public Collection<TradingParty> getAll() {
		// Live view of the map values; later adds and removes show through it.
		return tradingPartyMap.values();
	}
	
	/**
	 * adds legal entity to list of associated legal entities
	 * 
	 * @param LegalEntity legalEntity
	 */
	public void associateLegalEntity(TradingParty tradingParty, LegalEntity legalEntity) {
		// Only legal entities of our own organization can be associated; others are ignored.
		if(tradingParty.us.equals(legalEntity.organization))
			tradingParty.associateLegalEntity(legalEntity.shortName);
    }
	
	public void disAssociateLegalEntity(TradingParty tradingParty, LegalEntity legalEntity) {
		if(tradingParty.us.equals(legalEntity.organization))
			tradingParty.disAssociateLegalEntity(legalEntity.shortName);
    }
	
	public boolean isAssociated(TradingParty tradingParty, LegalEntity legalEntity) {
    	return tradingParty.us.equals(legalEntity.organization) && tradingParty.isAssociated(legalEntity.shortName);
    }
	
	/**
     * returns true if some thing is associated with this trading party.
     */
	public boolean isAssociated(TradingParty tradingParty) {
    	// False for parties that belong to another organization, even if they have associations.
    	return tradingParty.us.equals(this.organization) && tradingParty.isAssociated();
    }
	
	/**
	 * Get unique key (Key) for the given trading relationship.
	 * 
	 * @param themLe
	 */
	private String getKey(LegalEntity themLe) {
		return getKey(themLe.organization.name, themLe.shortName);
	}
	
	/**
	 * Get unique key (Key) for the given trading relationship.
	 * 
	 * @param tradingParty
	 */
	private String getKey(TradingParty tradingParty) {
		return getKey(tradingParty.themLE);
	}

	private String getKey(String themOrgName, String themLegalEntityName) {
		// Example: org "ABC" and legal entity "LE1" give "ABC~LE1"; names containing '~' can
		// collide.
		return new StringBuilder(200).append(themOrgName).append('~').append(themLegalEntityName).toString();
	}
}
