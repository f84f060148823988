package com.galtaren.broker.price;

import com.galtaren.finance.dealing.fx.FXLegDealingPrice;

import java.util.Collection;

/**
 * Interface to a price book, i.e. all available bids and offers for a currency pair at a point in time.
 * The interface is agnostic to the order in which bids and offers are held, i.e. sorted at add, in a sorted collection or sorted at access,
 * and to whether or not consolidation occurs. This aspect of the implementation provides flexibility depending on
 * technical requirements.
 *
 */
public interface PriceBook {

    /**
     * Whether this price book represents multiple tiers.
     */
    boolean isMultiTier();

    /**
     * Sets the tiers flag to indicate whether this price book represents multiple tiers or not.
     */
    void setMultiTier(boolean multiTiers);

    /**
     * Bids in pair.
     * @return Collection of bids or empty collection
     */
    Collection<Price> getBids();

    /**
     * Offers in pair.
     * @return Collection of offers or empty collection
     */
    Collection<Price> getOffers();


    /**
     *
     * @return The number of price points in the book, i.e. max(bids.size, offers.size).
     */
    int size();

    /**
     * Add a bid to the book.
     * @param rate Rate
     * @param amount Amount
     */
    void addBid(double rate, double amount);

    /**
     * Adds a bid built from raw values, tagged with an LP name and a multi-provider flag.
     */
    void addBid(double rate, double amount, String lpName, boolean isMultiProviderPrice);

    /**
     * Add an offer to the book.
     * @param rate Rate
     * @param amount Amount
     */
    void addOffer(double rate, double amount);

    /**
     * Adds an offer built from raw values, tagged with an LP name and a multi-provider flag.
     */
    void addOffer(double rate, double amount, String lpName, boolean isMultiProviderPrice);

    /**
     * Add a bid to the book.
     * Depending on the implementation the new bid may be merged into a bid at the same rate.
     */
    void addBid(Price bid);

    /**
     * Add an offer to the book.
     * Depending on the implementation the new offer may be merged into an offer at the same rate.
     */
    void addOffer(Price offer);

    /**
     * Add a bid to the book.
     * @param rate Rate
     * @param amount Amount
     * @param dp dealing price supplying tier and quote
     */
    void addBid(double rate, double amount, FXLegDealingPrice dp);

    /**
     * Add an offer to the book.
     * @param rate Rate
     * @param amount Amount
     * @param dp dealing price supplying tier and quote
     */
    void addOffer(double rate, double amount, FXLegDealingPrice dp);

    /**
     * Best bid price - the most attractive price for bidding the currency - the highest rate/price on other currency.
     */
    Price getBestBidPrice();

    /**
     * Best offer price - the most attractive price for offering the currency - the lowest rate/price on other currency.
     */
    Price getBestOfferPrice();

    /**
     * Gets the raw pricebook.
     * @return previous raw price book or null
     */
    PriceBook getRaw();

    /**
     * Sets the raw pricebook.
     * @param raw is pricebook the state before aggregation.
     */
    void setRaw(PriceBook raw);

}
