package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.Currency;

/**
 * Interface containing the parameters for Price Provision
 */
public interface PriceProvisionParameters {
    /**
     * Get whether to apply base spread: limits and
     * spread would remain as they were.
     */
    public boolean isBaseSpread();

    /**
     * Set whether to apply base spread: limits and
     * spread would remain as they were.
     */
    public void setBaseSpread(boolean baseSpread);

    /**
     * Get whether to apply base limit: limits and
     * spread would remain as they were.
     */
    public boolean isBaseLimit();

    /**
     * Set whether to apply base limit: limits and
     * spread would remain as they were.
     */
    public void setBaseLimit(boolean baseLimit);

    /**
     * Returns the calculated dealt amount on the bid side.
     */
    double getDoubleBidLimit(double amount);

    /**
     * Returns the calculated dealt amount on the offer side.
     */
    double getDoubleOfferLimit(double amount);

    /**
     * Gets the currency on which the base bid rate is referred
     */
    public Currency getBidLimitCcy();

    /**
     * Set the currency on which the base bid rate is referred
     */
    public void setBidLimitCcy(Currency bidLimitCcy);

    /**
     * Gets the currency on which the base offer rate is referred
     */
    public Currency getOfferLimitCcy();

    /**
     * Sets the currency on which the base offer rate is referred
     */
    public void setOfferLimitCcy(Currency offerLimitCcy);

    /**
     * Gets the base currency
     */
    public Currency getBaseCcy();

    /**
     * Sets the base currency
     */
    public void setBaseCcy(Currency baseCcy);

    /**
     * Gets the Liquidity Provider
     */
    public String getLiquidityProvider();

    /**
     * Sets the Liquidity Provider
     */
    public void setLiquidityProvider(String liquidityProvider);

    /**
     * Gets the spread on the bid
     */
    public double getBidSpread();

    /**
     * Sets the spread on the bid
     */
    public void setBidSpread(double bidSpread);

    /**
     * Gets the spread on the offer
     */
    public double getOfferSpread();

    /**
     * Sets the spread on the offer
     */
    public void setOfferSpread(double offerSpread);

    /**
     * Gets the trading limit on the bid
     */
    public String getBidLimit();

    /**
     * Sets the trading limit on the bid
     */
    public void setBidLimit(String bidLimit);

    /**
     * Gets the trading limit on the offer
     */
    public String getOfferLimit();

    /**
     * Sets the trading limit on the offer
     */
    public void setOfferLimit(String offerLimit);

    /**
     * @param overrideLimitType The overrideLimitType to set.
     */
    public void setOverrideLimitType(boolean overrideLimitType);

    /**
     * @return Returns the overrideLimitType.
     */
    public boolean isOverrideLimitType();

	/**
	 * @return Returns the PreTrade.
	 */
	public boolean isPreTrade()  ;
	
	/**
	 * @param preTrade The preTrade to set.
	 */
	public void setPreTrade(boolean preTrade) ;

}
