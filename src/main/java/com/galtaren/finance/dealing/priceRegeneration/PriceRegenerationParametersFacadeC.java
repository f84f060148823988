/*
 * Answers regeneration questions for the PriceRegenerationParameters entity held by the facade
 * base class. Each answer compares the entity's integer codes with fixed values or combines its
 * timing fields with a frequency from the price regeneration configuration MBean. Every method
 * reads the entity again through getPriceRegenerationParameters, so results follow its current
 * values. The MBean is fetched once, when the class loads, and all instances share it.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationMBean;

public class PriceRegenerationParametersFacadeC extends EntityFacadeC implements PriceRegenerationParametersFacade {
    
    private static PriceRegenerationConfigurationMBean _configMBean;

    static {
        _configMBean = PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
        
        // Passes FACADE_NAME, the entity interface and this class to FacadeFactory inside the
        // static block, so the call happens only once this class has been initialized.
        FacadeFactory.setFacade(FACADE_NAME, PriceRegenerationParameters.class, PriceRegenerationParametersFacadeC.class);
    }

    public boolean isRegenerationWithoutReplenishment() {
        return (1 == getPriceRegenerationParameters().getType());
    }
    
    public boolean isRegenerationWithReplenishment() {
        return (2 == getPriceRegenerationParameters().getType());
    }
    
    /**
     * A type other than 0, 1 or 2 makes all three type checks false.
     */
    public boolean isNoPriceRegeneration() {
        return (0 == getPriceRegenerationParameters().getType());
    }

    public boolean isCombinedLiquidityWithNetting() {
        return (1 == getPriceRegenerationParameters().getLiquidityModel());
    }
    
    public boolean isCombinedLiquidityWithoutNetting() {
        return (0 == getPriceRegenerationParameters().getLiquidityModel());
    }
    
    public boolean isIndependentBidOfferLiquidity() {
        return (2 == getPriceRegenerationParameters().getLiquidityModel());
    }
    
    public boolean isLowestToHighestTierRegeneration() {
        return (1 == getPriceRegenerationParameters().getRegenerationModel());
    }
    
    public boolean isHighestToLowestTierRegeneration() {
        return (2 == getPriceRegenerationParameters().getRegenerationModel());
    }
    
    public boolean isIndependentTierRegeneration() {
        return (0 == getPriceRegenerationParameters().getRegenerationModel());
    }
    
    /**
     * The fixed-amount and fixed-time checks are independent, so both can be true at once;
     * getRegenerationFrequency looks only at the time check.
     */
    public boolean isPeriodicFixedAmountRegeneration() {
        return (getPriceRegenerationParameters().getAmount() > 0);
    }
    
    public boolean isPeriodicFixedTimeRegeneration() {
        return (getPriceRegenerationParameters().getInterval() > 0);
    }

    /**
     * Casts the base-class entity, so an entity of another type makes every method that reads
     * parameters throw ClassCastException.
     */
    private PriceRegenerationParameters getPriceRegenerationParameters() {
        return (PriceRegenerationParameters)getEntity();
    }

    /**
     * When an interval is set, takes the smaller of the interval and the configured frequency;
     * otherwise takes the stored frequency. It then multiplies by 1000. For example, interval 5
     * against a configured 10 gives 5000, interval 15 gives 10000, and interval 0 with frequency 3
     * gives 3000.
     */
    public long getRegenerationFrequency() {
        if (isPeriodicFixedTimeRegeneration()) {
            // Use the smaller of the interval and the configured frequency
            int configFrequency = _configMBean.getPriceRegenerationFrequency();
            int freq = (getPriceRegenerationParameters().getInterval() < configFrequency)
                     ? getPriceRegenerationParameters().getInterval()
                     : configFrequency;
            return (freq * 1000);
        } else {
            return (getPriceRegenerationParameters().getFrequency() * 1000);
        }
    }

    /**
     * Scales getRegenerationFrequency by a further million, so interval 5 against a configured 10
     * gives 5,000,000,000.
     */
    public long getRegenerationFrequencyInNanos() {
        return getRegenerationFrequency() * 1000000L;
    }

    public int getPeriodicFixedTimeRegenerationFrequency() {
        return _configMBean.getPriceRegenerationFrequency();
    }

    public boolean isRapidFireEnabled() {
        return getPriceRegenerationParameters().isRapidFireEnabled();
    }

    public int getRapidFirePeriod() {
        return getPriceRegenerationParameters().getRapidFirePeriod();
    }

    public boolean isAllowOnlyOneMatchPerQuote() {
        return getPriceRegenerationParameters().isAllowOnlyOneMatchPerQuote();
    }

    /**
     * True only when the configuration enables tier liquidity validation, the type is 1 and the
     * regeneration model is 2. The configuration flag is tested first, so the entity is not read
     * when the flag is off.
     */
    public boolean isTierLevelLiquidityEnabled() {
        return _configMBean.isTierLiquidityValidationEnabled()
                && isRegenerationWithoutReplenishment()
                && isHighestToLowestTierRegeneration();
    }
}
