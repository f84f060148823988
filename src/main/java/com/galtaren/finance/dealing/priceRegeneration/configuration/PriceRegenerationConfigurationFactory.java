package com.galtaren.finance.dealing.priceRegeneration.configuration;

import com.galtaren.util.Factory;

/**
 * Factory for the price regeneration configuration. Calls go through the static "current" instance
 * so that a subclass can replace how the MBean is built.
 */
public class PriceRegenerationConfigurationFactory extends Factory
{

    protected static PriceRegenerationConfigurationFactory current = new PriceRegenerationConfigurationFactory();

    protected PriceRegenerationConfigurationMBean priceRegenerationConfigMBean = null;

    /**
     * Constructs a new <code>PriceRegenerationConfigurationFactory</code> object.
     */
    protected PriceRegenerationConfigurationFactory()
    {
    }

    /**
     * Non-static method that actually creates the Price Regeneration Configuration MBean.
     * 
     * @return PriceRegenerationConfigurationMBean
     */
    protected PriceRegenerationConfigurationMBean _newPriceRegenerationConfigurationMBean()
    {
        // Properties are loaded directly here; initialize() is not called on this path.
        PriceRegenerationConfiguration config = new PriceRegenerationConfiguration();
        config.loadProperties();
        return config;
    }

    /**
     * Creates and returns a new instance of the Price Regeneration Configuration MBean.
     * 
     * @return PriceRegenerationConfigurationMBean
     */
    protected static PriceRegenerationConfigurationMBean newPriceRegenerationConfigurationMBean()
    {
        return current._newPriceRegenerationConfigurationMBean();
    }

    /**
     * Returns the singleton instance of the Price Regeneration Configuration using the newPriceRegenerationConfigurationMBean() method.
     * 
     * @return PriceRegenerationConfigurationMBean
     */
    protected PriceRegenerationConfigurationMBean _getPriceRegenerationConfigurationMBean()
    {
        // Lazy creation with no synchronization. Two threads that call this concurrently at first
        // use could each build a separate instance.
        if (priceRegenerationConfigMBean == null)
        {
            priceRegenerationConfigMBean = newPriceRegenerationConfigurationMBean();
        }
        return priceRegenerationConfigMBean;
    }

    /**
     * Returns the singleton instance of the Price Regeneration Configuration using the newPriceRegenerationConfigurationMBean() method.
     * 
     * @return PriceRegenerationConfigurationMBean
     */
    public static PriceRegenerationConfigurationMBean getPriceRegenerationConfigurationMBean()
    {
        return current._getPriceRegenerationConfigurationMBean();
    }
}
