/*
 * Abstract base for price books that routes every convenience add method into the subclass's own
 * addBid(Price) or addOffer(Price), so storage, ordering and merging are decided by the subclass
 * alone. It also keeps the multi-tier flag, the aggregator factory that subclasses use for merging
 * or LP priority, and an optional link to the raw pre-aggregation book.
 */
package com.galtaren.broker.price;

import com.galtaren.broker.aggregate.QuoteAggregatorFactory;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * Base class implements generic functionality for price books
 *
 */
public abstract class PriceBookC implements PriceBook {

    /**
     * Built from getClass(), so log output carries the concrete subclass name rather than this
     * base class.
     */
    protected Log log = LogFactory.getLog(getClass());

    private boolean multiTier = false;

    protected QuoteAggregatorFactory factory;

    private PriceBook raw;

    /**
     * Leaves factory null; a subclass built this way must not reach code that calls the factory.
     */
    protected PriceBookC() {}
    
    protected PriceBookC(QuoteAggregatorFactory factory){
        this.factory = factory;
    }
    
    
    
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#isMultiTier()
     */
    public boolean isMultiTier() {
        return multiTier;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#setMultiTier(boolean)
     */
    public void setMultiTier(boolean multiTiers) {
        this.multiTier = multiTiers;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#size()
     */
    public int size() {
        // Counts the larger side only, e.g. 3 bids and 5 offers give 5, through the subclass's
        // getBids and getOffers.
        return Math.max(getBids().size(), getOffers().size());
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#addBid(double, double)
     */
    public void addBid(double rate, double amount) {
        // Passes an empty LP name and a single-provider flag, so the price ends up in
        // addBid(Price) through the four-argument overload.
        this.addBid(rate, amount, "", false);
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#addOffer(double, double)
     */
    public void addOffer(double rate, double amount) {
        this.addOffer(rate, amount, "", false);
    }

    public void addBid(double rate, double amount, String lpName, boolean isMultiProviderPrice) {
        // Only builds the PriceC; whether it is stored as a new entry or merged into an existing
        // one is up to the subclass.
        this.addBid(new PriceC(rate, amount, lpName, isMultiProviderPrice));
    }

    public void addOffer(double rate, double amount, String lpName, boolean isMultiProviderPrice) {
        this.addOffer(new PriceC(rate, amount, lpName, isMultiProviderPrice));
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#addBid(double, double, com.galtaren.finance.dealing.fx.FXLegDealingPrice)
     */
    public void addBid(double rate, double amount, FXLegDealingPrice dp) {
        // The dealing price's quote organization short name becomes the LP name. Tier and quote
        // are set before handing over, so a subclass that orders by quote time sees them. A null
        // dp, quote or organization throws NullPointerException here.
        Price price = new PriceC(rate, amount, dp.getQuote().getOrganization().getShortName());
        price.setTier(dp.getTier());
        price.addQuote(dp.getQuote());
        this.addBid(price);
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#addOffer(double, double, com.galtaren.finance.dealing.fx.FXLegDealingPrice)
     */
    public void addOffer(double rate, double amount, FXLegDealingPrice dp) {
        Price price = new PriceC(rate, amount, dp.getQuote().getOrganization().getShortName());
        price.setTier(dp.getTier());
        price.addQuote(dp.getQuote());
        this.addOffer(price);
    }

    public PriceBook getRaw() {
        return raw;
    }

    public void setRaw(PriceBook raw) {
        this.raw = raw;
    }

    /**
     * Calls the subclass's getBids and getOffers, so the current contents of both sides are
     * printed.
     */
    public String toString() {
        StringBuilder s = new StringBuilder(200);
        s.append(super.toString());
        s.append('{');
        s.append("bids=").append(getBids());
        s.append(", offers=").append(getOffers());
        s.append(", multiTier=").append(isMultiTier());
        s.append('}');
        return s.toString();
    }
}
