package com.galtaren.finance.trade.configuration;

import com.galtaren.util.Factory;

/**
 * Factory for trade configuration objects.
 *
 */
public class TradeConfigurationFactory extends Factory
{
	/**
	 * Single shared instance; the static accessors delegate to it, so a subclass assigned here
	 * changes what they return.
	 */
	protected static TradeConfigurationFactory current	
		= new TradeConfigurationFactory();

	protected TradeDownloadServiceConfiguration tradeDownloadServiceConfigMBean;

	/**
	 * Returns the trade configuration.
	 */
	public static TradeConfigurationMBean getTradeConfigurationMBean() {
		// Returns the shared instance, not one made by createTradeConfiguration.
		return TradeConfiguration.getInstance();
	}

	/**
	 * Returns the trade download service configuration.
	 */
	protected TradeDownloadServiceConfiguration _getTradeDownloadServiceConfigurationMBean() {
		// Lazy creation is unsynchronized, so two threads calling at once may each build an
		// instance and one overwrites the other.
		if (tradeDownloadServiceConfigMBean == null) {
			tradeDownloadServiceConfigMBean = new TradeDownloadServiceConfigurationC();
		}

		return tradeDownloadServiceConfigMBean;
	}

	/**
	 * Returns the trade download service configuration.
	 */
	public static TradeDownloadServiceConfiguration getTradeDownloadServiceConfigurationMBean() {
		// Calls through the current factory so an overriding subclass can supply a different
		// implementation.
		return current._getTradeDownloadServiceConfigurationMBean();
	}

	/**
	 * Returns a new trade configuration instance.
	 */
	public static TradeConfiguration createTradeConfiguration() {
		return current._createTradeConfiguration();
	}

	/**
	 * Returns a new trade configuration instance.
	 */
	protected TradeConfiguration _createTradeConfiguration() {
		// Each call builds a fresh instance and loads its properties, unlike
		// getTradeConfigurationMBean, which returns a shared one.
		TradeConfiguration result = new TradeConfiguration();
		result.loadProperties();
		return result;
	}
}
