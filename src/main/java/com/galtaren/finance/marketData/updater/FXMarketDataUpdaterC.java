/*
 * Applies rate updates received as a JMS object message to an FX market data set. The message
 * carries a List of Maps. For each map, the currency and tenor keys become an FXMask and are
 * removed, and a Date effective time is wrapped as IdcDateTime. The matching element is then
 * found, or created and appended to the set, and the remaining entries are written onto it as bean
 * properties. When the configuration enables it for the set, a spot update is also applied to
 * every non-spot element of the same currency pair. setMarketDataSet must be called before updates
 * arrive, because it sets that flag and all later steps use getMarketDataSet().
 */
package com.galtaren.finance.marketData.updater;

import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairC;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataElementC;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMask;
import com.galtaren.finance.price.fx.FXPriceC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.StopWatchC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * FXMarketDataUpdaterC extends the MarketDataUpdaterC to get update from separate MDS and update
 * a MarketDataSet.
 * <br>
 * This class should be used for updating MDS of FXMarketDataSet type. An example XML feed is shown below:
 * <br>
 * <CODE>
 * <Feed>
 * <Update>
 * <baseCurrency>EUR</baseCurrency>
 * <variableCurrency>USD</variableCurrency>
 * <tenor>1W</tenor>
 * <bidRate>28384</bidRate>
 * <offerRate>28385</offerRate>
 *  </Update>
 *  </Feed>
 * </CODE>
 * <br>
 * <br>
 * The update will be applied to the primary MDE. PropertyUtils is used so MDE should respond to bidRate and offerRate.
 */
public class FXMarketDataUpdaterC extends MarketDataUpdaterC 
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
	 * Date time attribute in the feed
	 */
	private final static String EFFECTIVEDATETIME = "effectiveDateTime";
	
	/**
	 * True if the spot rate should be copied to the forward tenors
	 */
	private boolean copySpotRateToForwardTenorMDE		= false;
	
	/**
	 * Sets the data source used to get the market data. The data source must be a well 
	 * formed market data set object.
	 * @param mds The data source
	 */
	public void setMarketDataSet(MarketDataSet mds)
	{
		super.setMarketDataSet(mds);
		// The copy-spot flag is looked up by the set's short name each time the set changes. mds
		// must not be null, since its short name is read right after the superclass stores it.
		copySpotRateToForwardTenorMDE = FinanceConfigurationFactory.getFinanceMBean().
			updateForwardTenorSpotRates(mds.getShortName());
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.marketData.updater.MarketDataUpdaterC#updateMarketDataSet(javax.jms.ObjectMessage)
	 */
	public synchronized void updateMarketDataSet(ObjectMessage msg)
	{
		// Both watches stay null unless timing is enabled, which is why every later use is
		// null-checked.
		StopWatchC mainWatch = null;
		StopWatchC longWatch = null;
		if (LogFactory.isTimingEnabled(this.getClass()))
		{
			mainWatch = LogFactory.getStopWatch(this.getClass(), "FXMarketDataUpdater: processing rate update");
			longWatch = LogFactory.getStopWatch(this.getClass());
		}
		try
		{
			log.debug("FXMarketDataUpdater: got rate feed for update");
			// The payload must be a List of Maps. A cast failure is caught by the generic handler
			// below and abandons the remaining entries.
			List list = (List) msg.getObject();
			Iterator iter = list.iterator();
			while (iter.hasNext()) 
			{
				Map map = (Map) iter.next();
				// Working on a copy lets getFXMask remove the key fields without altering the
				// message's own maps.
				Map tmpMap = new HashMap();
				tmpMap.putAll(map);
				FXMask mask = getFXMask(tmpMap);
				// An invalid currency or a missing tenor skips only this entry, not the rest of
				// the batch.
				if (null == mask)
				{
					// An invalid currency or a missing tenor skips just this entry, not the rest
					// of the batch.
					continue;
				}
								
				Object value = tmpMap.get(EFFECTIVEDATETIME);
				if (value instanceof Date)
				{
					try
					{
						// If conversion fails, the raw Date stays in the map and is handed to
						// PropertyUtils like any other value.
						IdcDateTime dt = DateTimeFactory.newDateTime((Date) value);
						tmpMap.put(EFFECTIVEDATETIME, dt);
					}
					catch (Exception e)
					{
						log.error("FXMarketDataUpdater: Caught exception while setting the value for " + EFFECTIVEDATETIME, e);
					}
				}
				
				if (longWatch != null)
				{
					longWatch.start("FXMarketDataUpdater: updating the primary MDE");
				};
				// Lookup or creation and the property writes happen under the set's lock.
				// updateMarketDataElement locks the same object again, which is allowed because
				// Java locks are reentrant.
				synchronized(this.getMarketDataSet())
				{
					MarketDataElement mde = getMarketDataElement(tmpMap, mask);
					if (null != mde)
					{
						updateMarketDataElement(mde, tmpMap);
						notifyObservers(mde);
					}
				};
				if (longWatch != null)
				{
					longWatch.stopAndLog();
				}
				if (copySpotRateToForwardTenorMDE && mask.getTenor().isSpot())
				{
					if (longWatch != null)
					{
						longWatch.start("FXMarketDataUpdater: updating the forward tenor MDEs");
					}
					// By now tmpMap holds only the non-key fields (rates, effective time and so
					// on), so the forward elements receive the same values as the spot element.
					copySpotRatesToForwardTenorMDE(tmpMap, mask);
					if (longWatch != null)
					{
						longWatch.stopAndLog();
					}
				}
			}
		}
		catch(JMSException jmse)
		{
			  // Any exception stops the rest of the batch. mainWatch is still stopped afterwards
			  // because the handlers do not rethrow.
			  log.error("FXMarketDataUpdater: Caught JMS exception while getting/updating MDE. " + jmse);
		}
		catch(Exception e)
		{
			  log.error("FXMarketDataUpdater: Caught exception while getting/updating MDE. " + e);
		}
		if (mainWatch != null)
		{
			mainWatch.stopAndLog();
		}
	}

	/**
	 * Builds the lookup mask from the feed keys and removes each one once it is read. For example,
	 * baseCurrency EUR, variableCurrency USD and tenor 1W give the pair EUR/USD, tenor 1W, not
	 * inverted. Returns null on the first invalid currency or when the tenor is missing.
	 */
	private FXMask getFXMask(Map map)
	{
		String baseCcyStr = (String) map.get(this.BASE_CURRENCY);
		Currency baseCcy = getCurrency(baseCcyStr);
		if (null == baseCcy)
		{
			log.errorI18N("IFS_MARKETDATA_UPDATER_CCY_ERROR", new Object[] {baseCcyStr});
			return null;
		}
		else
		{
			map.remove(this.BASE_CURRENCY);
		}
		
		String varCcyStr = (String) map.get(this.VARIABLE_CURRENCY);
		Currency varCcy = getCurrency(varCcyStr);
		if (null == varCcy)
		{
			log.errorI18N("IFS_MARKETDATA_UPDATER_CCY_ERROR", new Object[] {varCcyStr});
			return null;
		}
		else
		{
			map.remove(this.VARIABLE_CURRENCY);
		}
		
		CurrencyPairC ccyPair = new CurrencyPairC();
		ccyPair.setBaseCurrency(baseCcy);
		ccyPair.setVariableCurrency(varCcy);
		
		String tenorStr = (String) map.get(this.TENOR);
		if (null == tenorStr)
		{
			log.errorI18N("IFS_MARKETDATA_UPDATER_TENOR_ERROR");
			return null;
		}
		Tenor tenor = new Tenor(tenorStr);
		map.remove(this.TENOR);

		boolean isInverted = false;
		// Inversion is always false, so the mask matches the pair in the order the feed quotes it.
		FXMask mask = FXMarketDataFactory.newFXMask(ccyPair, tenor, isInverted);
		mask.setCalculate(false);
		return mask;
	}

	/**
	 * Finds the element on the set's session instance. Returns null, and so skips the update, when
	 * no set is configured. If no element matches, it creates one and adds it to the set's
	 * elements.
	 */
	public MarketDataElement getMarketDataElement(Map map, FXMask mask) throws JMSException
	{
		MarketDataSet mds1 = getMarketDataSet();
		if (null == mds1)
		{
			return null;
		}
		
		MarketDataSet mds = mds1.getSessionInstance();
		
		MarketDataElement mde = ((FXMarketDataSet)mds).getMarketDataElement(mask);
		
		if (null == mde)
		{
			mde = createMarketDataElement(mask.getCurrencyPair(), mask.getTenor());
			// append the new MDE to the MDS
			synchronized(mds1)
			{
				Collection mdeCol = mds.getMarketDataElements();
				mdeCol.add(mde);
				// The enlarged collection is written back as a new ArrayList through the setter
				// after the in-place add.
				ArrayList tmpColl = new ArrayList(mdeCol);
				mds.setMarketDataElements(tmpColl);
			}
		}
		return mde;
	}
	
	/**
	 * Builds an element with empty bid and offer rates that share the pair and the rate
	 * convention. Rate values arrive afterwards through updateMarketDataElement. The short name
	 * joins the two currency codes, for example EUR&USD.
	 */
	private FXMarketDataElement createMarketDataElement(CurrencyPair ccyPair, Tenor tenor)
	{
		// The convention is read from the database for every new element. If the lookup fails,
		// both rates get a null convention.
		FXRateConvention rateCon = getFXRateConvention();
		FXRateC bidFXRate = new FXRateC();
		bidFXRate.setCurrencyPair(ccyPair);
		bidFXRate.setFXRateConvention(rateCon);
		FXRateC offerFXRate = new FXRateC();
		offerFXRate.setCurrencyPair(ccyPair);
		offerFXRate.setFXRateConvention(rateCon);
		FXPriceC fxPrice  = new FXPriceC();
		fxPrice.setBidFXRate(bidFXRate);
		fxPrice.setOfferFXRate(offerFXRate);
		FXMarketDataElementC fxmde = new FXMarketDataElementC();
		fxmde.setTenor(tenor);
		fxmde.setFXPrice(fxPrice);
		
		String shortName = ccyPair.getBaseCurrency().getShortName() + '&' + ccyPair.getVariableCurrency().getShortName();
		fxmde.setShortName(shortName);
		return fxmde;
	}
	
	/**
	 * A stale flag of true only marks the element stale and ignores every other entry. Otherwise
	 * each entry is set as a bean property by name; for example, bidRate 28384 goes to the bidRate
	 * property. A stale value of false is written like any other entry through the element's stale
	 * property.
	 */
	private void updateMarketDataElement(MarketDataElement mde, Map keyValues)
	{
		String key = null;
		Object value = null;
		synchronized(this.getMarketDataSet())
		{
			// A stale value that is not a Boolean throws here, and the exception reaches the
			// caller.
			Boolean staleVal = (Boolean) keyValues.get("stale");
			if ((null != staleVal) && staleVal.booleanValue())
			{
				mde.setStale(true);
			}
			else
			{
				Set entries = keyValues.entrySet();
				Iterator iter = entries.iterator();
				Map.Entry aEntry		= null;
				while(iter.hasNext())
				{
					aEntry = (Map.Entry) iter.next();
					try
					{
						key = (String)aEntry.getKey();
						value = aEntry.getValue();
						PropertyUtils.setProperty(mde, key, value);
					}
					catch (Exception e)
					{
						// Each key fails on its own and the loop goes on, so a key with no
						// matching property does not block the others.
						log.error("FXMarketDataUpdater: Caught exception while setting the value " + value + " for the property " + key, e);
					}
				}
			}
		};
	}
	
	/**
	 * Reads the FXRateConvention with the fixed short name STDQOTCNV through a new persistence
	 * session. Returns null when the read fails.
	 */
	public FXRateConvention getFXRateConvention()
	{
		FXRateConvention rateCon = null;
		try
		{
			Session session = PersistenceFactory.newSession();
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression expr = eb.get("shortName").equal("STDQOTCNV");
			Object lookedupObject = session.readObject(FXRateConvention.class, expr);
			return (FXRateConvention) lookedupObject;
		}
		catch (Exception e)
		{
			log.errorI18N("IFS_MARKETDATA_UPDATEMGR_ERROR", e);
			return null;
		}
	}
	
	private void copySpotRatesToForwardTenorMDE(Map map, FXMask mask)
	{
		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(this.getClass()))
		{
			watch = LogFactory.getStopWatch(this.getClass(), "FXMarketDataUpdater: selecting the forward tenor MDEs");
		}
		// A null tenor makes the mask match every element of the currency pair, whatever its
		// tenor.
		FXMask newMask = FXMarketDataFactory.newFXMask(mask.getCurrencyPair(), (Tenor) null, false);
		newMask.setCalculate(false);
		MarketDataSet mds = this.getMarketDataSet().getSessionInstance();
		List mdeList = ((FXMarketDataSet) mds).getMarketDataElements(newMask);
		if (null == mdeList)
		{
			// No list means no elements of this pair to copy into.
			return;		// cannot find any forward tenor MDE
		}
		if (watch != null)
		{
			watch.stopAndLog();
		};
		if (watch != null)
		{
			// The count in the timing label subtracts one for the spot element, which the loop
			// below skips.
			watch.start("FXMarketDataUpdater: updating " + (mdeList.size() - 1) + " forward tenor MDEs");
		};
		Iterator iter = mdeList.iterator();
		while(iter.hasNext())
		{
			FXMarketDataElement mde = (FXMarketDataElement) iter.next();
			if (mde.getTenor().isSpot())
			{
				// don't apply this to the spot MDE
				continue;
			}
			else
			{
				if (log.isDebugEnabled())
				{
					log.debug("FXMarketDataUpdater: Updating forward tenor MDE - " + mde.getShortName() + ' ' + mde.getTenor().getName());
				}
				// The same field map is applied to every forward element, and each updated element
				// is passed to notifyObservers in turn.
				updateMarketDataElement(mde, map);
				notifyObservers(mde);
			}
		}
		if (watch != null)
		{
			watch.stopAndLog();
		}
	}

}
