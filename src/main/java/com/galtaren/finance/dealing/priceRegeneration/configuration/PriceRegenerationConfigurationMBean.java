package com.galtaren.finance.dealing.priceRegeneration.configuration;

import com.galtaren.system.configuration.IdcMBean;

/**
 * The <code>PriceRegenerationConfigurationMBean</code> interface provides an abstraction for configuring the Price Regeneration module.
 * 
 */
public interface PriceRegenerationConfigurationMBean extends IdcMBean
{

    /**
     * Property keys read by PriceRegenerationConfiguration. The constant names do not always match
     * their key strings, so always look up a key by its string value.
     */
    public static final String PRICE_REGENERATION_FREQUENCY = "IDC.DEALING.PRICE.REGENERATION.FREQUENCY";

    public static final String PRICE_REGENERATION_LOG_CATEGORY = "IDC.DEALING.PRICE.REGENERATION.LOG.CATEGORY";

    public static final String PRICE_REGENERATION_ROUNDING_FACTOR = "IDC.DEALING.PRICE.REGENERATION.ROUNDING.FACTOR";

    /**
     * The constant name says ROUNDING, but the key string says ACCEPTANCE.TOLERANCE.
     */
    public static final String PRICE_REGENERATION_ACCEPTANCE_ROUNDING_FACTOR = "IDC.DEALING.PRICE.REGENERATION.ACCEPTANCE.TOLERANCE.FACTOR";

    public static final String PRICE_REGENERATION_EVENT_MONITORING_INTERVAL = "IDC.DEALING.PRICE.REGENERATION.EVENT.MONITORING.INTERVAL";

    public static final String PRICE_REGENERATION_EVENT_MONITORING_ENABLED = "IDC.DEALING.PRICE.REGENERATION.EVENT.MONITORING.ENABLED";

    public static final String PRICE_REGENERATION_EVENT_ACCEPTED_QUOTE_LIST_SIZE = "IDC.DEALING.PRICE.REGENERATION.EVENT.ACCEPTED.QUOTE.LIST.SIZE";

    public static final String PRICE_REGENERATION_TIER_LIQUIDITY_VALIDATION_ENABLED = "IDC.DEALING.PRICE.REGENERATION.TIER.LIQUIDITY.VALIDATION.ENABLED";

    public static final String PRICE_REGENERATION_MULTI_TIER_LIQUIDITY_VALIDATION_ENABLED = "IDC.DEALING.PRICE.REGENERATION.MULTI.TIER.LIQUIDITY.VALIDATION.ENABLED";

    /**
     * Returns the price regeneration frequency.
     * 
     * @return the price regeneration frequency.
     */
    public int getPriceRegenerationFrequency();

    /**
     * Returns the Price Regeneration specific log category.
     * 
     * @return the Price Regeneration specific log category.
     */
    public String getPriceRegenerationLogCategory();

    /**
     * Returns the Tier Limit Rounding Factor.
     * 
     * @return the Tier Limit Rounding Factor.
     */
    public int getTierLimitRoundingFactor();

    /**
     * Returns the Rounding Factor for offer rate acceptance tolerance
     * 
     * @return the Rounding Factor for offer rate acceptance
     * 
     */
    public int getAcceptanceToleranceFactor();

    /**
     * Specifies the interval at which the Price Regeneration Event should be monitored for re-generation.
     * 
     * @return Price regeneration event monitoring interval.
     */
    public int getPriceRegenerationEventMonitoringInterval();

    /**
     * Returns true if the Price Regeneration event monitoring is enabled and false otherwise.
     * 
     * @return true if event monitoring is enabled and false otherwise.
     */
    public boolean isPriceRegenerationEventMonitoringEnabled();

    /**
     * Returns the number of accepted quote entries that should be stored for a price regeneration enabled trading party.
     * 
     * @return Size of Accepted Quote List.
     */
    public int getAcceptedQuoteListSize();

    /**
     * Returns true if the Tier Liquidity Validation Processing is enabled and false otherwise.
     * 
     * @return true if Tier Liquidity Validation Processing is enabled and false otherwise.
     */
    public boolean isTierLiquidityValidationEnabled();

    /**
     * Returns true if the Multi-Tier Liquidity Validation Processing is enabled and false otherwise.
     * 
     * @return true if Multi-Tier Liquidity Validation Processing is enabled and false otherwise.
     */
    public boolean isMultiTiersLiquidityValidationEnabled();
}
