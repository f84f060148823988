/*
 * Holds one provider's current single-tier price for a currency pair. populate fills the pair,
 * organization, quote id, sequence, pips factor, bid and offer from a Quote, and getCopy pulls the
 * same values from another ProviderPrice. reset or resetPrice clear the instance so it can be
 * reused. Bid and offer come from getRate, which reads only the first tier of each side of the
 * quote and gives 0.0 for an inactive tier. reset, populate and getCopy are synchronized on the
 * instance, while the getters and flag setters are not, and the protected constructor leaves
 * creation to subclasses.
 */
package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.util.EntityUtil;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

/**
 * ProviderPriceC
 */
public class ProviderPriceC  implements ProviderPrice {

    /**
     * log
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * ccyPair
     */
    protected CurrencyPair ccyPair;

    /**
     * organization
     */
    protected Organization organization;

    /**
     * pipsFactor
     */
    protected double pipsFactor = 0.0;

    /**
     * offer
     */
    protected double offer = 0.0;

    /**
     * bid
     */
    protected double bid = 0.0;

    /**
     * isOffmarket
     */
    protected boolean isOffmarket;

    /**
     * isTurnedOff
     */
    protected boolean isTurnedOff;

    /**
     * quoteID
     */
    protected String quoteID ;

    /**
     * sequence
     */
    protected long sequenceNo = 0;



    /**
     * For subclasses only.
     */
    protected ProviderPriceC() {
    }


    /**
     * Reset all fields.
     */
    public synchronized void reset(){
        // Returns every field to its initial value, including pair and organization, so a recycled
        // instance carries nothing from its previous use.
        this.bid                = 0.0;
        this.offer              = 0.0;
        this.ccyPair            = null;
        this.pipsFactor         = 0.0;
        this.quoteID            = null;
        this.organization       = null;
        this.sequenceNo         = 0;
        this.isOffmarket        = false;
        this.isTurnedOff        = false;
    }
    /**
     * Reset quote id, bid, offer, sequence and flags.
     */
    public void resetPrice() {
        // Unlike reset, keeps the currency pair, organization and pips factor, so the instance
        // still identifies its provider and pair while showing no price.
        this.quoteID            = null;
        this.bid                = 0.0;
        this.offer              = 0.0;
        this.sequenceNo         = 0;
        this.isOffmarket        = false;
        this.isTurnedOff        = false;
    }


    /**
     * isTurnedOff
     * @return boolean - Turned Off true, otherwise false
     */
    public boolean isTurnedOff(){
        return isTurnedOff;
    }

    /**
     * Set Turned Off
     * @param isOff - Turned Off
     */
    public void setTurnedOff(boolean isOff){
        this.isTurnedOff = isOff;
    }
    /**
     * To identify of given rate filter definition is same rate filter definition of existing definition.
     * e.g The min-num-quotes and GenericFxAsset definition is same or not.
     * @param ccyPair - CurrencyPair of existing price
     * @param rateFilterDefinition
     * @return never returns
     * @throws UnsupportedOperationException
     */
    public boolean isSameRateFilterDefinition(CurrencyPair ccyPair, RateFilterDefinition rateFilterDefinition) {
        // Always throws at this level; only a subclass that overrides this method can answer the
        // question.
        throw new UnsupportedOperationException("Incorrect Usage.");
    }

    /**
     * setOffmarket
     * @param offmarket
     */
    public void setOffmarket(boolean offmarket){
        this.isOffmarket = offmarket;
    }

    public boolean isOffmarket() {
        return this.isOffmarket;
    }

    public Organization getOrganization() {
        return this.organization;
    }

    public CurrencyPair getCurrencyPair() {
        return this.ccyPair;
    }

    public double getPipsFactor() {
        return pipsFactor;
    }

    public String getQuoteID(){
        return this.quoteID;
    }

    public double getBid() {
        return this.bid;
    }

    public double getOffer() {
        return this.offer;
    }

    public long getSequenceNo() {
        return sequenceNo;
    }


    public synchronized void populate(Quote quote){

        EntityUtil.getInstance();

        // Every field is overwritten from the quote with no tradability check; the single-tier
        // subclasses override this and zero the rates for quotes that EntityUtil reports as not
        // tradable.
        this.organization = quote.getOrganization() ;
        this.quoteID = quote.getGUID() ;
        this.sequenceNo = quote.getSequenceId() ;
        this.ccyPair = quote.getCurrencyPair() ;

        this.pipsFactor        = quote.getFXRateBasis().getPipsFactor();

        // Each side falls to 0.0 when its first tier is inactive, e.g. an inactive bid tier with
        // an active 1.2345 offer gives bid 0.0 and offer 1.2345.
        this.bid               = getRate(quote, true);
        this.offer             = getRate(quote, false);

        if(log.isDebugEnabled()){

            // The message is built only when debug logging is on, so the string work is skipped
            // for every quote otherwise.
            final StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".populate ");
            sb.append("{quote = ").append(quote.getGUID());
            sb.append("bid = ").append(this.bid);
            sb.append("offer = ").append(this.offer);
            sb.append('}');

            log.debug(sb.toString());

        }

    }

    /**
     * Takes identity, sequence and rates from p; the offmarket and turned-off flags of this
     * instance are left unchanged.
     */
    public synchronized void getCopy(ProviderPrice p){
        this.ccyPair        = p.getCurrencyPair();
        this.pipsFactor     = p.getPipsFactor();
        this.quoteID        = p.getQuoteID();
        this.organization   = p.getOrganization();
        this. sequenceNo    = p.getSequenceNo();
        this.bid            = p.getBid();
        this.offer          = p.getOffer();

    }



    /**
     * Returns no view at this level; SingleTierProviderPriceC overrides it with a snapshot of the
     * current values.
     */
    public PriceView getPriceView() {
        return null;
    }



    public double getPipsFactor(Quote quote) {
        return quote.getFXRateBasis().getPipsFactor();
    }


    public double getRate(DealingPrice dp){
        // The DealingPrice must be an FXLegDealingPrice, otherwise the cast throws
        // ClassCastException.
        FXLegDealingPrice fxdp = (FXLegDealingPrice)dp;
        return fxdp.getRate() ;
    }


    public double getRate(Quote quote, boolean isBid){

        double rate = 0.0;

        // Only index 0 of the chosen side is read, so deeper tiers of a multi-tier quote never
        // affect the result; that tier must be an FXLegDealingPrice for the cast.
        FXLegDealingPrice dp = isBid ?
                (FXLegDealingPrice)quote.getBidQuotePriceAtIndex(0) :
                (FXLegDealingPrice)quote.getOfferQuotePriceAtIndex(0) ;


        if (dp.isActive())
            rate = dp.getRate() ;

        return rate;
    }



}
