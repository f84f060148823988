package com.galtaren.finance.marketData.configuration;

import com.galtaren.util.Factory;

/**
 * Factory class for getting a reference to the MarketDataConfigurationMBean 
 * used by the server to load market data configuration.
 * 
 */

public class MarketDataConfigurationFactory extends Factory {

    /**
     * Shared instance that the static accessors delegate to; a subclass assigned here can supply a
     * different MBean through _newMarketDataConfigurationMBean.
     */
    protected static MarketDataConfigurationFactory current = new MarketDataConfigurationFactory();

    protected MarketDataConfigurationMBean marketDataConfigMBean = null;
    
    /**
     * Constrained constructor.
     */    
    protected MarketDataConfigurationFactory() {
    }
    
    /**
     * Construct a new MarketDataConfigurationMBean. Override this to specify 
     * a different MarketDataConfigurationMBean.
     * @return MarketDataConfigurationMBean
     */
    protected MarketDataConfigurationMBean _newMarketDataConfigurationMBean() {
        return new MarketDataConfiguration();
    }
    
    /**
     * Construct a new MarketDataConfigurationMBean
     * @return MarketDataConfigurationMBean
     */
    protected static MarketDataConfigurationMBean newMarketDataConfigurationMBean() {
        return current._newMarketDataConfigurationMBean();
    }
    
    /**
     * Get the current MarketDataConfigurationMBean
     * @return MarketDataConfigurationMBean
     */
    protected MarketDataConfigurationMBean _getMarketDataConfigurationMBean() {
        // Lazy creation with no locking, so two threads calling at the same time may each build an
        // MBean, and the last assignment wins.
        if (marketDataConfigMBean == null){
            marketDataConfigMBean = newMarketDataConfigurationMBean();
        }
        
        return marketDataConfigMBean;
    }
    
    /**
     * Get the current MarketDataConfigurationMBean
     * @return MarketDataConfigurationMBean
     */
    public static MarketDataConfigurationMBean getMarketDataConfigurationMBean() {
        return current._getMarketDataConfigurationMBean();
    }
}
