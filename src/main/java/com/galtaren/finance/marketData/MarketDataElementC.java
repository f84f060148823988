package com.galtaren.finance.marketData;

import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.finance.quoteSource.QuoteSourceFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Some fields are ValueHolder indirections, so each getter unwraps the held value and each setter
 * writes through the holder.
 */
@SuppressWarnings("unchecked")
public abstract class MarketDataElementC extends NamedEntityC implements MarketDataElement 
{

    
  /**
   * Null means the value comes from the owning market data set; see getEffectiveDateTime.
   */
  private IdcDateTime effectiveDateTime;

  private ValueHolderInterface marketDataSet;

  private ValueHolderInterface classification;

  private IdcDateTime lastUpdated;
  
  private ValueHolderInterface marketDataFeedSystem;

  private String marketDataFeedId;
  
  // Transient Attributes
  private transient boolean realtime; 
  /**
   * Transient fields are not persisted and resetTransients sets them back to their defaults.
   */
  private transient  boolean stale = false;
  /**
   * A cached result of getMarketDataFeedSystemId; it is cleared only by resetTransients, so later
   * changes to the feed id or system are not seen until then.
   */
  private transient ExternalSystemId marketDataFeedSystemId;

  /**
   * MarketDataElementC constructor.
   */
  public MarketDataElementC() 
  {
	marketDataSet = new ValueHolder();
	classification = new ValueHolder();
	marketDataFeedSystem = new ValueHolder();
	marketDataFeedId = null;
    realtime = false;
  }

  /**
   * Clears the stale flag, the realtime flag and the cached feed system id.
   */
  public void resetTransients()
  {
  	super.resetTransients();
  	this.stale = false;
  	this.marketDataFeedSystemId = null;
  	realtime = false;
  }  

	/**
	 * Returns the date and time in the local time zone 
	 * associated with the current value(s) of this element.
	 * In the absence of a value set on this specific element,
	 * the value from the underlying MDS is returned.
	 */
  public IdcDateTime getEffectiveDateTime() 
  {
  	if (effectiveDateTime != null)
  	{
  		return effectiveDateTime;
  	}
  	// Throws NullPointerException when neither this element nor a market data set gives a value.
  	return this.getMarketDataSet().getEffectiveDateTime();
  }

	/**
	 * Returns the date and time in the local time zone 
	 * associated with the current value(s) of this element.
	 */
  public IdcDateTime getEffDateTime() 
  {
  	return getEffectiveDateTime();
  }

	/**
	 * Returns the date (no time portion) representing the
	 * date for which the current values of this element are considered
	 * effective.
	 */
  public IdcDate getEffectiveDate() 
  {
  	// Uses the market data set's value when none is set on this element.
  	return getEffectiveDateTime().getDate();
  }

  /**
   * Returns the date and time that this element was last updated.
   */
  public IdcDateTime getLastUpdated()
  {
  	return this.lastUpdated;
  }
  
	/**
	 * Returns the base date in effect for this element.  Base date is
	 * defined as the reference date used by this element for moneyness and
	 * time to expiration calculations.
	 */
	public IdcDate getBaseDate()
	{
		// Base dates always come from the owning set; the element keeps none of its own.
		return this.getMarketDataSet().getBaseDate();
	}

	/**
	 * Returns the current base date in effect for this element.  Base date is
	 * defined as the reference date used by this element for moneyness and
	 * time to expiration calculations.
	 */
	public IdcDate getCurrentBaseDate()
	{
		return this.getMarketDataSet().getCurrentBaseDate();
	}


	/**
	 * The classification returned from this method helps to determine if a particular element 
	 * matches a market data element mask
	 */
  public MarketDataElementClassification getClassification() 
  {
	return (MarketDataElementClassification) classification.getValue();
  }

	/**
	 * The classification returned from this method helps to determine if a particular element 
	 * matches a market data element mask
	 */
	public MarketDataElementClassification getMarketDataElementClassification()
	{
		return this.getClassification();
	}

	/**
	 * Returns a market data element mask which matches this element.  This is implemented
	 * as an abstract method because every concrete instance of this class needs an
	 * appropriate mask, and in all cases, the mask used is highly dependent on the
	 * specific attributes of that class (i.e. tenor, rate index, instrument, currency
	 * pair).
	 */
  public abstract MarketDataElementMask getMarketDataElementMask();
                  
  /**
   * The market data set methods return the market data set
   */
  public MarketDataSet getMarketDataSet() 
  {
	return (MarketDataSet) marketDataSet.getValue();
  }

  /**
   * Compares another MarketDataElement's names to see if they are the same.
   * For best performance, this method should be overridden in subclasses.
   */
  public boolean isEquivalentTo(MarketDataElement aMarketDataElement) 
  {
  	// Same as matches, so it costs as much as a full mask lookup.
  	return matches(aMarketDataElement);
  }
    
  /**
   * Compares another MarketDataElement to see if it matches this elements
   * MarketDataElementMask.
   */
  public boolean matches(MarketDataElement aMarketDataElement) 
  {
  	// Builds a fresh mask on every call through the abstract getMarketDataElementMask.
  	return this.getMarketDataElementMask().matches(aMarketDataElement);
  }

	/**
	 * This sets the instance's date and time in the local time zone 
	 * associated with the current value(s) of this element.
	 */
  public void setEffectiveDateTime(IdcDateTime aDateTime) 
  {
  	effectiveDateTime = aDateTime;
  }

	/**
	 * This sets the instance's date representing the date for
	 * which the current values of this element are considered
	 * effective.
	 */
  public void setEffectiveDate(IdcDate aDate) 
  {
  	// Keeps only the date from the calendar date; the time part comes from whatever asJdkDate
  	// gives.
  	effectiveDateTime = DateTimeFactory.newDateTime(aDate.asJdkDate());
  }
  
  /**
   * Sets the date and time this element was last updated.
   */
  public void setLastUpdated(IdcDateTime adateTime)
  {
  	this.lastUpdated = adateTime;
  }

  /**
   * This method sets the classification of the instance. The classification is used to 
   * determine if a particular instance matches a market data element mask. Typically we 
   * want to move this logic into the match mask, so we do not need to alter the object
   * everytime we change the mask. But this can be expensive. So this could be used for 
   * performance optimizations.
   */
  public void setClassification(MarketDataElementClassification aClassification) 
  {
	classification.setValue(aClassification);
  }

	/**
	 * Sets the classification which helps to determine if a particular element 
	 * matches a market data element mask
	 */
  public void setMarketDataElementClassification(MarketDataElementClassification aClassification)
  {
  	this.setClassification(aClassification);
  }
  
  /**
   * The market data set methods set the market data set
   */
  public void setMarketDataSet(MarketDataSet aMarketDataSet) 
  {
	marketDataSet.setValue(aMarketDataSet);
  }

  /**
   * Setting a MarketDataSet as owner also makes it this element's market data set, which keeps
   * getOwner consistent.
   */
  public void setOwner(Entity e)
  {
	  super.setOwner(e);
	  if (e instanceof MarketDataSet)
	  {
		  this.setMarketDataSet((MarketDataSet)e);
	  }
  }

  /**
   * The owner is always read back from the market data set, so a non-MarketDataSet owner passed to
   * setOwner is not returned here.
   */
  public Entity getOwner()
  {
  	return this.getMarketDataSet();
  }
  
	/**
	 * This flag indicates that the value of the element relates to some previous
	 * state of the data model at this point in time, but whose contents are
	 * still to be considered relatively correct for pricing/risk/etc.  However,
	 * they no longer have a priority status for formal valuation techniques.  This
	 * is important in determining priority when conflicts between two identical
	 * market data elements for the same underlying product result.
	 * 
	 * Default value is to return false.  Subclasses should override if required.
	 */
  public boolean isStale()
  {
  	return stale;
  }	


	/**
	 * This flag indicates that the value of the element relates to some previous
	 * state of the data model at this point in time, but whose contents are
	 * still to be considered relatively correct for pricing/risk/etc.  However,
	 * they no longer have a priority status for formal valuation techniques.  This
	 * is important in determining priority when conflicts between two identical
	 * market data elements for the same underlying product result.
	 * 
	 * Subclasses should override if required.
	 */
  public void setStale(boolean flag)
  {
  	stale = flag;
  }


	/**
	 * Returns the quote feed system associated with this security.
	 */
  public ExternalSystem getMarketDataFeedSystem()
  {
  	return (ExternalSystem)marketDataFeedSystem.getValue();
  }

  	/**
	 * Sets the quote feed system associated with this security.
	 */
  public void setMarketDataFeedSystem(ExternalSystem system)
  {
  	marketDataFeedSystem.setValue(system);
  }

  	/**
	 * Returns the quote feed ID associated with this rate
	 */
  public String getMarketDataFeedId()
  {
  	return marketDataFeedId;
  }
  	
  /**
   * Sets the quote feed ID associated with this rate
   */
  public void setMarketDataFeedId(String id)
  {
  	marketDataFeedId = id;
  }

	/**
	 * The result is cached on first call. The element's own feed id and system take priority over
	 * the set's; after that the quote source is used, and finally the default feed id.
	 */
	public ExternalSystemId getMarketDataFeedSystemId()
	{
		// if instance value set from cache, use it.
		if (marketDataFeedSystemId != null)
		{
			return marketDataFeedSystemId;
		}
		
		// An empty feed id is handled the same as null.
		if ((getMarketDataFeedId() != null) && (getMarketDataFeedId().length() > 0))
		{
			marketDataFeedSystemId = QuoteSourceFactory.newQuoteSourceExternalSystemId();
			marketDataFeedSystemId.setSystemId(getMarketDataFeedId());
			// Falls back to the set's feed system, which may itself be null.
			marketDataFeedSystemId.setExternalSystem(getMarketDataFeedSystem()!=null?getMarketDataFeedSystem():getMarketDataSet().getMarketDataFeedSystem());
		}
		else
		{ 
			QuoteSource qs = getQuoteSource();

			ExternalSystem ms = getMarketDataFeedSystem();
			if (ms == null)
			{
				ms = getMarketDataSet().getMarketDataFeedSystem();
			}
			if (qs != null)
			{
				if (ms != null)
				{
					// The feed system's short name picks which of the quote source's external ids
					// is used.
					marketDataFeedSystemId = qs.getExternalSystemId(ms.getShortName());
				}
				else 
				{
					marketDataFeedSystemId = qs.getDefaultExternalSystemId();
				}
			}
			else 
			{
				// With no quote source, the id is built from getDefaultMarketDataFeedId, which is
				// null unless a subclass overrides it.
				marketDataFeedSystemId = QuoteSourceFactory.newQuoteSourceExternalSystemId();
				marketDataFeedSystemId.setSystemId(getDefaultMarketDataFeedId());
				marketDataFeedSystemId.setExternalSystem(ms);
			}
		}
		
		return marketDataFeedSystemId;
	}
	
	/**
	 * Overridden by implementing classes to do some data specific processing
	 * in deriving the a feed id in the absence of data available on the element's
	 * quote source.
	 */
	protected String getDefaultMarketDataFeedId()
	{
		return null;
	}
	
	public QuoteSource getQuoteSource()
	{
		// Always null here, so the quote source branch in getMarketDataFeedSystemId is used only
		// when a subclass overrides this.
		return null;
	}
	
	public boolean isRealtime()
	{
		return realtime;
	}
	
	public void setRealtime(boolean flag)
	{
		this.realtime = flag;
	}	
	
	@Override
	public boolean isUnsupported() {
		// Compares getStatus with 'U'; any other status means supported.
		return getStatus() == UNSUPPORTED_STATUS;
	}

	@Override
	public boolean isInactive() {
		// Compares getStatus with 'I'.
		return getStatus() == INACTIVE_STATUS;
	}
}
