/*
 * Routes incoming JMS messages to market data updaters registered by destination name, and saves a
 * market data set looked up by short name. A single shared instance, created lazily by
 * getInstance, maps each destination string to a list of updaters. setupUpdater appends to that
 * list, and removeUpdater and hasUpdater match entries by the short name of the updater's market
 * data set. update passes each message to every updater listed for the message's destination.
 * getInstance must run before the static update, which uses the stored instance directly.
 */
package com.galtaren.finance.marketData.updater;

import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.util.ArrayList;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

public class MarketDataUpdateMgrC
{
	/**
	 * Set only by getInstance, so a message passed to update before getInstance has run throws
	 * NullPointerException.
	 */
	private static MarketDataUpdateMgrC current = null;
	/**
	 * Maps a destination's toString value to an ArrayList of MarketDataUpdater; a key is added on
	 * first setup and stays even after its list empties.
	 */
	private java.util.HashMap mktDataUpdaters;

	protected Log log = LogFactory.getLog(getClass());

	private MarketDataUpdateMgrC()
	{
		mktDataUpdaters = new java.util.HashMap();
	}

	public static MarketDataUpdateMgrC getInstance()
	{
		if (null == current)
		{
			current = new MarketDataUpdateMgrC();
		}
		return current;
	}

	public static void update(Message msg)
	{
		current._update(msg);
	}

	void _update(Message msg)
	{
		String dest = null;
		try
		{
			// If reading the destination throws, dest stays null and the lookup below finds only
			// updaters registered under a null key.
			dest = msg.getJMSDestination().toString();
		}
		catch (JMSException jmse)
		{
		}

		ArrayList updaterList = (ArrayList) mktDataUpdaters.get(dest);
		if (null != updaterList)
		{
			java.util.Iterator iter = updaterList.iterator();

			while (iter.hasNext())
			{
				// Updaters run in registration order; a failure in one, including a
				// ClassCastException when the message is not an ObjectMessage, is logged and the
				// rest still run.
				MarketDataUpdater updater = (MarketDataUpdater) iter.next();
				try
				{
					updater.updateMarketDataSet((ObjectMessage) msg);
				}
				catch (Exception e)
				{
					log.errorI18N("IFS_MARKETDATA_UPDATEMGR_ERROR", e);
				}
			}
		}
	}

	void setupUpdater(String jmsDest, MarketDataUpdater updater)
	{
		ArrayList updaterList = (ArrayList) mktDataUpdaters.get(jmsDest);
		if (null == updaterList)
		{
			updaterList = new ArrayList();
			mktDataUpdaters.put(jmsDest, updaterList);
		}

		// Duplicates are not checked, so registering the same updater twice makes it receive each
		// message twice.
		updaterList.add(updater);
	}

	void removeUpdater(String jmsDest, String mdsName)
	{
		ArrayList updaterList = (ArrayList) mktDataUpdaters.get(jmsDest);
		if (null != updaterList)
		{
			java.util.Iterator iter = updaterList.iterator();

			while (iter.hasNext())
			{
				MarketDataUpdater updater = (MarketDataUpdater) iter.next();
				// Only the first updater whose set has this short name is removed; mdsName must be
				// non-null since equals is called on it.
				if (mdsName.equals(updater.getMarketDataSet().getShortName()))
				{
					iter.remove();
					return;
				}
			}
		}
	}

	boolean hasUpdater(String jmsDest, String mdsName)
	{
		ArrayList updaterList = (ArrayList) mktDataUpdaters.get(jmsDest);
		if (null != updaterList)
		{
			java.util.Iterator iter = updaterList.iterator();

			while (iter.hasNext())
			{
				MarketDataUpdater updater = (MarketDataUpdater) iter.next();
				if (mdsName.equals(updater.getMarketDataSet().getShortName()))
				{
					return true;
				}
			}
		}
		return false;
	}

	public void saveMarketDataSet(String mdsName)
	{
		MarketDataSet mds = null;

		try
		{
			Session session1 = PersistenceFactory.newSession();
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression expr = eb.get("shortName").equal(mdsName);
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(MarketDataSet.class);
			raq.setSelectionCriteria(expr);
			raq.setCacheUsage(4);
			java.util.Vector entities = (java.util.Vector) session1.executeQuery(raq);
			// Exactly one match is saved; more than one logs an error and returns without saving;
			// none falls through to the not-found log.
			if (entities.size() == 1)
			{
				mds = (MarketDataSet) entities.elementAt(0);
			}
			else if (entities.size() > 1)
			{
				log.errorI18N("IFS_MARKETDATA_UPDATEMGR_MULTIPLE_MDS_ERROR",
						new Object[] { mdsName });
				return;
			}

			if (null != mds)
			{
				log.debug("Saving market data set object with short name " + mdsName);

				// Holding the set's monitor keeps this save from overlapping other code that
				// synchronizes on the same set.
				synchronized (mds)
				{
					mds.saveSessionInstance();
				}
			}
			else
			{
				log.errorI18N("IFS_MARKETDATA_UPDATEMGR_MDS_NOTFOUND_ERROR",
						new Object[] { mdsName });
			}
		}
		catch (Exception e)
		{
			log.errorI18N("IFS_MARKETDATA_UPDATEMGR_ERROR", e);
		}
	}
}
