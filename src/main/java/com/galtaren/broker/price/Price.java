package com.galtaren.broker.price;

import com.galtaren.broker.aggregate.QuoteAggregatorFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.user.Organization;

/**
 * Interface to the price model.
 * Contains quote final price and amount
 *
 */
public interface Price {

    /**
     * The total capacity in the price point. May be optional.
     */
    Double getCapacity();

    /**
     * The rate of the price.
     */
    double getRate();

    /**
     * Sets the rate of the price.
     * @param rate rate value
     */
    void setRate(double rate);

    /**
     * The amount of the other dealt currency in the case of FX.
     */
    double getAmount();

    /**
     * Update the amount in the price making sure it is within the capacity limits.
     * @param amount new amount
     * @return the new clipped amount
     */
    double setAmount(double amount);

    /**
     * Update the amount in the price making sure it is within the capacity limits.
     * @param delta amount to add
     * @return the clipped additional amount. Zero or negative means no more capacity can be added
     */
    double addAmount(double delta);

    /**
     * True if price has no more capacity.
     */
    boolean isFull();

    /**
     * Validity check on the price point.
     */
    boolean isValid();

    /**
     * True if same rate.
     * @param other price to compare
     */
    boolean isSameRate(Price other);

    /**
     * Add quote contributing to the price point
     */
    void addQuote(Quote quote);

    /**
     * The quote for FX price point. May be aggregate of several quotes with same rate.
     */
    Quote getQuote();

    /**
     * Get price providers in String format
     *
     */
    String getPriceProviders();

    /**
     * Merge this price with another
     *
     */
    void mergePrice(QuoteAggregatorFactory factory, Price price);

    /**
     * Check if more than one price provider in same price point.
     */
    boolean isMultiProviderPrice();

    /**
     * True if any of the contributing quotes are multi tier
     */
    boolean isMultiTierProviderPrice();

    /**
     * The organization (price provider) of the prices contributing to the price point.
     */
    Organization getOrganization();

    /**
     * get unique identifier of price - used for referencing the price after quoting when dealing.
     */
    String getPriceId();

    /**
     * set unique price Id - to be used for tracking price after aggregation
     * @param priceId id as String
     */
    void setPriceId(String priceId);

    /**
     * The tier at which the price was placed
     * @param tier tier at which price was placed
     */
    void setTier(int tier);

    /**
     * get the tier at which this price belongs
     * @return tier at which price belong
     */
    int getTier();

    /**
     * The liquidity provider of the prices contributing to the price point.
     */
    String getLPName();

    /**
     * set liquidity provider name
     */
    void setLPName(String lp);

    /**
     * get copy of the current price object
     * NOTE : latest quote is retained in the copy
     */
    public Price getCopy();

    /**
     * Set the provider quote ID
     *
     * @param providerQuoteId quote ID
     */
    void setProviderQuoteId(String providerQuoteId);

    /**
     * Returns the provider quote ID
     *
     * @return quote ID
     */
    String getProviderQuoteId();

}
