package com.galtaren.netting.model;

import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents the impl for a bid and offer quoted price for a currency pair at
 * different price tier.
 */
public class MarketSpotPriceC extends EntityC implements MarketSpotPrice {

    /**
     * This value denotes the bid rate for a spot market price.
     */
    double bidRate;

    /**
     * This value denotes the offer rate for a spot market price.
     */
    double offerRate;

    /**
     * This value denotes the mid rate for a spot market price.
     */
    double midRate;

    /**
     * This value denotes the bid limit in number of units for a spot market price.
     */
    double bidLimit;

    /**
     * This value denotes the offer limit in number of units for a spot market price.
     */
    double offerLimit;

    /**
     * This value denotes the tier id for a spot market price.
     */
    int tierId;

    /**
     * This value denotes the netting portfolio for the associated with this spot market price.
     */
    ValueHolderInterface portfolio;

    /**
     * This value denotes the currency pair for the associated with this spot market price.
     */
    private String currencyPair;

    /**
     * Default constructor.
     */
    public MarketSpotPriceC() {
        // Every field holder is created here, so getPortfolio and setPortfolio never meet a null
        // holder. Until a portfolio is set, getPortfolio returns the holder's empty value rather
        // than throwing.
        portfolio = new ValueHolder();
    }

    public NettingPortfolio getPortfolio() {
        // The cast is unchecked at store time, so whatever was placed in the holder must be a
        // NettingPortfolio or this line throws ClassCastException.
        return (NettingPortfolio) portfolio.getValue();
    }

    public void setPortfolio(NettingPortfolio portfolio) {
        // This replaces the value inside the existing holder instead of replacing the holder,
        // which keeps any lazy-loading holder installed by persistence in place.
        this.portfolio.setValue(portfolio);
    }

    public double getBidRate() {
        return bidRate;
    }

    public void setBidRate(double bidRate) {
        this.bidRate = bidRate;
    }

    public double getOfferRate() {
        return offerRate;
    }

    public void setOfferRate(double offerRate) {
        this.offerRate = offerRate;
    }

    public double getMidRate() {
        return midRate;
    }

    public void setMidRate(double midRate) {
        this.midRate = midRate;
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

    public int getTierId() {
        return tierId;
    }

    public void setTierId(int tierId) {
        this.tierId = tierId;
    }

    public String getCurrencyPair() {
        return currencyPair;
    }

    /**
     * The pair is stored as a plain String and is not checked or normalised, so lookups that match
     * on it must use exactly the same spelling.
     */
    public void setCurrencyPair(String ccyPair) {
        this.currencyPair = ccyPair;
    }
}
