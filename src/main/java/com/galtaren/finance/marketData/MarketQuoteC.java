package com.galtaren.finance.marketData;

import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.time.IdcDateTime;

/**
 * MarketQuote is a marker that indicates the state of fx market quotes.
 *
 */
public class MarketQuoteC implements MarketQuote {

	private IdcDateTime quoteTime;
	private boolean stale;

	/**
	 * Constructor
	 */
	public MarketQuoteC(IdcDateTime dateTime, boolean isStale) {
		quoteTime = dateTime;
		stale = isStale;
	}

	/**
	 * @see com.galtaren.finance.marketData.MarketQuote#getQuoteSource()
	 */
	public QuoteSource getQuoteSource() {
		return null;
	}

	/**
	 * @see com.galtaren.finance.marketData.MarketQuote#getQuoteTime()
	 */
	public IdcDateTime getQuoteTime() {
		return quoteTime;
	}

	/**
	 * @see com.galtaren.finance.marketData.MarketQuote#isOK()
	 */
	public boolean isOK() {
		return !isStale();
	}

	/**
	 * @see com.galtaren.finance.marketData.MarketQuote#isStale()
	 */
	public boolean isStale() {
		return stale;
	}
}
