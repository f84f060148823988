/*
 * Configuration type for the RFQ ticker, adding no members to TickerConfig.
 */
package com.galtaren.rfqticker.config;

import com.galtaren.ticker.config.TickerConfig;

public interface RFQTickerConfig extends TickerConfig {
    
}
