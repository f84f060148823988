/*
 * Startup task that gets the ticker service for RFQ tick events and starts it only when its
 * configuration enables the tick service. It returns a status string to the caller.
 */
package com.galtaren.rfqticker.startup;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.rfqticker.RFQTickEvent;
import com.galtaren.rfqticker.config.RFQTickerConfig;
import com.galtaren.system.runtime.StartupTask;
import com.galtaren.ticker.TickerFactory;
import com.galtaren.ticker.TickerService;

import java.util.Hashtable;

public class RFQTickerStartupC implements StartupTask {

    private static final Log log = LogFactory.getLog(RFQTickerStartupC.class);

    public String startup(String aName, Hashtable h) {

        String result = "Started";

        TickerService<RFQTickEvent, RFQTickerConfig> service = TickerFactory.getInstance().getTickerService(RFQTickEvent.class);
        // When the service is disabled the result is "Not Configured". If start() throws, the
        // exception is only logged, so the result stays "Started".
        if (service.getConfiguration().isTickServiceEnabled()) {

            try {
                service.start();
                log.info("RFQ Ticker Service started successfully.");
            } catch (Exception e) {
                log.error("Unable to start RFQ Ticker Service", e);
            }
        } else {
            log.info("RFQ Ticker Service not started as it is not configured on this server.");
            result = "Not Configured";
        }
        return result;
    }
}
