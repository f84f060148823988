/*
 * Holds the price regeneration settings as plain fields filled from configuration properties,
 * whose keys are the constants of the implemented MBean interface. The getters only return the
 * cached values, so nothing is read again until loadProperties runs. Both initialize and direct
 * callers in this package can trigger that load.
 */
package com.galtaren.finance.dealing.priceRegeneration.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

public class PriceRegenerationConfiguration extends IdcMBeanC implements PriceRegenerationConfigurationMBean
{
    private int priceRegenerationFrequency;

    private String priceRegenerationLogCategory;

    private int tierLimitRoundingFactor;

    private int acceptanceToleranceFactor;

    private int priceRegenerationEventMonitoringInterval;

    private boolean priceRegenerationEventMonitoringEnabled;

    private int acceptedQuoteListSize;

    private boolean tierLiquidityValidationEnabled;

    private boolean multiTiersLiquidityValidationEnabled;

    /**
     * Protected so instances come from code in this package; the string passed up is the fully
     * qualified name of the MBean interface this class implements.
     */
    protected PriceRegenerationConfiguration()
    {
        super("com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationMBean");
    }

    /**
     * Loads the fields only after the base initialize has returned, and calling it again reloads
     * every field.
     */
    public void initialize()
    {
        super.initialize();
        loadProperties();
    }

    public int getPriceRegenerationFrequency()
    {
        return priceRegenerationFrequency;
    }

    public String getPriceRegenerationLogCategory()
    {
        return priceRegenerationLogCategory;
    }

    public int getTierLimitRoundingFactor()
    {
        return tierLimitRoundingFactor;
    }

    public int getAcceptanceToleranceFactor()
    {
        return acceptanceToleranceFactor;
    }

    public int getPriceRegenerationEventMonitoringInterval()
    {
        return priceRegenerationEventMonitoringInterval;
    }

    public boolean isPriceRegenerationEventMonitoringEnabled()
    {
        return priceRegenerationEventMonitoringEnabled;
    }

    public int getAcceptedQuoteListSize()
    {
        return acceptedQuoteListSize;
    }

    public boolean isTierLiquidityValidationEnabled()
    {
        return tierLiquidityValidationEnabled;
    }

    public boolean isMultiTiersLiquidityValidationEnabled()
    {
        return multiTiersLiquidityValidationEnabled;
    }

    /**
     * Package-private so package code can load values without going through initialize. Each call
     * overwrites all nine fields, so a repeated call picks up changed property values rather than
     * keeping a mix of old and new.
     */
    void loadProperties()
    {
        this.priceRegenerationFrequency = getIntProperty(PRICE_REGENERATION_FREQUENCY, 2);
        this.priceRegenerationLogCategory = getStringProperty(PRICE_REGENERATION_LOG_CATEGORY,
                "com.galtaren.finance.dealing.priceRegeneration");
        this.tierLimitRoundingFactor = getIntProperty(PRICE_REGENERATION_ROUNDING_FACTOR, 5);
        this.acceptanceToleranceFactor = getIntProperty(PRICE_REGENERATION_ACCEPTANCE_ROUNDING_FACTOR, 4);
        // The 120000 default is stored as given; no unit conversion happens here, so callers apply
        // whatever unit they expect.
        this.priceRegenerationEventMonitoringInterval = getIntProperty(PRICE_REGENERATION_EVENT_MONITORING_INTERVAL,
                120000);
        this.priceRegenerationEventMonitoringEnabled = getBooleanProperty(PRICE_REGENERATION_EVENT_MONITORING_ENABLED,
                true);
        this.acceptedQuoteListSize = getIntProperty(PRICE_REGENERATION_EVENT_ACCEPTED_QUOTE_LIST_SIZE, 20);
        this.tierLiquidityValidationEnabled = getBooleanProperty(PRICE_REGENERATION_TIER_LIQUIDITY_VALIDATION_ENABLED,
                true);
        // Each of the three boolean lookups passes true alongside its key, as does the monitoring
        // switch above.
        this.multiTiersLiquidityValidationEnabled = getBooleanProperty(
                PRICE_REGENERATION_MULTI_TIER_LIQUIDITY_VALIDATION_ENABLED, true);

    }

}
