package com.galtaren.finance.marketData;

import com.galtaren.exception.IdcObjectNotFoundException;

/** 
 * An IdcObjectNotFoundException indicating that a market data element or set
 * is missing.
 *
 */
public class MarketDataSetNotFoundException extends IdcObjectNotFoundException {

	/**
	 * @see com.galtaren.exception.IdcObjectNotFoundException
	 */
	public MarketDataSetNotFoundException() {
		super();
		// Without a specific element or set, a fixed text fills the message parameter.
		setMessageParameter("No associated market data element or set");
	}

	/**
	 * @see com.galtaren.exception.IdcObjectNotFoundException
	 */
	public MarketDataSetNotFoundException(MarketDataElement aMarketDataElement) {
		super();
		// The offending element or set becomes the message parameter in the constructors below.
		setMessageParameter(aMarketDataElement);
	}

	/**
	 * @see com.galtaren.exception.IdcObjectNotFoundException
	 */
	public MarketDataSetNotFoundException(MarketDataSet aMarketDataSet) {
		super();
		setMessageParameter(aMarketDataSet);
	}	
}
