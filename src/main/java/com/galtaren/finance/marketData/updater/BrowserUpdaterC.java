/*
 * Collects market data element updates reported to this observer, converts each one to a HashMap
 * and publishes them in batches from a background daemon thread as one JMS object message.
 * update() appends to the shared updateList under its lock. The sender thread moves that list into
 * its own jmsUpdateList every updateInterval ms, or sooner when update() notifies
 * sendImmediateNotificationObject once the list holds maxPendingUpdates entries. The constructor
 * reads both limits from the finance configuration and starts the thread, and update() starts a
 * new one if the current thread is not alive.
 */
package com.galtaren.finance.marketData.updater;

import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.xml.XMLConvertor;
import com.galtaren.xml.XMLConvertorFactory;

import java.util.ArrayList;
import java.util.HashMap;

import javax.jms.Destination;
import javax.jms.ObjectMessage;

/**
 * BrowserUpdaterC is type of market data update observer. It receives market
 * data update notifications and forwards them to the browser clients
 */
public class BrowserUpdaterC implements MarketDataChangeObserver
{
	/**
	 * Base currency attribute in the feed
	 */
	private final static String BASE_CURRENCY = "baseCurrency";

	/**
	 * Variable currency attribute in the feed
	 */
	private final static String VARIABLE_CURRENCY = "variableCurrency";

	/**
	 * Tenor attribute in the feed
	 */
	private final static String TENOR = "tenor";
	
	/**
	 * The logging target
	 */
	private Log log;
	
	/**
	 * List containing all the updates
	 */
	private ArrayList			updateList				= new ArrayList();
	
	/**
	 * The sender task
	 */
	private JMSSenderThread			jmsSenderThread			= null;
	
	/**
	 * Used to wake up the sender thread for an immediate send when there are at least
	 * maxPendingUpdates pending updates
	 */
	private Object				sendImmediateNotificationObject	= new Object();
	
	/**
	 * The number of pending updates at which an immediate send is forced. This is needed to
	 * protect the queue against high update rates.
	 */
	private int					maxPendingUpdates			= 5;
	
	/**
	 * Sender loop run by the enclosing instance. It reads the outer updateList and log, and keeps
	 * its own jmsUpdateList so the JMS send runs without holding the updateList lock.
	 */
	private class JMSSenderThread extends Thread
	{
		/**
		 * Milliseconds between periodic sends. The default of 500 is replaced in the constructor
		 * by the configured value.
		 */
		private int		updateInterval		= 500;
		
		/**
		 * Only this thread touches this list, so it needs no lock. If a send throws before the
		 * clear, the entries stay here and go out again with the next batch.
		 */
		private ArrayList	jmsUpdateList		= new ArrayList();
		
		JMSSenderThread()
		{
			super("Market data - browser updater - JMS sender");
			// This reads the outer log field, so the outer constructor must assign log before it
			// starts this thread.
			updateInterval = FinanceConfigurationFactory.getFinanceMBean().getBrowserUpdateInterval();
			if (log.isDebugEnabled()) 
			{
				log.debug("BrowserUpdaterC:: browser update interval is " + updateInterval + " msec");
			};
		}
		
		public void run()
		{
			log.infoI18N("IFS_MARKETDATA_BROWSERUPDATER_JMSSENDER_RUNNING");
			// Loops until the JVM exits; because the thread is a daemon, it does not keep the JVM
			// running.
			while(true)
			{
				synchronized(updateList)
				{
					if (updateList.size() > 0)
					{
						// Copying and clearing under one lock hands the entries over as a unit, so
						// update() can keep adding while the send below runs unlocked.
						jmsUpdateList.addAll(updateList);
						updateList.clear();
					}
				}
				if (jmsUpdateList.size() > 0)
				{
					updateBrowser();
				}
				synchronized(sendImmediateNotificationObject)
				{
					try
					{
						// Returns after updateInterval ms or when update() calls notify. With 500
						// ms and no forced send, an update queued just after a send is published
						// about half a second later.
						sendImmediateNotificationObject.wait(updateInterval);
					}
					catch (InterruptedException ie)
					{
						
					}
				}
			}
		}
		
		protected void updateBrowser()
		{
			try
			{
				if (log.isDebugEnabled())
				{
					log.debug("Sending market data update for " + jmsUpdateList.size() + " currency pairs");
				}
				// The whole list of HashMaps becomes the payload of a single message sent to the
				// LiveFXMDSUpdates destination through JMSManager.
				ObjectMessage objMessage = JMSManager.getInstance().createObjectMessage("LiveFXMDSUpdates");
				objMessage.setObject(jmsUpdateList);
				JMSManager.getInstance().sendMessage("LiveFXMDSUpdates", objMessage);
				// Clearing comes only after sendMessage returns, so a failed send keeps the batch.
				jmsUpdateList.clear();
				Destination dest = objMessage.getJMSDestination();
				if ((null != dest) && log.isDebugEnabled()) 
				{
					log.debug("BrowserUpdaterC:: Sent browser update message. Topic is " + dest.toString());
				};		
			}
			catch (Exception e)
			{
				// A failure is logged and the run loop carries on with its next wait.
				log.errorI18N("IFS_MARKETDATA_BROWSERUPDATER_SEND_ERROR", e);
			}
		}
		
	};
	
	public BrowserUpdaterC() 
	{
		log = LogFactory.getLog(this.getClass());
		// Replaces the default of 5 with the configured count. This must happen before the thread
		// starts so update() compares against the configured value.
		maxPendingUpdates = FinanceConfigurationFactory.getFinanceMBean().getMaxPendingUpdates();
		if (log.isDebugEnabled()) 
		{
			log.debug("BrowserUpdaterC:: max pending updates before forced send is " + maxPendingUpdates);
		};
		startJMSSenderThread();
	}
	
	/**
	 * An exception here is logged only at debug level. update() calls this again whenever it finds
	 * the thread missing or dead.
	 */
	private void startJMSSenderThread()
	{
		try
		{	
			jmsSenderThread = new JMSSenderThread();
			jmsSenderThread.setDaemon(true);
			jmsSenderThread.start();
		}
		catch (Exception e)
		{
			if (log.isDebugEnabled()) 
			{
				log.debug("BrowserUpdaterC:: Caught exception while starting the JMSSenderThread.", e);
			};
		}
	}


	public void update(MarketDataUpdater updater, MarketDataSet mds, MarketDataElement mde)
	{
		if (log.isDebugEnabled())
		{
			log.debugI18N("IFS_MARKETDATA_BROWSERUPDATER_RECEIVEDUPDATE");
		}
		try
		{
			XMLConvertor conv = XMLConvertorFactory.getXMLConvertor();
			HashMap map =  new HashMap();
			// The element is flattened into a map under the root name MarketData, and that map is
			// what goes into the JMS payload.
			conv.convertToHashMap(map, mde, "MarketData");
			synchronized(updateList)
			{
				updateList.add(map);
			}
			// For example, with maxPendingUpdates 5, the fifth queued map triggers a wake-up
			// instead of waiting out the interval.
			if (updateList.size() >= maxPendingUpdates)
			{
				if ((null != jmsSenderThread) && jmsSenderThread.isAlive())
				{
					if (log.isDebugEnabled())
					{
						log.debug("Forcing immediate sending of market data update");
					}
					synchronized(sendImmediateNotificationObject)
					{
						sendImmediateNotificationObject.notify();
					}
				}
				else
				{
					if (log.isDebugEnabled())
					{
						log.debug("Restarting market data browser updater JMS thread.");
					}
					// A dead or missing sender thread is replaced here. The queued maps stay in
					// updateList for the new thread to pick up.
					startJMSSenderThread();
				}
			}
		}
		catch (Exception e)
		{
			// Conversion or other failures drop only this element's update.
			log.errorI18N("IFS_MARKETDATA_BROWSERUPDATER_CONVERSION_ERROR", e);
		}
	}
	
	

}
