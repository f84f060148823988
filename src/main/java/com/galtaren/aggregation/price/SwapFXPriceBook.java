package com.galtaren.aggregation.price;

import java.util.Collection;

/**
 * Far: denotes  the opposite leg of a swap.
 */
public interface SwapFXPriceBook extends FXPriceBook {


    /**
     * Far leg levels, held apart from the near leg bids and offers.
     */
    public Collection<FXPrice> getFarBids();

    public Collection<FXPrice> getFarOffers();

    public String getFixingDate2();

    /**
     * Amount for the far leg, paired with getFixingDate2.
     */
    public double getSize2();

    public void addFarBid(FXPrice fxPrice);

    public void addFarOffer(FXPrice fxPrice);

}
