package com.galtaren.broker.aggregate;

/**
 * This interface returns the filter configuration required
 * by QuoteAggregatorFactory to filter the quotes.
 *
 */
public interface FilterConfigFactory {
    
    /**
     * Returns whether an Off Market notification is required.
     * If no, System will enter the market execution in these cases - 
     * 1) Excessive pips deviation 
     * 2) Inverted bid and offer price given by the counterparty.
     */
    boolean isOffmarketNotificationRequired();    
    
    /**
     * Returns whether the bid and offer for a particular unit notional amount
     * can be same or not. 0 inverted rate tolerance constitutes whether a 
     * minimum difference between bid and offer rates.  
     */
    boolean allowZeroInvertedRateTolerance(); 
    
    /**
     * Returns the requested bid spot rate
     */
    public Double getRequestedBidSpotRate();
    
    /**
     * Returns the requested offer spot rate
     */
    public Double getRequestedOfferSpotRate();
    
    /**
     * Returns the pips deviation
     */
    public Double getPipsDeviation();

    /**
     * Sets requested bid spot rate
     * 
     * @param bidSpotRate  
     */
    public void setRequestedBidSpotRate(Double bidSpotRate);
    
    /**
     * Sets requested offer spot rate
     * 
     * @param offerSpotRate  
     */
    public void setRequestedOfferSpotRate(Double offerSpotRate);
    
    /**
     * Sets pips deviation
     * 
     * @param pipsDeviation  
     */
    public void setPipsDeviation(Double pipsDeviation);
    
}
