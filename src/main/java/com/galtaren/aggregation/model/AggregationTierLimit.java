package com.galtaren.aggregation.model;

import com.galtaren.persistence.Entity;

/**
 * Defines the upper limit for a specific aggregation tier for a TAker.
 */
public interface AggregationTierLimit extends Entity {


    /**
     * Zero is the default bid limit for a tier.
     */
    public static final int DEFAULT_BID_LIMIT = 0;
    /**
     * Zero is also the default offer limit.
     */
    public static final int DEFAULT_OFFER_LIMIT = 0;

    /**
     * @return The sequence number indicating the tier.
     */
    public int getTierNumber();

    /**
     * Tier numbers order the limits and must be unique within one set of parameters.
     */
    public void setTierNumber(int tierNumber);

    /**
     * @return the bid limit amount
     */
    public double getBidLimit();

    public void setBidLimit(double bidLimit);

    /**
     * @return the ask liit amount
     */
    public double getOfferLimit();

    public void setOfferLimit(double offerLimit);

    /**
     * @return the {@link com.galtaren.aggregation.model.AggregationParameters} these tier limits are defined
     */
    public AggregationParameters getAggregationParameters();

    public void setAggregationParameters(AggregationParameters aggregationParameters);

}
