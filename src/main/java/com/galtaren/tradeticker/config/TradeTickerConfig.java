package com.galtaren.tradeticker.config;

import com.galtaren.ticker.config.TickerConfig;

/**
 * TradeTickerService configuration interface.
 */
public interface TradeTickerConfig extends TickerConfig
{

}
