package com.galtaren.finance.trade.calculator.download.configuration;

import com.galtaren.system.configuration.IdcMBean;

/**
 * Configurable options parameters for Message download
 * 
 *  
 */
public interface MessageDownloadMBean extends IdcMBean
{	
	/** Property keys */
	public final static String OFFLINE_DEAL_CAPTURE_KEY = "trade.download.tof.message.offlineDealCapture";

	/** MBean name. */
	public final static String MBEAN_NAME = "com.galtaren.finance.trade.configuration.MessageDownloadMBean";
	
	/** Offline Deal Capture supported property value */
	public static final String OFFLINE_DEAL_CAPTURE = "1";

	/**
	 * Are we getting Offline Deal captured trades
	 * 
	 * @return the configured value, "1" by default
	 */
	public String getOfflineDealCapture();
}
