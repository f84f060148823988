/*
 * Startup task that fetches the ticker service for trade tick events and starts it only when its
 * configuration enables the tick service, returning a short status string.
 */
package com.galtaren.tradeticker.startup;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.StartupTask;
import com.galtaren.ticker.TickerFactory;
import com.galtaren.ticker.TickerService;
import com.galtaren.tradeticker.TradeTickEvent;
import com.galtaren.tradeticker.config.TradeTickerConfig;

import java.util.Hashtable;

public class TradeTickerStartupC implements StartupTask {
	/** Logger */
	private static final Log log = LogFactory.getLog(TradeTickerStartupC.class);

	/**
	 * 
	 * @see com.galtaren.system.runtime.StartupTask#startup(java.lang.String,
	 *      java.util.Hashtable)
	 */
	public String startup(String aName, Hashtable args) {
		// start the trade ticker service if it is enabled
		String result = "Started";

		TickerService<TradeTickEvent, TradeTickerConfig> service = TickerFactory.getInstance().getTickerService(TradeTickEvent.class);
		// When the service is disabled, start is never called and the task reports Not Configured.
		if (service.getConfiguration().isTickServiceEnabled()) {
			try {
				service.start();
				log.info("Trade Ticker Service started successfully.");
			} catch (Exception e) {
				// Start failures are only logged, so in this case the returned status stays
				// Started.
				log.error("Unable to start Trade Ticker Service", e);
			}
		} else {
			log.info("Trade Ticker Service not started as it is not configured on this server.");
			result = "Not Configured";
		}

		return result;
	}
}
