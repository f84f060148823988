package com.galtaren.finance.trade.calculator.download.configuration;

import com.galtaren.util.Factory;

/**
 * Retrieves the Mbean storing configuration options for downloads of messages.
 *  
 */
public class MessageDownloadFactory extends Factory
{
	/** The factory instance */
	protected static MessageDownloadFactory current = new MessageDownloadFactory();
	
	protected MessageDownloadMBean downloadMBean = null;
	
	/**
	 * Gets the MessageDownloadMBean object, creating it on first use.
	 * 
	 * @return MessageDownloadMBean
	 */
	protected MessageDownloadMBean _getMessageDownloadMBean()
	{
		// The check is repeated inside the lock so only one MBean is created when callers race.
		// Because the field is not volatile, other threads are not guaranteed to see a fully built
		// instance.
		if (downloadMBean == null)
			synchronized (this)
			{
				if (downloadMBean == null)
					downloadMBean = new MessageDownloadMBeanC();
			}

		return downloadMBean;
	}

	/**
	 * Gets the Message Download MBean object.
	 */
	public static MessageDownloadMBean getMessageDownloadMBean()
	{
		return current._getMessageDownloadMBean();
	}
	
}
