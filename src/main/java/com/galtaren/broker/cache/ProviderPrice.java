package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.user.Organization;

/**
 * Cached price of one provider for one currency pair. A bid or offer of 0.0 means no active rate
 * for that side, and reset() returns every field to its default so the instance can be pooled and
 * reused.
 */
public interface ProviderPrice {


    /**
     * Side labels for callers; nothing in the shown implementations reads them.
     */
    public static final String BID = "BID";
    public static final String OFFER = "OFFER";

    /**
     * Reset price
     */
    public void reset();

    /**
     * Reset Price for dirty bits
     */
    public void resetPrice();

    /**
     * Populate from Quote
     * @param p Quote
     */
    public void populate(Quote p);

    /**
     * Set Offmarket
     * @param offmarket true if offmarket
     */
    public void setOffmarket(boolean offmarket);

    /**
     * isOffmarket
     * @return true if offmarket
     */
    public boolean isOffmarket();


    /**
     * Returns the organization
     * @return the organization
     */
    public Organization getOrganization();

    /**
     * Get CurrencyPair
     * @return the ccyPair
     */
    public CurrencyPair getCurrencyPair();

    /**
     * Get the PipsFactor
     * @return the pipsFactor
     */
    public double getPipsFactor();


    /**
     * getCopy of the providerprice
     * @param p ProviderPrice
     */
    public void getCopy(ProviderPrice p);

    /**
     * Get PriceView
     * @return PriceView
     */
    public PriceView getPriceView();

    /**
     * Get Quote Id
     * @return quote id
     */
    public String getQuoteID();

    /**
     * Get Bid
     * @return the bid
     */
    public double getBid();

    /**
     * Get Offer
     * @return the offer
     */
    public double getOffer();

    /**
     * Get sequence number
     * @return the sequence number
     */
    public long getSequenceNo();

    /**
     * isTurnedOff
     * @return boolean ProviderPrice Is Turned Off
     */
    public boolean isTurnedOff();

    /**
     * setTurnedOff
     * @param isOff - ProviderPrice is turned off
     *
     */
    public void setTurnedOff(boolean isOff);

    /**
     * To identify of given rate filter definition is same rate filter definition of existing definition.
     * e.g The min-num-quotes and GenericFxAsset definition is same or not.
     * @param ccyPair - CurrencyPair of existing price
     * @param rateFilterDefinition
     * @return true if the definition is the same
     */
    public boolean isSameRateFilterDefinition(CurrencyPair ccyPair, RateFilterDefinition rateFilterDefinition);

}
