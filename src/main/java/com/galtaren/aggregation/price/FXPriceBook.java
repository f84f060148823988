/*
 * Describes one organization's price book for a currency pair and value date: bid and offer
 * collections, lookup by tier, a multi-tier flag, staleness, a sequence number and a generation
 * timestamp.
 */
package com.galtaren.aggregation.price;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.user.Organization;

import java.util.Collection;

public interface FXPriceBook  {

    public boolean isMultiTier();

    public void setMultiTier(boolean multiTier);

    public Collection<FXPrice> getBids();

    public Collection<FXPrice> getOffers();

    public int size();

    /**
     * Levels can be added either from a bare rate and limit or as a complete FXPrice.
     */
    public void addBid(double rate, double limit);

    public void addOffer(double rate, double limit);

    public void addBid(FXPrice fxPrice);

    public void addOffer(FXPrice fxPrice);

    public String getBookId();

    public void setBookId(String bookId);

    public boolean isStale();

    public void setStale(boolean stale);

    public CurrencyPair getCurrencyPair();

    public void setCurrencyPair(CurrencyPair currencyPair);

    public Organization getOrganization();

    public void setOrganization(Organization organization);

    public FXPrice getBid(int tier);

    public FXPrice getOffer(int tier);

    public String getValueDate();

    public void setValueDate(String valueDate);

    public int getSequenceNo();

    public void setSequenceNo(int sequenceNo);

    /**
     * The fixing date is read-only through this interface, unlike the value date.
     */
    public String getFixingDate();

    public long getGenerationTimeStamp();

    public void setGenerationTimeStamp(long generationTimeStamp);
    

}
