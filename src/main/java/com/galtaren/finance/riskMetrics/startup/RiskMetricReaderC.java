package com.galtaren.finance.riskMetrics.startup;

import com.galtaren.finance.riskMetrics.RiskMetricsFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

/**
 * Starts the RiskMetrics reader thread.
 */
public class RiskMetricReaderC implements StartupTask {

	/**
	 * Starts reader thread.
	 * 
	 * @return " RiskMetrics reader thread started"
	 */
	public String startRiskMetricsReader() {
		// Returns only after the factory call comes back; a failure there propagates out of
		// startup.
		RiskMetricsFactory.createReaderThread();
		return " RiskMetrics reader thread started";
	}

	/* (non-Javadoc)
	 * @see StartupTask#startup(String, Hashtable)
	 */
	public String startup(String aName, Hashtable args) {
		// Name and arguments are ignored; every startup call starts another reader.
		return startRiskMetricsReader();
	}
}
