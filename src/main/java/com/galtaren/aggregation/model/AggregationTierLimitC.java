/*
 * Stores one tier's bid and offer limits for a taker, with a lazily held link back to the owning
 * aggregation parameters, and orders itself by tier number so a sorted set keeps tiers in
 * sequence.
 */
package com.galtaren.aggregation.model;

import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Defines the upper limit for a specific aggregation tier for a TAker.
 */
public class AggregationTierLimitC extends EntityC implements AggregationTierLimit, Comparable<AggregationTierLimit> {


    private int tierNumber;
    /**
     * Both limits start at 0, the same as the interface defaults.
     */
    private double bidLimit = 0;
    private double offerLimit = 0;
    private ValueHolderInterface aggregationParameters = new ValueHolder();

    public void initTransients() {
        super.initTransients();
    }

    public void resetTransients() {
        super.resetTransients();
    }

    public int getTierNumber() {
        return tierNumber;
    }

    public void setTierNumber(int tierNumber) {
        this.tierNumber = tierNumber;
    }

    public double getBidLimit() {
        return bidLimit;
    }

    public void setBidLimit(double bidLimit) {
        this.bidLimit = bidLimit;
    }

    public double getOfferLimit() {
        return offerLimit;
    }

    public void setOfferLimit(double offerLimit) {
        this.offerLimit = offerLimit;
    }

    public AggregationParameters getAggregationParameters() {
        return (AggregationParameters) aggregationParameters.getValue();
    }

    public void setAggregationParameters(AggregationParameters aggregationParameters) {
        this.aggregationParameters.setValue(aggregationParameters);
    }

    @Override
    public int compareTo(AggregationTierLimit o) {
        final int so1 = this.getTierNumber();
        final int so2 = o.getTierNumber();
        // Compares instead of subtracting so extreme values cannot overflow; tiers 1 and 3 give
        // -1, and equal tiers give 0 whatever their limits.
        return so1 > so2 ? 1 : (so1 == so2 ? 0 : -1);
    }
}
