package com.galtaren.finance.trade.calculator.download.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * Configurable options parameters for Message download
 * 
 *  
 */
public class MessageDownloadMBeanC  extends IdcMBeanC implements MessageDownloadMBean
{	
	
	/** Offline Deal Capture supported property value */
	private String offlineDealCapture;
	
	/**
	 * Creates an <code>MessageDownloadMBeanC</code> object.
	 */
	public MessageDownloadMBeanC()
	{
		super(MBEAN_NAME);
	}

	/**
	 * This method loads configuration settings.
	 */
	public void initialize()
	{
		super.initialize();
		
		// When the key is unset, this falls back to OFFLINE_DEAL_CAPTURE, which is "1". Until
		// initialize runs, the getter returns null.
		offlineDealCapture = getStringProperty(OFFLINE_DEAL_CAPTURE_KEY,OFFLINE_DEAL_CAPTURE);
	}

	/**
	 * Are we getting Offline Deal captured trades
	 * 
	 * @return the configured value, "1" by default
	 */
	public String getOfflineDealCapture()
	{
		return offlineDealCapture;
	}
}
