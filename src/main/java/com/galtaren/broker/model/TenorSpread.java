/*
 * Declares a tenor's persisted spread settings: pre and post spreads for bid, offer and one-way
 * quotes, a sort order, an owning configuration and copy operations.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;

/**
 * Spread amount and other trading parameters associated with a {@link Tenor}.
 *
 *
 */
public interface TenorSpread extends
        Cloneable,
        Entity,
        SpreadComposite,
        Comparable<TenorSpread> {

    public TenorSpread dupe();

    /**
     * dupe calls this on the clone with the source, so the clone can rebuild the state a shallow
     * clone would otherwise share, such as the configuration holder.
     */
    public void postCloneFrom(TenorSpread that);

    public double getBidSpread();

    public void setBidSpread(double bidSpread);

    public double getOfferSpread();

    public void setOfferSpread(double offerSpread);

    public double getOneWaySpread();

    public void setOneWaySpread(double oneWaySpread);

    public Tenor getTenor();

    public void setTenor(Tenor tenor);

    public int getSortOrder();

    public void setSortOrder(int sortOrder);

    public boolean isSameAs(TenorSpread other);

    public Configuration getConfiguration();

    public void setConfiguration(Configuration configuration);

    public double getPostBidSpread();

    public void setPostBidSpread(double spread);

    public double getPostOfferSpread();

    public void setPostOfferSpread(double spread);

    public double getPostOneWaySpread();

    public void setPostOneWaySpread(double spread);

    /**
     * Returns a clone with no configuration link and reset transients, ready to be persisted on
     * its own.
     */
    public TenorSpread persistableCopy() throws CloneNotSupportedException;
}
