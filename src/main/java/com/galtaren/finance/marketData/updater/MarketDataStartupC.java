/*
 * Startup task that wires market data updaters to feeds. For each feed named by a configuration
 * property with the ToBeUpdatedMDS prefix, it resolves the feed's JMS topic and reads a
 * comma-separated list of market data set short names. For each real-time set not already
 * registered, it registers one updater with MarketDataUpdateMgrC, then adds the change observers
 * whose class names are configured for that set. Each outcome is appended as a line to a text
 * report, which startup and setupUpdatersForFeed return instead of throwing.
 * setupMarketDataUpdater sets up a single feed outside startup.
 */
package com.galtaren.finance.marketData.updater;

import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jms.Destination;
import javax.jms.Topic;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * Startup task that sets up the market data updaters for the configured market data feeds.
 */
public class MarketDataStartupC implements StartupTask
{
	/**
	 * A configuration key is this prefix followed by the feed name; for example, the prefix plus
	 * FXFeed names feed FXFeed.
	 */
	private final String	MARKETDATA_TOBEUPDATEDMDS_PREFIX	= "IDC.MarketData.ToBeUpdatedMDS.";

	private final String	LINEFEED = "\n";
	
	
	/**
	 * Returns the report for one feed. A feed whose name does not resolve to a JMS topic gets only
	 * an error line and no updaters.
	 */
	public String setupUpdatersForFeed(String feedName)
	{
		StringBuilder retValue = new StringBuilder(1024);
		retValue.append(this.LINEFEED);
		
		MarketDataUpdater updater = null;
		// The topic name, not the feed name, is the key MarketDataUpdateMgrC uses to group
		// updaters.
		String jmsDest = getJMSTopicDestName(feedName);
		if (null == jmsDest)
		{
			// no topic for the feed
			retValue.append("Cannot find JMS topic for the market data feed - ");
			retValue.append(feedName);
			retValue.append(this.LINEFEED);
			return retValue.toString();
		}

		retValue.append("Setting up updaters for the market data feed - ");
		retValue.append(feedName);
		retValue.append(this.LINEFEED);
		String allMDS = FinanceConfigurationFactory.getFinanceMBean().getToBeUpdatedMDS(MARKETDATA_TOBEUPDATEDMDS_PREFIX + feedName);
		

		// StringTokenizer skips empty tokens, so "A,,B" yields A and B.
		StringTokenizer tokenizer = new StringTokenizer(allMDS, ",");
		while (tokenizer.hasMoreTokens())
		{
			String mdsName = tokenizer.nextToken();
			if ((null == mdsName) || (mdsName.length() == 0))
			{
				continue;
			}

			// This check by topic and set name keeps a repeated setup call for the same feed from
			// registering a second updater.
			if (MarketDataUpdateMgrC.getInstance().hasUpdater(jmsDest, mdsName))
			{
				retValue.append("    Updater is already setup for market data set ");
				retValue.append(mdsName);
				retValue.append(this.LINEFEED);
				continue;
			}
			MarketDataSet mktDataSet = getMarketDataSet(mdsName);
			if (null == mktDataSet)
			{
				// market data set is not found
				retValue.append("    Cannot find market data set object with the short name - ");
				retValue.append(mdsName);
				retValue.append(this.LINEFEED);
				continue;
			}
			if (!mktDataSet.isRealtime())
			{
				// only real time market data sets get an updater
				retValue.append("    ");
				retValue.append(mdsName);
				retValue.append(" is not a real time market data set object.");
				retValue.append(this.LINEFEED);
				continue;
			}
			// A new updater is built for each set. Its set is assigned before registration, so it
			// is fully configured, including the FX copy-spot flag, once the manager holds it.
			updater = MarketDataUpdaterFactory.getMarketDataUpdater(feedName);
			updater.setMarketDataSet(mktDataSet);
			MarketDataUpdateMgrC.getInstance().setupUpdater(jmsDest, updater);
			retValue.append("    Set up market data updater for - ");
			retValue.append(mdsName);
			retValue.append(this.LINEFEED);
			// Observers are attached only to updaters created in this call.
			setupObserver(retValue, mdsName, updater);
		}
		retValue.append(this.LINEFEED);
		return retValue.toString();
	}
	
	/**
	 * Finds out all the change observer classes specified for the given market data set short name,
	 * instantiate those classes and register as the observer for the market data updater
	 * @param mdsName
	 */
	private void setupObserver(StringBuilder retValue, String mdsName, MarketDataUpdater updater)
	{
		// A null property means the set has no observers. Otherwise the value is a comma-separated
		// list of fully qualified class names.
		String observerClassNames = FinanceConfigurationFactory.getFinanceMBean().getMDSObserverClassNames(mdsName);
		if (null == observerClassNames)
		{
			return;
		}
		StringTokenizer tokenizer = new StringTokenizer(observerClassNames, ",");
		while (tokenizer.hasMoreTokens())
		{
			String clazzName = tokenizer.nextToken();
			Class clazz = null;
			Object o = null;
			try
			{
				clazz = Class.forName(clazzName);
				// newInstance needs an accessible no-argument constructor. Each of the three
				// failures below appends a line and moves on to the next name.
				o = clazz.newInstance();
			}
			catch (ClassNotFoundException cnfe)
			{
				retValue.append("        Cannot find MDS change observer class ");
				retValue.append(clazzName);
				retValue.append(this.LINEFEED);
				continue;
			}
			catch (InstantiationException ie)
			{
				retValue.append("        Cannot instantiate MDS change observer of type ");
				retValue.append(clazzName);
				retValue.append(this.LINEFEED);
				continue;
			}
			catch (IllegalAccessException iae)
			{
				retValue.append("        Cannot instantiate MDS change observer of type ");
				retValue.append(clazzName);
				retValue.append(this.LINEFEED);
				continue;
			}
			// An instance that does not implement the interface is discarded after a report line.
			if (o instanceof MarketDataChangeObserver)
			{
				updater.addObserver((MarketDataChangeObserver) o);
				retValue.append("        Added MarketDataChangeObserver ");
				retValue.append(clazzName);
				retValue.append(" for ");
				retValue.append(mdsName);
			}
			else
			{
				retValue.append("        ");
				retValue.append(clazzName);
				retValue.append(" should implement MarketDataChangeObserver interface to get update of MDS changes");
			}
			retValue.append(this.LINEFEED);
		}
	}
	
	/**
	 * Returns null when the set is not found and for any exception, without logging. Both cases
	 * show up in the report as "Cannot find".
	 */
	private MarketDataSet getMarketDataSet(String mdsShortName)
	{
		try
		{
			Session session = PersistenceFactory.newSession();
			ExpressionBuilder eb = new ExpressionBuilder();		
			Expression expr = eb.get("shortName").equal(mdsShortName);
			Object lookedupObject = session.readObject(MarketDataSet.class, expr);
			return (MarketDataSet) lookedupObject;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Looks up the destination by its JNDI name and returns its topic name. Returns null for a
	 * missing destination or one that is not a Topic; lookup errors are logged before null is
	 * returned.
	 */
	private String getJMSTopicDestName(String feedJNDIName)
	{
		try
		{
			Destination d = JMSManager.getInstance().getDestination(feedJNDIName);
			if ((null == d) || !(d instanceof Topic))
			{
				return null;
			}
			return ((Topic) d).getTopicName();
		}
		catch(Exception e)
		{
			LogFactory.getLog(this.getClass()).errorI18N("IFS_MARKETDATA_UPDATEMGR_SETUP_ERROR", e);
			return null;
		}
	}
	
	public static String setupMarketDataUpdater(String feedName)
	{
		MarketDataStartupC mds = new MarketDataStartupC();
		return mds.setupUpdatersForFeed(feedName);
	}

	public String startup(String aName, Hashtable args)
	{
		StringBuilder retValue = new StringBuilder(1024);
		retValue.append(this.LINEFEED);
		Properties props = FinanceConfigurationFactory.getFinanceMBean().getPropertiesWithPrefix(MARKETDATA_TOBEUPDATEDMDS_PREFIX);
		Iterator keys = props.keySet().iterator();
		while (keys.hasNext())
		{
			String keyStr = (String) keys.next();
			// The feed name is the key after the prefix, trimmed. Feeds are set up in the order
			// the Properties key set returns them.
			String feedName = keyStr.substring(MARKETDATA_TOBEUPDATEDMDS_PREFIX.length()).trim();
			String retStr = setupUpdatersForFeed(feedName);
			retValue.append(retStr);
		}
		retValue.append(this.LINEFEED);
		return retValue.toString();
	}
}
