package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.dealing.skew.SkewStrategy;
import com.galtaren.persistence.DependentC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Concrete implementation of {@link CustomerPriceProvision}
 */

public class CustomerPriceProvisionC extends DependentC implements CustomerPriceProvision {

  //Variables
  private ValueHolderInterface spreadGroup = null;
  /**
   * The forward spread group uses its own lazy holder, independent of the spot spread group, so
   * setting one never changes the other.
   */
  private ValueHolderInterface forwardSpreadGroup = null;
  private boolean customerTradeLimit = false;
  private boolean increaseCustomerTradeLimit = false;
  private boolean customerSpecificSpreads = false;
  /**
   * Pre-trade spreading is on by default; a freshly built provision applies pre-trade provision
   * until it is switched off.
   */
  private boolean preTradeSpreading=true;
  /**
   * Zero means price regeneration is disabled; any other value is read as the percent of Tier 1
   * change to carry into Tier 2.
   */
  private double priceRegeneration=0;
  private double spotBidSpread = 0;
  private double spotOfferSpread=0;
  /**
   * Defaults to 1 (points); 2 means percentage. No other value is rejected by the setter.
   */
  private int spotSpreadClsf=1; // 1=POINTS 2=PERCENTAGE
  private boolean allowSpreadImprovement = false;
  /**
   * Left at the Java default of 0.0, which the interface reads as "whole improvement allowed" when
   * improvement is enabled.
   */
  private double spreadImprovementPercent;
  private boolean givebackUtilizedOrderMatching = false;
  private ValueHolderInterface skewStrategy = null;
  private boolean isKeepPriceImprovement = false;

  /**
   * Each holder is created up front so the getters return null values rather than failing before
   * anything is set.
   */
  public CustomerPriceProvisionC() {
     super();
     this.spreadGroup = new ValueHolder();
     this.forwardSpreadGroup = new ValueHolder();
     this.skewStrategy = new ValueHolder();
  }

   /**
    * Returns that spread that is to be applied on the Bid limit
    * @return spread to be applied on the Bid limit
    */
   public double getSpotBidSpread() {
       return this.spotBidSpread;
   }

   /**
    * Sets the spread that is to be applied on the Bid limit. 
    * @param newSpotBidSpread spread to be applied on the Bid limit
    * */
   public void setSpotBidSpread(double newSpotBidSpread) {
       this.spotBidSpread = newSpotBidSpread;
   }

   /**
    * Returns that spread that is to be applied on the Offer limit
    * @return spread to be applied on the Offer limit
    */
   public double getSpotOfferSpread() {
       return this.spotOfferSpread;
   }

   /**
    * Sets the spread that is to be applied on the Offer limit
    * @param newSpotOfferSpread spread to be applied on the Offer limit
    * */
   public void setSpotOfferSpread(double newSpotOfferSpread) {
       this.spotOfferSpread = newSpotOfferSpread;
   }


  /**
    * If set the trade limit can be enforced for a customer.
     * N.B if the following spread limit properties are set, a tiered limits will be retreived otherwise the defaults will be used.
    */
   public boolean isCustomerTradeLimit() {
     return customerTradeLimit;
   }

   /**
    * If set the trade limit can be enforced for a customer.
    *
    */
   public void setCustomerTradeLimit(boolean customerSpecificTradeLimit) {
    this.customerTradeLimit = customerSpecificTradeLimit;
   }


  /**
   * If set, limits can be increased to match that of liquidity providers for each tier.
   */
  public boolean isIncreaseCustomerTradeLimit() {
    return increaseCustomerTradeLimit;
  }

  /**
   * If set, limits can be increased to match that of liquidity providers for each tier.  */
  public void setIncreaseCustomerTradeLimit(boolean increaseCustomerSpecificTradeLimit) {
    this.increaseCustomerTradeLimit = increaseCustomerSpecificTradeLimit;
  }

  /**
   * If set, uses customer specific spreads.
   */
  public boolean isCustomerSpecificSpreads() {
    return customerSpecificSpreads;
  }

  /**
   * If set, uses customer specific spreads.
   */
  public void setCustomerSpecificSpreads(boolean customerSpecificSpreads) {
    this.customerSpecificSpreads = customerSpecificSpreads;
  }


	/**
	 * @return Returns the preTradeSpreading.
	 */
	public boolean isPreTradeSpreading() {
		return preTradeSpreading;
	}

	/**
	 * If PreTrade is set to false will also do Post Trade Price Provision i.e. all the new functionality. i.e. set skewStrategy Etc
	 * @param preTradeSpreading The preTradeSpreading to set.
	 */
	public void setPreTradeSpreading(boolean preTradeSpreading) {
		this.preTradeSpreading = preTradeSpreading;
	}

  /**
   * Advanced setting. 0=disabled. Indicates that the pricing engine will update the Tier 2 rates based on the Tier 1 changes.
   * The actual number indicates the percent regeneration to apply.
   * @return amount to adjust.
   */
  public double getPriceRegeneration() {
		return priceRegeneration;
  }

  /**
   * Advanced setting. Indicates that the pricing engine will update the Tier 2 rates based on the Tier 1 changes.
   * 0=disabled. A numeric value indicates the percent regeneration to apply.
   */
	public void setPriceRegeneration(double priceRegeneration) {
		this.priceRegeneration = priceRegeneration;
	}

    /**
     * Returns the SpreadGroup associated with the CustomerProvision.
     * @return the SpreadGroup object.
     */
    public SpreadGroup getSpreadGroup() {
       // The null check covers a holder field cleared after construction; an empty holder yields
       // null, not an exception.
       return spreadGroup != null ? (SpreadGroup)this.spreadGroup.getValue() : null;
    }

    /**
    * Associates a SpreadGroup with the CustomerProvision.
    */
    public void setSpreadGroup(SpreadGroup spreadGroup) {
      // Recreates the holder if it was cleared, so setting a group never fails on a null field.
      if(this.spreadGroup == null){
         this.spreadGroup = new ValueHolder();
      }
      this.spreadGroup.setValue(spreadGroup);
    }

    /**
     * Returns the forward SpreadGroup associated with the CustomerProvision.
     * @return the SpreadGroup object.
     */
    public SpreadGroup getForwardSpreadGroup() {
       return forwardSpreadGroup != null ? (SpreadGroup)this.forwardSpreadGroup.getValue() : null;
    }

    /**
    * Associates a forward SpreadGroup with the CustomerProvision.
    */
    public void setForwardSpreadGroup(SpreadGroup spreadGroup) {
      if(this.forwardSpreadGroup == null){
         this.forwardSpreadGroup = new ValueHolder();
      }
      this.forwardSpreadGroup.setValue(spreadGroup);
    }

    /**
     * Returns classification of Spot spread
     * @return Classification for spot spread(POINTS=1,PERCENTAGE=2);
     */
    public int getSpotSpreadClsf() {
        return this.spotSpreadClsf;
    }

    /**
     * Sets the classification of Spot spead
     * @param spotSpreadClsf Classification of Spot Spread
     * */
    public void setSpotSpreadClsf(int spotSpreadClsf) {
        this.spotSpreadClsf = spotSpreadClsf;
    }

    /**
     * This determines if a spread improvement is allowed for this credit provision i.e. is the customer allowed to trade 
     * against other protective orders which result in lower price for him/her. If it is only to be allowed for a certain percentage of the 
     * most protective order then the percentage will denoted by {@link #getSpreadImprovementPercent()}.
     * @return true if a spread improvement is allowed for this credit provision, i.e. is the customer allowed to trade 
     * against other protective orders which result in lower price for him/her.
     */
    public boolean isAllowSpreadImprovement() {
        return allowSpreadImprovement;
    }

    /**
     * This determines if a spread improvement is allowed for this credit provision i.e. is the customer allowed to trade 
     * against other protective orders which result in lower price for him/her. If it is only to be allowed for a certain percentage of the 
     * most protective order then the percentage will denoted by {@link #setSpreadImprovementPercent(double)}.
     * @param allowSpreadImprovement set to true if a spread improvement is allowed for this credit provision, i.e. is the customer allowed to trade 
     * against other protective orders which result in lower price for him/her.
     */
    public void setAllowSpreadImprovement(boolean allowSpreadImprovement) {
        this.allowSpreadImprovement = allowSpreadImprovement;
    }

    /**
     * Denotes the percentage of the most protective order if a spread improvement is allowed and only a certain percentage of the
     * spread improvement is allowed.
     * @return The percentage of the most protective order if a spread improvement is allowed and only a certain percentage of the
     * spread improvement is allowed. Returns 0 if all of the improvement is allowed.
     */
    public double getSpreadImprovementPercent() {
        return spreadImprovementPercent;
    }

    /**
     * Denotes the percentage of the most protective order if a spread improvement is allowed and only a certain percentage of the
     * spread improvement is allowed. Specify the value if any only if {@link #setAllowSpreadImprovement(boolean)} is set to true.
     * Values greater than 0 are interpreted as meaning that only a certain percentage of the improvement is allowed. A value of 0 sets the 
     * whole improvement as being valid. leaving this unset will mean no improvement is valid (if allowSpreadImporvoment is set to true).
     */
    public void setSpreadImprovementPercent(double spreadImprovementPercent) {
        this.spreadImprovementPercent = spreadImprovementPercent;
    }

    /**
     * If set to true then many matching aggregated orders are matched to a specific incoming order. Also if an aggregated/matched order,
     * which wasn't on showTiers falls short during matching, then instead of being marked as 'unfilled' an attempt is made to match it
     * to another order (if available). 
     */
    public boolean isGivebackUtilizedOrderMatching() {
        return givebackUtilizedOrderMatching;
    }

    /**
     * If set to true then many matching aggregated orders are matched to a specific incoming order. Also if an aggregated/matched order,
     * which wasn't on showTiers falls short during matching, then instead of being marked as 'unfilled' an attempt is made to match it
     * to another order (if available). 
     */
    public void setGivebackUtilizedOrderMatching(boolean givebackUtilizedOrderMatching) {
        this.givebackUtilizedOrderMatching = givebackUtilizedOrderMatching;
    }

	/**
	 * @return Returns the skewStrategy.
	 */
	public SkewStrategy getSkewStrategy() {
      // Same pattern as the spread groups: a missing holder or empty holder both yield null.
      return skewStrategy != null ? (SkewStrategy)this.skewStrategy.getValue() : null;
	}

	/**
	 * @param skewStrategy The skewStrategy to set.
	 */
	public void setSkewStrategy(SkewStrategy skewStrategy) {
        // Recreates the holder if it was cleared before storing the strategy.
        if(this.skewStrategy == null){
           this.skewStrategy = new ValueHolder();
        }
        this.skewStrategy.setValue(skewStrategy);
	}

    public boolean isKeepPriceImprovement() {
        return isKeepPriceImprovement;
    }

    public void setKeepPriceImprovement(boolean isKeepPriceImprovement) {
        this.isKeepPriceImprovement = isKeepPriceImprovement;
    }
}
