package com.galtaren.broker.model;

import com.galtaren.persistence.Entity;

/**
 * Spread settings for one tier of a configuration, ordered by sort order.
 */
public interface Tier extends Entity, SpreadComposite, Comparable<Tier> {

    Configuration getConfiguration();

    void setConfiguration(Configuration configuration);

    int getSortOrder();

    void setSortOrder(int sortOrder);

    /**
     * Limits are boxed, so null is possible and callers must allow for it.
     */
    Double getBidLimit();

    void setBidLimit(Double bidLimit);

    Double getOfferLimit();

    void setOfferLimit(Double offerLimit);

    /** Spread representing the lower allowable value for the spread chosen from the tier */
    double getSpreadMinimum();

    void setSpreadMinimum(double spreadMinimum);

    /** Spread representing the highest allowable value for the spread chosen from the tier */
    double getSpreadMaximum();

    void setSpreadMaximum(double spreadMaximum);

    /** Spread offset for the fixed spread value to define the minimum allowable non-fixed spread for bid/ask/both. */
    SpreadBias getSpreadBias();

    void setSpreadBias(SpreadBias bias);

    /** Gets the spread bid/ask/both offset for the maximum allowable non-fixed spread. */
    @Deprecated
    SpreadBias getMaxSpreadBias();

    /**
     * Replaces getMaxSpreadBias.
     */
    SpreadBias getSpreadMaximumBias();

    @Deprecated
    void setMaxSpreadBias(SpreadBias maxSpreadBias);

    void setSpreadMaximumBias(SpreadBias bias);

    /** Gets the fixed bid spread for a margin tier. */
    double getSpreadFixedBid();

    void setSpreadFixedBid(double spreadFixedBid);

    /** Gets the fixed offer spread for a margin tier. */
    double getSpreadFixedOffer();

    void setSpreadFixedOffer(double spreadFixedOffer);

    /** Gets the fixed post-bid spread for a margin tier. */
    double getSpreadFixedPostBid();

    void setSpreadFixedPostBid(double spreadFixedPostBid);

    /** Gets the fixed post-offer spread for a margin tier. */
    double getSpreadFixedPostOffer();

    void setSpreadFixedPostOffer(double spreadFixedPostOffer);

    /** Returns true if the minimum spread is enabled on this tier. */
    boolean isSpreadMinimumEnabled();

    /**
     * Returns a boolean; what it means is left to the implementation.
     */
    boolean setSpreadMinimumEnabled(boolean enabled);

    /** Returns true if the maximum spread is enabled on this tier. */
    boolean isSpreadMaximumEnabled();

    boolean setSpreadMaximumEnabled(boolean enabled);

    /**
     * Selects the fixed bid spread when isBid is true, otherwise the fixed offer spread.
     */
    double getSpreadFixedSide(boolean isBid);

    /**
     * Same selection as getSpreadFixedSide, applied to the post spreads.
     */
    double getSpreadFixedPostSide(boolean isBid);

    Tier persistableCopy() throws CloneNotSupportedException;

}
