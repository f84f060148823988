/*
 * Declares the questions callers ask about price regeneration settings, answered from the entity's
 * codes and the regeneration configuration rather than from raw fields.
 * PriceRegenerationParametersFacadeC is the implementation here.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.facade.EntityFacade;

public interface PriceRegenerationParametersFacade extends EntityFacade {
    /**
     * The implementation passes this name to FacadeFactory when its class loads.
     */
    public static final String FACADE_NAME = "PRICE_REGENERATION_PARAMETERS_FACADE";

    public boolean isRegenerationWithoutReplenishment();
    
    public boolean isRegenerationWithReplenishment();

    public boolean isNoPriceRegeneration();

    public boolean isCombinedLiquidityWithNetting();
    
    public boolean isCombinedLiquidityWithoutNetting();
    
    public boolean isIndependentBidOfferLiquidity();
    
    public boolean isLowestToHighestTierRegeneration();
    
    public boolean isHighestToLowestTierRegeneration();
    
    public boolean isIndependentTierRegeneration();
    
    public boolean isPeriodicFixedAmountRegeneration();
    
    public boolean isPeriodicFixedTimeRegeneration();
    
    public long getRegenerationFrequency();
    
    /**
     * In the implementation this is getRegenerationFrequency multiplied by one million.
     */
    public long getRegenerationFrequencyInNanos();
    
    public int getPeriodicFixedTimeRegenerationFrequency();
    
    public boolean isRapidFireEnabled();

    public int getRapidFirePeriod();
    
    public boolean isAllowOnlyOneMatchPerQuote();

    public boolean isTierLevelLiquidityEnabled();
}
