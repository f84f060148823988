package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.persistence.NamedEntity;

import java.util.ListIterator;

//****************************************************************************
//                             MethodologyConfigurationSet
//****************************************************************************
/**
 * Set of MethodologyConfiguration objects.
 * <p>
 */

public interface MethodologyConfigurationSet extends NamedEntity {

    /**
     * Adds the given methodology configuration to this set, provided
     * its market data set and risk factor set match those of the
     * existing configurations in this set.
     */
    boolean addMethodologyConfiguration(MethodologyConfiguration configuration);

    /**
     * Clears this set of the current methodology configuration objects.
     */
    void clearMethodologyConfigurations();

    /**
     * Returns the set-specific market data rule for the market data sets
     * associated with this scenario set.
     * @return The market data rule value, or null if no configurations in the set.
     */
    String getMarketDataDateRule();

    /**
     * Returns the set-specific market data set for the methodology configurations in this scenario set.
     * @return The market data set, or null if no configurations in the set.
     */
    MarketDataSet getMarketDataSet();

    /**
     * Gets a list iterator on the methodology configurations in this set.
     */
    ListIterator getMethodologyConfigurations();

    /**
     * Gets the set-specific risk factor set for the methodology configurations in this set.
     */
    RiskFactorSet getRiskFactorSet();

    /**
     * Returns true if this set contains enough configurations to yield results
     * for a valuation.
     */
    boolean isViable();

    /**
     * Removes the given methodology configuration from this set.
     * @param configuration A methodology configuration to be removed.
     * @return Whether it was removed or not.
     */
    boolean removeMethodologyConfiguration(MethodologyConfiguration configuration);

}
