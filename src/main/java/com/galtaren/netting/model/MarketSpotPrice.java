package com.galtaren.netting.model;

/**
 * This represents the interface for a bid and offer quoted price for a currency
 * pair at different price tier.
 */
public interface MarketSpotPrice {

    /**
     * Set a unique id for this spot market price for a currency pair at a tier.
     * 
     * @param tierId
     */
    void setTierId(int tierId);

    /**
     * Get a unique id for this spot market price for a currency pair at a tier.
     * @return int The id for the market price.
     */
    int getTierId();

    /**
     * @return the offer limit for this market spot price.
     */
    double getOfferLimit();

    /**
     * @param offerLimit
     *            the offer limit for this market spot price.
     */
    void setOfferLimit(double offerLimit);

    /**
     * @return the bid limit for this market spot price.
     */
    double getBidLimit();

    /**
     * Set the bid limit for this market spot price.
     * @param bidLimit the bid limit for this market spot price.
     */
    void setBidLimit(double bidLimit);

    /**
     * Get the mid rate for this spot market price.
     * @return Returns the mid rate for this spot market price.
     */
    double getMidRate();

    /**
     * Set the mid rate for this spot market price.
     * @param rate sets the mid market rate for this spot market price.
     */
    void setMidRate(double rate);

    /**
     * Returns the offer rate for this spot market price.
     * @return The offer rate for this spot market price.
     */
    double getOfferRate();

    /**
     * Set the offer rate for this spot market price.
     * @param rate set the offer rate for this spot market price.
     */
    void setOfferRate(double rate);

    /**
     * Returns the bid rate for this spot market price.
     * @return The bid rate for this spot market price.
     */
    double getBidRate();

    /**
     * Set the bid rate for this spot market price.
     * @param rate Set the bid rate for this spot market price.
     */
    void setBidRate(double rate);

    /**
     * Returns the portfolio to which this spot market price belongs.
     * @return the portfolio to which this spot market price belongs.
     */
    NettingPortfolio getPortfolio();

    /**
     * Set the portfolio to which this spot market price belongs.
     * @param portfolio The portfolio to be associated with the spot market price.
     */
    void setPortfolio(NettingPortfolio portfolio);

    /**
     * @return the currency pair associated with this spot market price.
     */
    String getCurrencyPair();

    /**
     * Set the currency pair for the associated with this spot market price.
     * @param ccyPair The currency pair to be associated with this spot market price.
     */
    void setCurrencyPair(String ccyPair);
}
