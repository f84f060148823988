package com.galtaren.finance.trade.configuration;

/**
 * Callback run once masked liquidity provider settings have been updated.
 */
public interface TradeConfigurationUpdateHandler {
	/**
	 * Do update after a configuration update occured.
	 */
	public void updatedMaskedLPConfig();

}
