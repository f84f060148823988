package com.galtaren.finance.index;

import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.persistence.NamedEntity;

/**
 * A financial index .
 */
public interface Index extends NamedEntity, Priceable {

	/**
	 * Get the quote source.
	 * @return the quote source.
	 */
	public QuoteSource getQuoteSource();

	/**
	 * Set the quote source.
	 * @param newQuoteSource the quote source.
	 */
	public void setQuoteSource(QuoteSource newQuoteSource);
}
