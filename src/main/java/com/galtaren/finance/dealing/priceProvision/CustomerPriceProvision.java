package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.dealing.skew.SkewStrategy;
import com.galtaren.persistence.Dependent;

/**
 * Defines the provision for a given customer.
 */

public interface CustomerPriceProvision extends Dependent
{
    /**
      * If set the trade limit can be enforced for a customer. 
      * N.B if the following spread limit properties are set, a tiered limits will be retreived otherwise the defaults will be used.
      */
     public boolean isCustomerTradeLimit();


    /**
     * If set the trade limit can be enforced for a customer. */
    public void setCustomerTradeLimit(boolean customerSpecificTradeLimit);

    /**
     * If set, limits can be increased to match that of liquidity providers for each tier.
     */
    public boolean isIncreaseCustomerTradeLimit();

    /**
     * If set, limits can be increased to match that of liquidity providers for each tier. */
    public void setIncreaseCustomerTradeLimit(boolean increaseCustomerSpecificTradeLimit);

    /**
     * If set, uses customer specific spreads.
     */
    public boolean isCustomerSpecificSpreads();

    /**
     * If set, uses customer specific spreads.
     */
    public void setCustomerSpecificSpreads(boolean customerSpecificSpreads);

    /**
     * Will PreTrade Price Provision be Applied.
     * Will also do Post Trade Price Provision i.e. all the new functionality. i.e. set skewStrategy Etc
     */
    public boolean isPreTradeSpreading();

    /**
     * If PreTrade is set to false will also do Post Trade Price Provision i.e. all the new functionality. i.e. set skewStrategy Etc
     * @param preTradeSpreading
     */
    public void setPreTradeSpreading(boolean preTradeSpreading);

    /**
     * Advanced setting. 0=disabled. Indicates that the pricing engine will update the Tier 2 rates based on the Tier 1 changes.
     * The actual number indicates the percent regeneration to apply.
     * @return amount to adjust.
     */
    public double getPriceRegeneration();

    /**
     * Advanced setting. Indicates that the pricing engine will update the Tier 2 rates based on the Tier 1 changes.
     * 0=disabled. A numeric value indicates the percent regeneration to apply.
     */
    public void setPriceRegeneration(double priceRegeneration);

    /**
     * Returns the SpreadGroup associated with the CustomerProvision.
     * @return the SpreadGroup object.
     */
    public SpreadGroup getSpreadGroup();

    /**
     * Associates a SpreadGroup with the CustomerProvision.
     * @param spreadGroup of type SpreadGroup.
     */
    public void setSpreadGroup(SpreadGroup spreadGroup);
    
    /**
     * Returns the forward SpreadGroup associated with the CustomerProvision.
     * @return the SpreadGroup object.
     */
    public SpreadGroup getForwardSpreadGroup();

    /**
     * Associates a forward SpreadGroup with the CustomerProvision.
     * @param spreadGroup of type SpreadGroup.
     */
    public void setForwardSpreadGroup(SpreadGroup spreadGroup);

    /**
     * Returns that spread that is to be applied on the Bid limit
     * @return spread to be applied on the Bid limit
     */
    public double getSpotBidSpread();

    /**
     * Sets the spread that is to be applied on the Bid limit. 
     * @param newValue spread to be applied on the Bid limit
     * */
    public void setSpotBidSpread(double newValue);

    /**
     * Returns that spread that is to be applied on the Offer limit
     * @return spread to be applied on the Offer limit
     */
    public double getSpotOfferSpread();
    
    /**
     * Sets the spread that is to be applied on the Offer limit
     * @param newValue spread to be applied on the Offer limit
     * */
   public void setSpotOfferSpread(double newValue);

    /**
     * Returns classification of Spot spread
     * @return Classification for spot spread(POINTS=1,PERCENTAGE=2);
     */
    public int getSpotSpreadClsf();

    /**
     * Sets the classification of Spot spead
     * @param spreadClsf Classification of Spot Spread
     * */
    public void setSpotSpreadClsf(int spreadClsf);

    /**
     * This determines if a spread improvement is allowed for this credit provision i.e. is the customer allowed to trade 
     * against other protective orders which result in lower price for him/her. If it is only to be allowed for a certain percentage of the 
     * most protective order then the percentage will denoted by {@link #getSpreadImprovementPercent()}.
     * @return true if a spread improvement is allowed for this credit provision, i.e. is the customer allowed to trade 
     * against other protective orders which result in lower price for him/her.
     */
    public boolean isAllowSpreadImprovement();

    /**
     * This determines if a spread improvement is allowed for this credit provision i.e. is the customer allowed to trade 
     * against other protective orders which result in lower price for him/her. If it is only to be allowed for a certain percentage of the 
     * most protective order then the percentage will denoted by {@link #setSpreadImprovementPercent(double)}.
     * @param allowSpreadImprovement set to true if a spread improvement is allowed for this credit provision, i.e. is the customer allowed to trade 
     * against other protective orders which result in lower price for him/her.
     */
    public void setAllowSpreadImprovement(boolean allowSpreadImprovement);

    /**
     * Denotes the percentage of the most protective order if a spread improvement is allowed and only a certain percentage of the
     * spread improvement is allowed.
     * @return The percentage of the most protective order if a spread improvement is allowed and only a certain percentage of the
     * spread improvement is allowed. Returns 0 if all of the improvement is allowed.
     */
    public double getSpreadImprovementPercent();

    /**
     * Denotes the percentage of the most protective order if a spread improvement is allowed and only a certain percentage of the
     * spread improvement is allowed. Specify the value if any only if {@link #setAllowSpreadImprovement(boolean)} is set to true.
     * Values greater than 0 are interpreted as meaning that only a certain percentage of the improvement is allowed. A value of 0 sets the 
     * whole improvement as being valid. leaving this unset will mean no improvement is valid (if allowSpreadImporvoment is set to true).
     */
    public void setSpreadImprovementPercent(double spreadImprovementPercent);

    /**
     * If set to true then many matching aggregated orders are matched to a specific incoming order. Also if an aggregated/matched order,
     * which wasn't on showTiers falls short during matching, then instead of being marked as 'unfilled' an attempt is made to match it
     * to another order (if available). 
     */
    public boolean isGivebackUtilizedOrderMatching();

    /**
     * If set to true then many matching aggregated orders are matched to a specific incoming order. Also if an aggregated/matched order,
     * which wasn't on showTiers falls short during matching, then instead of being marked as 'unfilled' an attempt is made to match it
     * to another order (if available). 
     */
    public void setGivebackUtilizedOrderMatching(boolean givebackUtilizedOrderMatching);

	/**
	 * @return Returns the skewStrategy.
	 */
	public SkewStrategy getSkewStrategy();

	/**
	 * @param skewStrategy The skewStrategy to set.
	 */
	public void setSkewStrategy(SkewStrategy skewStrategy);

    /**
     * @return Returns whether price improvement is kept.
     */
    public boolean isKeepPriceImprovement();

    /**
     * @param isKeepPriceImprovement whether price improvement is kept.
     */
    public void setKeepPriceImprovement(boolean isKeepPriceImprovement);
     
}
