package com.galtaren.finance.dealing;

import com.galtaren.broker.model.Stream;
import com.galtaren.user.Organization;

/**
 * Mutable per-quote trading limits and client-side flags, cleared by reset so one instance can be
 * reused for another quote.
 */
public class QuoteAttributes {

    private boolean noBidLimits = false;
    private boolean noOfferLimits = false;
    private double maxBidTradingLimit;
    private double maxOfferTradingLimit;
    private boolean isCreditLimitApplied = false; // TODO: Purely client mode attribute, do we need to have it in QuoteAttributes or somewhere else
    private boolean isQuoteOriginallyTradable = true;// TODO: Purely client mode attribute, do we need to have it in QuoteAttributes or somewhere else 
    private boolean isQuoteRepublished = false; // TODO: Purely client mode attribute, do we need to have it in QuoteAttributes or somewhere else
    private Organization adaptorOrg; // TODO: Purely client mode attribute, do we need to have it in QuoteAttributes or somewhere else
    private String rfsProviderQuoteId;
    private boolean commitUndoCreditTransaction;
    private boolean isTakeCreditSuccessful; // TODO: Purely client mode attribute, do we need to have it in QuoteAttributes or somewhere else
    private boolean isPriceRegenerationSuccessful; // TODO: Purely client mode attribute, do we need to have it in QuoteAttributes or somewhere else
    private String rateTakenGuid; // TODO: Purely client mode attribute, do we need to have it in QuoteAttributes or somewhere else
    private boolean marketRangeOrderSupported; // TODO: Purely client mode attribute, do we need to have it in QuoteAttributes or somewhere else
    private Stream stream;
    private int acceptanceMode;
    private long adaptorRateReceivedTime;
    private AcceptedSpreads acceptedSpreads;

    public QuoteAttributes() {
        // acceptedSpreads is created once here and is not replaced by clone, copy or reset.
        acceptedSpreads = new AcceptedSpreads();
    }

    public boolean isNoBidLimits() {
        return noBidLimits;
    }

    public void setNoBidLimits(boolean flag) {
        this.noBidLimits = flag;
    }

    public boolean isNoOfferLimits() {
        return noOfferLimits;
    }

    public void setNoOfferLimits(boolean flag) {
        this.noOfferLimits = flag;
    }

    /**
     * Multi-tier keeps the largest amount, otherwise amounts are summed.
     */
    @Deprecated
    public void setProvisionedBidLimit(int tier, double amt, boolean isMultitier) {
        // Multi-tier keeps the largest amount: current 5.0 and amt 3.0 leave 5.0. Otherwise
        // amounts add up: 5.0 plus 3.0 gives 8.0. The tier argument is not used.
        if (isMultitier) {
            if (maxBidTradingLimit > amt) {
                maxBidTradingLimit = maxBidTradingLimit;
            } else {
                maxBidTradingLimit = amt;
            }
        } else {
            // Summed amounts only grow until reset sets them back to 0.
            maxBidTradingLimit += amt;
        }
    }

    @Deprecated
    public double getProvisionedBidLimit(int tier) {
        // Always returns 0.0 whatever the tier; per-tier values are not stored, only the combined
        // maximum.
        return 0.0;
    }

    /**
     * Multi-tier keeps the largest amount, otherwise amounts are summed.
     */
    @Deprecated
    public void setProvisionedOfferLimit(int tier, double amt, boolean isMultitier) {
        // Same rule as the bid side: multi-tier keeps the larger value, otherwise amounts are
        // added.
        if (isMultitier) {
            if (maxOfferTradingLimit > amt) {
                maxOfferTradingLimit = maxOfferTradingLimit;
            } else {
                maxOfferTradingLimit = amt;
            }
        } else {
            maxOfferTradingLimit += amt;
        }
    }

    public double getProvisionedOfferLimit(int tier) {
        return 0.0;
    }

    /**
     * Has no effect; the limits are cleared only by reset.
     */
    public void initProvisionedLimits(int lastAllowedTier) {
        // Do nothing
    }

    public double getMaxBidTradingLimit() {
        return maxBidTradingLimit;
    }

    public double getMaxOfferTradingLimit() {
        return maxOfferTradingLimit;
    }

    public void setCreditLimitApplied(boolean flag) {
        isCreditLimitApplied = flag;
    }

    public boolean isCreditLimitApplied() {
        return isCreditLimitApplied;
    }

    public boolean isQuoteOriginallyTradeable() {
        return isQuoteOriginallyTradable;
    }

    public void setIsQuoteOriginallyTradeable(boolean flag) {
        isQuoteOriginallyTradable = flag;
    }

    public boolean isQuoteRepublished() {
        return isQuoteRepublished;
    }

    public void setIsQuoteRepublished(boolean flag) {
        this.isQuoteRepublished = flag;
    }

    public Organization getAdaptorOrg() {
        return adaptorOrg;
    }

    public void setAdaptorOrg(Organization org) {
        this.adaptorOrg = org;
    }

    /**
     * Creates a new QuoteAttributes, so the clone gets its own new AcceptedSpreads. Only the limit
     * fields, the flags and adaptorOrg are copied; the RFS quote id, the credit and regeneration
     * flags, the rate-taken GUID, the market-range flag, stream, acceptance mode, received time
     * and spreads are not.
     */
    public QuoteAttributes clone() {

        QuoteAttributes qa = new QuoteAttributes();
        qa.noBidLimits = this.noBidLimits;
        qa.noOfferLimits = this.noOfferLimits;
        qa.maxBidTradingLimit = this.maxBidTradingLimit;
        qa.maxOfferTradingLimit = this.maxOfferTradingLimit;
        qa.isCreditLimitApplied = this.isCreditLimitApplied;
        qa.isQuoteOriginallyTradable = this.isQuoteOriginallyTradable;  // TODO: move this from here. This is irrlevant here.
        qa.isQuoteRepublished = this.isQuoteRepublished;  // TODO: move this from here. This is irrlevant here.
        // The organization reference itself is shared between the clone and this instance.
        qa.adaptorOrg = this.adaptorOrg;

        return qa;
    }

    /**
     * Copies the same subset of fields as clone; every other field of this instance stays as it
     * was.
     */
    public void copy(QuoteAttributes qa) {
        this.noBidLimits = qa.noBidLimits;
        this.noOfferLimits = qa.noOfferLimits;
        this.maxBidTradingLimit = qa.maxBidTradingLimit;
        this.maxOfferTradingLimit = qa.maxOfferTradingLimit;
        this.isCreditLimitApplied = qa.isCreditLimitApplied;
        this.isQuoteOriginallyTradable = qa.isQuoteOriginallyTradable;
        this.isQuoteRepublished = qa.isQuoteRepublished;
        this.adaptorOrg = qa.adaptorOrg;
    }

    /**
     * Puts back the defaults from the field declarations, including isQuoteOriginallyTradable set
     * to true. rfsProviderQuoteId, commitUndoCreditTransaction, the take-credit and regeneration
     * flags, rateTakenGuid, stream, acceptanceMode, adaptorRateReceivedTime and acceptedSpreads
     * keep their values.
     */
    public void reset() {

        noBidLimits = false;
        noOfferLimits = false;
        maxBidTradingLimit = 0;
        maxOfferTradingLimit = 0;
        isCreditLimitApplied = false;
        isQuoteOriginallyTradable = true;
        isQuoteRepublished = false;
        adaptorOrg = null;
        marketRangeOrderSupported = false;

    }
    
    @Override
	public String toString() {
        
        StringBuilder sb = new StringBuilder(100);
        
        sb.append("QA : ");
        
        sb.append("noBidLimits : ").append(noBidLimits);
        sb.append(" noOfferLimits : ").append(noOfferLimits);
        sb.append(" maxBidTradingLimit : ").append(maxBidTradingLimit);
        sb.append(" maxOfferTradingLimit : ").append(maxOfferTradingLimit);
        sb.append(" isCreditLimitApplied : ").append(isCreditLimitApplied);
        sb.append(" isQuoteOriginallyTradable : ").append(isQuoteOriginallyTradable);
        sb.append(" isQuoteRepublished : ").append(isQuoteRepublished);
        
        // Prints the text "null" instead of calling getShortName on a missing organization.
        if(adaptorOrg == null) {
        	sb.append(" adaptorOrg : ").append("null");
        } else {
        	sb.append(" adaptorOrg : ").append(adaptorOrg.getShortName());
        }

        return sb.toString();
    }

    public void setRfsProviderQuoteId(String rfsProviderQuoteId) {
        this.rfsProviderQuoteId = rfsProviderQuoteId;
    }

    public String getRfsProviderQuoteId() {
        return rfsProviderQuoteId;
    }
    
    /**
     * @param adaptorRateReceived 
     */
    public void setAdaptorRateReceivedTime(long adaptorRateReceived) {
    	this.adaptorRateReceivedTime = adaptorRateReceived;
    }
    
    /**
     * @return the adaptorRateReceivedTime
     */
    public long getAdaptorRateReceivedTime() {
    	return this.adaptorRateReceivedTime;
    }

	public void setCommitUndoCreditTransaction(boolean commitUndoCreditTransaction) {
		this.commitUndoCreditTransaction = commitUndoCreditTransaction;
	}

	public boolean isCommitUndoCreditTransaction() {
		return commitUndoCreditTransaction;
	}

    public void setTakeCreditSuccessful(boolean isTakeCreditSuccessful) {
        this.isTakeCreditSuccessful = isTakeCreditSuccessful;
    }

    public boolean isTakeCreditSuccessful() {
        return isTakeCreditSuccessful;
	}
	
    public void setPriceRegenerationSuccessful(boolean isPriceRegenerationSuccessful) {
        this.isPriceRegenerationSuccessful = isPriceRegenerationSuccessful;
    }

    public boolean isPriceRegenerationSuccessful() {
        return isPriceRegenerationSuccessful;
    }

    public boolean isMarketRangeOrderSupported() {
        return marketRangeOrderSupported;
    }

    public void setMarketRangeOrderSupported(boolean marketRangeOrderSupported) {
        this.marketRangeOrderSupported = marketRangeOrderSupported;
    }

    public void setRateTakenGuid(String rateTakenGuid) {
        this.rateTakenGuid = rateTakenGuid;
    }

    public String getRateTakenGuid() {
        return this.rateTakenGuid;
    }
    
    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    public AcceptedSpreads getAcceptedSpreads() {
        return acceptedSpreads;
    }

    public int getAcceptanceMode() {
        return acceptanceMode;
    }

    public void setAcceptanceMode(int mode) {
        this.acceptanceMode = mode;
    }
    
}
