/*
 * Declares the parameter object for a price provision rule: the limit and base currencies, the
 * liquidity provider, spread tiers and text bid and offer limits. It also covers the base spread
 * and base limit flags, the override-limit-type flag, spread improvement and give-back settings,
 * and a pre-trade flag.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.Currency;

import java.util.Collection;

/**
 * Parameter Object for the PriceProvisionRule
 *
 */
public interface PriceProvisionRuleParameters {
  
    public Currency getBidLimitCcy();
    
    public void setBidLimitCcy(Currency bidLimitCurrency);
    
    public Currency getOfferLimitCcy();
    
    public void setOfferLimitCcy(Currency offerLimitCurrency);
    
    public Currency getBaseCcy();
    
    public void setBaseCcy(Currency baseCurrency);
    
    public String getLiquidityProvider();
    
    public void setLiquidityProvider(String lp);
    
    public Collection<SpreadTier> getSpreadTiers();
    
    public void setSpreadTiers(Collection<SpreadTier> spreadTiers);
    
    public String getBidLimit();
    
    public void setBidLimit(String bidLimit);
    
    public String getOfferLimit();
    
    public void setOfferLimit(String offerLimit);
    
    public boolean isBaseSpread();
    
    public void setBaseSpread(boolean baseSpread);
    
    public boolean isBaseLimit();
    
    public void setBaseLimit(boolean baseLimit);
    
    /**
     * Takes a reference amount to resolve a limit against. In PriceProvisionRuleParametersC a
     * percentage limit is applied to it and an absolute limit ignores it.
     */
    public double getDoubleBidLimit(double bidLimit);
    
    public double getDoubleOfferLimit(double offerLimit);
    
    public void setOverrideLimitType(boolean override);
    
    public boolean isOverrideLimitType();
    
    public boolean isAllowSpreadImprovement();
    
    public void setAllowSpreadImprovement(boolean pAllowSpreadImprovement);
    
    public double getGiveBackPercent();
    
    public void setGiveBackPercent(double pGiveBackPercent);
    
    /**
     * In PriceProvisionRuleParametersC, isBaseSpread returns true whenever this flag is false.
     */
    public void setPreTrade(boolean value);
    
    public boolean isPreTrade();

}
