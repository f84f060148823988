/*
 * Base for market data updaters: holds the bound market data set, a list of change observers that
 * subclasses notify through notifyObservers, and a shared currency cache filled from the database
 * on first request. Each shared collection is guarded by its own monitor.
 */
package com.galtaren.finance.marketData.updater;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

public abstract class MarketDataUpdaterC implements MarketDataUpdater
{
	private ArrayList observers;
	private MarketDataSet mktDataSet;

	protected Log log = LogFactory.getLog(getClass());

	public MarketDataUpdaterC()
	{
		observers = new ArrayList();
		mktDataSet = null;
	}

	public MarketDataSet getMarketDataSet()
	{
		return mktDataSet;
	}

	public void setMarketDataSet(MarketDataSet mds)
	{
		mktDataSet = mds;
	}

	/**
	 * Adds MarketDataChangeObservers
	 */
	public void addObserver(MarketDataChangeObserver o)
	{
		synchronized (observers)
		{
			observers.add(o);
		}
	}

	/**
	 * Removes MarketDataChangeObservers
	 */
	public void removeObserver(MarketDataChangeObserver o)
	{
		synchronized (observers)
		{
			java.util.Iterator iter = observers.iterator();
			while (iter.hasNext())
			{
				// Matches by identity, not equals, and removes only the first occurrence.
				if (iter.next() == o)
				{
					iter.remove();
					break;
				}
			}
		}
	}

	protected void notifyObservers(MarketDataElement mde)
	{
		// The lock is held while each observer runs, so add or remove from another thread waits
		// until notification ends; an observer's exception is discarded.
		synchronized (observers)
		{
			java.util.Iterator iter = observers.iterator();
			while (iter.hasNext())
			{
				MarketDataChangeObserver o = (MarketDataChangeObserver) iter.next();
				try
				{
					o.update(this, getMarketDataSet(), mde);
				} catch (Exception e)
				{}
				// Observer misbehaving, just carry on.
			}
		}
	}

	private static HashMap CURRENCIES = new HashMap();

	protected Currency getCurrency(String ccyName)
	{
		Currency result;
		synchronized (CURRENCIES)
		{
			result = (Currency) CURRENCIES.get(ccyName);
		}
		// The lookup runs outside the lock, so two threads may query the same name; a stored null
		// reads back as null, so a missing currency is re-queried each call.
		if (result == null)
		{
			result = (Currency) getIfsObject(Currency.class, "shortName", ccyName);
			synchronized (CURRENCIES)
			{
				CURRENCIES.put(ccyName, result);
			}
		}
		return result;
	}

	// Generic function for retrieving ifs objects from the database
	protected Object getIfsObject(Class ifsClass, String fieldName, String value)
	{
		try
		{
			// Each call opens a new session; returns the object whose field equals value, or null
			// when none matches or the query throws.
			Session session1 = PersistenceFactory.newSession();
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression expr = eb.get(fieldName).equal(value);
			return session1.readObject(ifsClass, expr);
		} catch (Exception e)
		{
			log.errorI18N("msgid", e);
		}

		return null;
	}
}
