/*
 * Models one organization's (us) trading relationship with a single counterparty legal entity
 * (themLE). Linked objects (the default legal entity, the stream and two prime broker parties) are
 * stored as names. Their objects are cached in transient fields, which default Java serialization
 * skips. Each getter resolves its object lazily through us's collections, and each setter clears
 * the cache so the next get resolves the new name. A separate list of our legal entity names, kept
 * free of duplicates, records which of our entities take part in the relationship.
 */
package com.galtaren.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TradingParty extends BaseModel {
	
	/**
	 * TradingPartyCollection.add accepts this party only when its collection's organization equals
	 * us, and every lookup here goes through us.
	 */
	public final Organization us;
	/**
	 * The counterparty side: its organization name and short name form this party's key in
	 * TradingPartyCollection.
	 */
	public final LegalEntity themLE;
	
	private transient LegalEntity myDefaultLE;
	private String myDefaultLEName;
	
	private List<String> associatedLegalEntityNames;
	
	private boolean pricingEnabled = false;
	private boolean tradingEnabled = false;
	private transient Stream stream;
	private String streamId;

	private List<String> espCcyPairs;

	private String rateConventionName;

	private TradingPartyCredit tradingPartyCredit;

	private TradingPartyPriceProvision tradingPartyPriceProvision;

	private TradingPartyPriceRegeneration tradingPartyPriceRegeneration;

	// prime broker organization info.
	private transient TradingParty primeBrokerTradingParty;
	private String primeBrokerTPLEName;
	private String primeBrokerTPLEOrgName;
	
	// prime broker organization info for credit.
	private transient TradingParty creditPrimeBrokerTradingParty;
	private String creditPrimeBrokerTPLEName;
	private String creditPrimeBrokerTPLEOrgName;
	private Map<String, String> subscriptionParams;

	public TradingParty(Organization us, LegalEntity themLE) {
		this.us = us;
		this.themLE = themLE;
		// us and its legalEntityCollection must be non-null. The size only sets the initial
		// capacity, and the list still grows past it.
		associatedLegalEntityNames = new ArrayList<String>(us.legalEntityCollection.getNumberOfLegalEntities());
	}
	
	public LegalEntity getMyDefaultLE() {
		// Resolves only while the cache is empty and a name is set. If the lookup returns null,
		// the next call tries again.
		if(myDefaultLE == null && myDefaultLEName != null)
			myDefaultLE = us.legalEntityCollection.get(myDefaultLEName);
		return myDefaultLE;
	}
	public String getMyDefaultLEName() {
		return myDefaultLEName;
	}
	public void setMyDefaultLEName(String shortName) {
		this.myDefaultLEName = shortName;
		// Clearing the cached object ties it to the new name, so a stale entity is never returned
		// after a rename.
		this.myDefaultLE = null;
	}
	public Stream getStream() {
		// Same lazy pattern as the default legal entity, but resolved through us.streamCollection.
		if(stream == null && streamId != null) {
			stream = us.streamCollection.getStream(streamId);
		}
		return stream;
	}
	
	public void setStreamId(String streamId) {
		this.streamId = streamId;
		this.stream = null;
	}
	public String getStreamId() {
		return streamId;
	}
	
	public void associateLegalEntity(String legalEntityShortName) {
		// Skipping names already present keeps each name at most once, in the order first added.
		if(!associatedLegalEntityNames.contains(legalEntityShortName))
			associatedLegalEntityNames.add( legalEntityShortName );
    }
    
    public List<String> getAssociatedLegalEntityNames() {
    	// Returns the live list, so callers that change it bypass the duplicate check in
    	// associateLegalEntity.
    	return associatedLegalEntityNames;
    }
    
    public void disAssociateLegalEntity(String legalEntityShortName) {
		// List.remove drops the single stored copy and does nothing if the name is absent.
		associatedLegalEntityNames.remove(legalEntityShortName);
    }
    
    public boolean isAssociated(String legalEntity) {
    	return associatedLegalEntityNames.contains(legalEntity);
    }
    
    /**
     * returns true if some thing is associated with this trading party.
     */
	public boolean isAssociated() {
		// True as soon as at least one of our legal entities is associated, whichever it is.
		return associatedLegalEntityNames.size() > 0;
	}

	public List<String> getEspCcyPairs() {
		return espCcyPairs;
	}

	public void setEspCcyPairs(List<String> espCcyPairs) {
		this.espCcyPairs = espCcyPairs;
	}

	public void setRateConventionName(String rateConvention) {
		rateConventionName = rateConvention;
	}

	public String getRateConventionName() {
		return rateConventionName;
	}
	
	/**
	 * Takes the organization name first, then the legal entity name, the same order
	 * TradingPartyCollection.get expects.
	 */
	public void setPrimeBrokerTradingParty(String primeBrokerLEOrgName,
			String primeBrokerLEName) {
		this.primeBrokerTPLEName = primeBrokerLEName;
		this.primeBrokerTPLEOrgName = primeBrokerLEOrgName;
		this.primeBrokerTradingParty = null;
	}
	
	/**
	 * get prime broker trading party
	 */
	public TradingParty getPrimeBrokerTradingParty() {
		// Both names must be set. For example, org "A" and entity "X" look up key "A~X" in
		// us.tradingPartyCollection, and a miss stays uncached and is retried.
		if (primeBrokerTradingParty == null
				&& primeBrokerTPLEOrgName != null
				&& primeBrokerTPLEName != null) {
			primeBrokerTradingParty = us.tradingPartyCollection.get(
					primeBrokerTPLEOrgName, primeBrokerTPLEName);
		}
		return primeBrokerTradingParty;
	}

	public String getPrimeBrokerTPLEName() {
		return primeBrokerTPLEName;
	}

	public String getPrimeBrokerTPLEOrgName() {
		return primeBrokerTPLEOrgName;
	}

	public String getCreditPrimeBrokerTPLEName() {
		return creditPrimeBrokerTPLEName;
	}

    public String getCreditPrimeBrokerTPLEOrgName() {
		return creditPrimeBrokerTPLEOrgName;
	}

	/**
	 * Kept apart from the plain prime broker fields, so the credit prime broker can name a
	 * different party.
	 */
	public void setCreditPrimeBrokerTradingParty(
			String primeBrokerLEOrgName, String primeBrokerLEName) {
		this.creditPrimeBrokerTPLEName = primeBrokerLEName;
		this.creditPrimeBrokerTPLEOrgName = primeBrokerLEOrgName;
		this.creditPrimeBrokerTradingParty = null;
	}

	/**
	 * get prime broker trading party for credit line assignment
	 */
	public TradingParty getCreditPrimeBrokerTradingParty() {
		// Resolves the same way as getPrimeBrokerTradingParty, but from the credit name pair.
		if (creditPrimeBrokerTradingParty == null
				&& creditPrimeBrokerTPLEOrgName != null
				&& creditPrimeBrokerTPLEName != null) {
			creditPrimeBrokerTradingParty = us.tradingPartyCollection.get(
					creditPrimeBrokerTPLEOrgName, creditPrimeBrokerTPLEName);
		}
		return creditPrimeBrokerTradingParty;
	}
	
	public Map<String, String> getSubscriptionParams() {
		return subscriptionParams;
	}

	public void setSubscriptionParams(Map<String, String> subscriptionParams) {
		this.subscriptionParams = subscriptionParams;
	}
}
