package com.galtaren.aggregation.model;

import com.galtaren.persistence.Entity;
import com.galtaren.taker.TakerOrganizationFunction;

import java.util.Collection;

/**
 * Defines the aggregation parameters of a Taker for an supported aggregation method
 */
public interface AggregationParameters extends Entity {

    /**
     * Default for a new full stream, used to initialise the interval in the implementation.
     */
    int DEFAULT_FULL_STREAM_UPDATE_INTERVAL = 250;
    /**
     * Default for a new best bid offer stream, also used to initialise its interval.
     */
    int DEFAULT_BEST_BID_OFFER_STREAM_UPDATE_INTERVAL = 10;

    /**
     * Update interval of the full stream.
     */
    public long getFullStreamUpdateInterval();

    public void setFullStreamUpdateInterval(long fullStreamUpdateInterval);

    /**
     * Update interval of the best bid offer stream.
     */
    public long getBestBidOfferStreamUpdateInterval();

    public void setBestBidOfferStreamUpdateInterval(long bestBidOfferStreamUpdateInterval);

    /**
     * @return the id of the {@link com.galtaren.aggregation.AggregationMethod}
     */
    public String getAggregationMethod();

    /**
     * Takes the id of an AggregationMethod, not its name; it resolves through
     * getAggregationMethod(String).
     */
    public void setAggregationMethod(String aggregationMethod);

    /**
     * @return the Aggregation {@link TakerOrganizationFunction} applicable for the Taker.
     */
    public TakerOrganizationFunction getTakerOrganizationFunction();

    public void setTakerOrganizationFunction(TakerOrganizationFunction takerOrganizationFunction);


    /**
     * @return The list of {@link com.galtaren.aggregation.model.AggregationTierLimit}s applicable for the Taker
     */
    public Collection<AggregationTierLimit> getAggregationTierLimits();

    /**
     * Replaces the whole set of tier limits; passing null leaves it empty.
     */
    public void setAggregationTierLimits(Collection<AggregationTierLimit> aggregationTierLimits);

    /**
     * Adds a limit, replacing any existing limit for the same tier.
     */
    public void addAggregationTierLimit(AggregationTierLimit aggregationTierLimit);
}
