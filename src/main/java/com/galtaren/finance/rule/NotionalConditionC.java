package com.galtaren.finance.rule;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.finance.instrument.Payment;
import com.galtaren.finance.marketData.MarketDataElementNotFoundException;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.MagnitudeConditionC;
import com.galtaren.rule.RuleExecutionMonitor;
import com.galtaren.time.IdcDate;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Rule that compares a notional as specified by a path from the object being
 * evaluated.
 * 
 */
public class NotionalConditionC extends MagnitudeConditionC implements NotionalCondition
{

	/**
	 * Notional to compare to subject
	 */
	private AmountOfInstrument notional1;

	/**
	 * Upper bound notional. May be null.
	 */
	private AmountOfInstrument notional2 = null;
	
	/**
	 * Held in a ValueHolder, so the set is read through getValue on each access rather than stored
	 * directly.
	 */
	private ValueHolderInterface marketDataSet = new ValueHolder();
	private String marketDataSetProperty;
	/**
	 * Constructs a NotionalCondition
	 */
	public NotionalConditionC()
	{
		super();
	}

	/**
	 * @return Get the lower bound notional. May be null.
	 */
	public AmountOfInstrument getNotional1()
	{
		return notional1;
	}

	/**
	 * @param notional The lower bound notional. May be null.
     */
	public void setNotional1(AmountOfInstrument notional)
	{
		this.notional1 = notional;
	}

	/**
	 * @return Get the upper bound notional. May be null.
	 */
	public AmountOfInstrument getNotional2()
	{
		return notional2;
	}

	/**
	 * @param notional The upper bound notional. May be null.
     */
	public void setNotional2(AmountOfInstrument notional)
	{
		this.notional2 = notional;
	}

	/**
	 * @return Get the MarketDataSet on which conversions are based. May be null.
	 */
	public MarketDataSet getMarketDataSet()
	{
		return (MarketDataSet)this.marketDataSet.getValue();
	}

	/**
	 * @param mds Set the MarketDataSet to use for conversions.
     */
	public void setMarketDataSet(MarketDataSet mds)
	{
		this.marketDataSet.setValue(mds);
	}

	/**
	 * @return Get the name of the property off of which the MarketDataSet used for conversion
	 * is determined. May be null. The named property must be a reference to
	 * a MarketDataSet.
     */
	public String getMarketDataSetProperty()
	{
		return marketDataSetProperty;
	}
	
	/**
	 * @param name Set the name of the property off of which the MarketDataSet
	 * used for conversions is determined. The named property must be a 
	 * reference to a MarketDataSet. 
     */
	public void setMarketDataSetProperty(String name)
	{
		this.marketDataSetProperty = name;
	}
	
	/**
	 * Match a comparison property of the subject of the rule to the criteria.
	 * @param subject The business object subject of the rule.
	 * @return true if there is a match, false if not.
	 */
	protected boolean isPropertyMatch(Object subject)
	{
		// Get notional to compare to.
		AmountOfInstrument notional = null;
		IdcDate valueDate = null;
		Tenor tenor = null;
		// The subject may resolve to a Payment (amount plus payment date), an AmountOfInstrument,
		// or a Double with no instrument; anything else, including null, fails the match.
		Object target = getObjectProperty(subject);
		if(target instanceof Payment){
			notional = ((Payment)target).getAmountOfInstrument();
			valueDate = ((Payment)target).getPaymentDate();
		}
		else if(target instanceof AmountOfInstrument)
			notional = (AmountOfInstrument)target;
		else if(target instanceof Double)
			notional = InstrumentFactory.newAmountOfInstrument(((Double)target).doubleValue(), null);
		if(notional == null){
			log.error("NotionalCondition -- subject is null or of wrong type: "+subject);
			return false;
		}
		// Without a payment date, conversion uses the spot tenor instead of a value date.
		if(valueDate == null)
			tenor = Tenor.SPOT_TENOR;
		MarketDataSet mds = getCurrentMarketDataSet(subject);
		FXMarketDataSet fxMds = null;
		if(mds != null)
		 fxMds = FXMarketDataFactory.getFXMarketDataSet(mds);
				
		// Convert notional1 to notional currency.
		AmountOfInstrument n1 = getNotional1();
		AmountOfInstrument n2 = getNotional2();
		// A notional with no instrument (the Double case) is compared by raw amount, with no
		// conversion.
		if ((n1 != null) && (notional.getInstrument() != null))
		{
			// Identity comparison: instruments must be the same object for the bound to be used
			// unconverted.
			if (n1.getInstrument() != notional.getInstrument())
			{
				// With no market data the bound is left in its own currency and compared by raw
				// amount.
				if(fxMds != null)
				{
					// Clone before converting so we don't modify the condition's notional!					
					n1 = (AmountOfInstrument)n1.clone();
					try{
					if(valueDate == null)
						n1.setAmount(fxMds.convert(n1.getAmount(), (Currency)n1.getInstrument(),
							(Currency)notional.getInstrument(), tenor));
					else
						n1.setAmount(fxMds.convert(n1.getAmount(), (Currency)n1.getInstrument(),
						(Currency)notional.getInstrument(), valueDate));
				  }
					catch(MarketDataElementNotFoundException me){
						log.error("NotionalConditionC.isPropertyMatch.ERROR : Error while converting notional. mds : " + fxMds
								+" Notional Ccy : " + notional.getInstrument() + " converted Ccy : " + n1.getInstrument());
						// A failed conversion drops this bound; compare then fails the match
						// under AND and leaves it to notional2 under OR.
						n1 = null;
					}	
				}
			}
		}
		
		// Convert notional2 to notional currency.
		if ((n2 != null) && (notional.getInstrument() != null))
		{
			// Same rules as for notional1: identity check, raw comparison with no market data,
			// bound dropped on failure; under AND a failure fails the match, as for notional1.
			if (n2.getInstrument() != notional.getInstrument())
			{
				if(fxMds != null)
				{
					// Clone before converting so we don't modify the condition's notional!
					n2 = (AmountOfInstrument)n2.clone();
					try{
					if(valueDate == null)
						n2.setAmount(fxMds.convert(n2.getAmount(), (Currency)n2.getInstrument(),
							(Currency)notional.getInstrument(), tenor));
					else
						n2.setAmount(fxMds.convert(n2.getAmount(), (Currency)n2.getInstrument(),
						(Currency)notional.getInstrument(), valueDate));
				  }
				  catch(MarketDataElementNotFoundException me){
					  log.error("NotionalConditionC.isPropertyMatch.ERROR : Error while converting notional. mds : " + fxMds
								+" Notional Ccy : " + notional.getInstrument() + " converted Ccy : " + n2.getInstrument());
					  if (getMethod().equals("AND"))
						  return false;
					  n2 = null;
				  }	
				}
			}
		}
		
		// Compare notionals.
		return compare(new Double(notional.getAmount()), n1 != null ? new Double(n1.getAmount()) : null,
			n2 != null ? new Double(n2.getAmount()) : null);	
	}

	protected int conditionCompareTo(Object c)
	{
		return super.conditionCompareTo(c);
	}
	
	/**
	 * Resolves the market data set: the configured one, then the named property
	 * of the subject, then the current rule execution context.
	 */
	protected MarketDataSet getCurrentMarketDataSet(Object subject)
	{
		// The configured set takes priority; the subject's property and the execution context are
		// only tried when it is null.
		MarketDataSet mds = getMarketDataSet();
		
		if (mds == null &&
				getMarketDataSetProperty() != null && 
			getMarketDataSetProperty().length() > 0)
		{
			try
			{
				mds = (MarketDataSet)PropertyUtils.getProperty(subject, 
					getMarketDataSetProperty());
			}
			catch (Exception e)
			{
				// A missing or unreadable property is logged and the lookup continues to the
				// execution context.
				log.error("No market data set property " + 
					getMarketDataSetProperty(), e);
				// Hmmm, keep looking.
			}
		}

		if (mds == null)
		{
			// Try it from  the current rule execution context
			mds = (MarketDataSet)(RuleExecutionMonitor.getProperty(MARKET_DATA_SET));
		}
		return mds;
	} 
}
