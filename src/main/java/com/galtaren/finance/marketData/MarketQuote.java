package com.galtaren.finance.marketData;

import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.time.IdcDateTime;

/**
 * MarketQuote is a marker that indicates the state of fx market quotes.
 *
 */
public interface MarketQuote {

	/**
	 * @return the quote source
	 */
	QuoteSource getQuoteSource();
	/**
	 * @return the quote time
	 */
	IdcDateTime getQuoteTime();

	/**
	 * An mds can be not ok and stil not be stale i.e. the question ids whether
	 * the underlying marketDataSource is ok
	 * @return boolean
	 */
	boolean isOK();

	/**
	 * An mds can be not ok and stil not be stale i.e. the question ids whether
	 * the underlying marketDataSource is stale
	 * @return boolean
	 */
	boolean isStale();

}
