package com.galtaren.finance.marketData;

import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

/**
 * A named item of market data that belongs to a MarketDataSet; it carries effective and update
 * times, a classification used for mask matching, and its feed source.
 */
public interface MarketDataElement extends NamedEntity
{


	/**
	 * Inactive status: returned by getStatus(), indicates that this element is 
	 * not active.
	 */
	public static final char INACTIVE_STATUS = 'I';
	
	/**
	 * Not supported status: returned by getStatus(), indicates that this element
	 * is not supported by our data feed although it is possible to create it.
	 */
	public static final char UNSUPPORTED_STATUS = 'U';
	
	/**
	 * Returns the base date for this element.  Base date is used as
	 * the reference date for moneyness and time to expiration (e.g., future settlement
	 * date or expiration date).
	 */
	public IdcDate getBaseDate();

	/**
	 * Returns the base date that is currently in effect for this element.  Base date is used as
	 * the reference date for moneyness and time to expiration (e.g., future settlement
	 * date or expiration date).
	 */
	public IdcDate getCurrentBaseDate();
	
	/**
	 * Returns the date and time in the local time zone 
	 * associated with the current value(s) of this element.
	 */
	public IdcDateTime getEffectiveDateTime();

	/**
	 * Returns the date and time in the local time zone 
	 * associated with the current value(s) of this element.
	 */
	public IdcDateTime getEffDateTime();
	
	/**
	 * Returns the date (no time portion) representing the
	 * date for which the current values of this element are considered
	 * effective.
	 */
	public IdcDate getEffectiveDate();

  /**
   * Returns the date and time that this element was last updated.
   */
  public IdcDateTime getLastUpdated();

	/**
	 * Returns this element's classification for use with MarketDataElementMask
	 * matching.
	 */
	public MarketDataElementClassification getClassification();

	/**
	 * Returns this element's classification for use with MarketDataElementMask
	 * matching.
	 */
	public MarketDataElementClassification getMarketDataElementClassification();

	/**
	 * Returns a mask which matches all Elements equivalent to this one.
	 */
	public MarketDataElementMask getMarketDataElementMask();

	/**
	 * Returns the market data set to which this element belongs.
	 */
	public MarketDataSet getMarketDataSet();

	/**
	 * Determines if the specified market data element is equivalent to this one
	 * in the sense that they have the same type and either identical
	 * names or share a common alias.
	 */
	public boolean isEquivalentTo(MarketDataElement aMarketDataElement);

	/**
	 * Determines if this is equivalent to another MarketDataElement utilitizing
	 * a MarketDataElementMask callback. Note that the match method is rather
	 * costly in terms of marketdataset lookups, so this should be used
	 * carefully.
	 */
	public boolean matches(MarketDataElement aMarketDataElement);

	/**
	 * Sets the date and time in the local time zone 
	 * associated with the current value(s) of this element.
	 */
	public void setEffectiveDateTime(IdcDateTime aDateTime);

	/**
	 * Sets the date representing the date upon which the current values for
	 * this element are considered effective.
	 */
	public void setEffectiveDate(IdcDate aDate);
	
	/**
	 * Sets the date and time this this element was last updated
	 */
	public void setLastUpdated(IdcDateTime adateTime);

	/**
	 * Sets this element's classification for use with MarketDataElementMask
	 * matching.
	 */
	public void setClassification(MarketDataElementClassification aClassification);

	/**
	 * Alias of setClassification; both set the same classification.
	 */
	public void setMarketDataElementClassification(MarketDataElementClassification aClassification);

	/**
	 * Sets the market data set to which this element belongs.
	 */
	public void setMarketDataSet(MarketDataSet aMarketDataSet);
	
	
	/**
	 * This flag indicates that the value of the element relates to some previous
	 * state of the data model at this point in time, but whose contents are
	 * still to be considered relatively correct for pricing/risk/etc.  However,
	 * they no longer have a priority status for formal valuation techniques.  This
	 * is important in determining priority when conflicts between two identical
	 * market data elements for the same underlying product result.
	 */
	public boolean isStale();


	/**
	 * This flag indicates that the value of the element relates to some previous
	 * state of the data model at this point in time, but whose contents are
	 * still to be considered relatively correct for pricing/risk/etc.  However,
	 * they no longer have a priority status for formal valuation techniques.  This
	 * is important in determining priority when conflicts between two identical
	 * market data elements for the same underlying product result.
	 */

	public void setStale(boolean flag);

	/**
	 * Returns the Marketdata feed external system with which this element is associated.
	 * @return
	 */
	public ExternalSystem getMarketDataFeedSystem();

	/**
	 * Sets the Market Data Feed external system with which this element is associated.
	 * @param system - ExternalSystem
	 */
	public void setMarketDataFeedSystem(ExternalSystem system);


	/**
	 * Returns the Marketdata feed id with which this element is associated.
	 * @return
	 */
	public String getMarketDataFeedId();

	/**
	 * Sets the Market Data Feed id with which this element is associated.
	 * @param id - feed id
	 */
	public void setMarketDataFeedId(String id);
	
	/**
	 * Returns the market data feed external system id with which this element's
	 * data is associated.  This can be constructed from either the feed id and system 
	 * explicitly associated with this element.  In the absence of either on the element
	 * itself, the values on the owning market dataset are used as a default.  Finally,
	 * if neither is available, a system id constructed from the value returned by
	 * getQuoteSource will be returned.
	 */
	public ExternalSystemId getMarketDataFeedSystemId();
		

	/**
	 * Returns the quote source associated with this element.  While this method
	 * can be used to determine the source associated with report feeds and other
	 * data for this element, its prime function is to provide a source of values
	 * associated with this element for display purposes in 2 way triangulation of
	 * data in a GUI application.
	 */
	public QuoteSource getQuoteSource();

	/**
	 * Indicates whether the data associated with this element is/can be delivered
	 * in real time.
	 */
	public boolean isRealtime();

	/**
	 * Sets whether the data associated with this realtime is/can be delivered
	 * in real time.
	 */
	public void setRealtime(boolean flag);

	/**
	 * Indicates whether this is an instrument/tenor combination that is inherently
	 * unsupported by the current data feed (and thus will never be populated.)
	 */
	public boolean isUnsupported();	

	/**
	 * Indicates whether this is an element is set up but inactive.  (i.e. will not 
	 * be populated or updated until it is reactivated at some future point
	 * in time.)
	 */
	public boolean isInactive();	


}
