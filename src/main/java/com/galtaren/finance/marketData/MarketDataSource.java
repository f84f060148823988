package com.galtaren.finance.marketData;

import com.galtaren.exception.IdcUnimplementedException;

import java.util.ListIterator;

/** 
  * A MarketDataSource is a container for fx marketDataElements.
  *
  */
public interface MarketDataSource {

	/**
	  * @return an Iterator over all existing fx marketDataElements in the 
	  *			  marketDataSource.
	  */
	public ListIterator getMarketDataElements() throws IdcUnimplementedException;

	/** 
	  * @param aMdeMask an MarketDataElementMask to supply filtering criteria.
	  * @return an Iterator over the fx marketDataElements satisfying the
	  *			  supplied mask.
	  */
	public ListIterator getMarketDataElements(MarketDataElementMask aMdeMask)
		throws IdcUnimplementedException;

	/** 
	  * @param aMdeMask an mdeMask to supply filtering criteria.
	  * @param sort if true the elements are sorted in some way
	  * @return an Iterator over the fx marketDataElements satisfying the
	  *			  supplied mask.
	  */
	public ListIterator getMarketDataElements(MarketDataElementMask aMdeMask, boolean sort)
		throws IdcUnimplementedException;

	/**
	 * Reloads the source's data; callers wrap this call and log any exception it throws.
	 */
	public void refresh() throws IdcUnimplementedException;
}
