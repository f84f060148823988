package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.Product;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.dealing.Quote;

import java.util.Collection;

/**
 * QuoteAggregator for aggregating a single quote into a Single Tier PriceBook.
 * 
 */
public interface QuoteAggregator extends Calculator {

	/**
	 * Aggregates the quotes into a PriceBook.
	 * 
	 * @param quotes
	 * @param product 
	 * @param settingsFactory provides settings for filtering the quotes.
	 */
	PriceBook aggregate(Collection<Quote> quotes, Product product, 
	        QuoteAggregatorFactory settingsFactory);
	
	/**
	 * The abbreviated name identifies this quote aggregator in the log (for complete method tracing)
	 * uniquely, and independent of process environment.
	 * 
	 * @return the abbreviated name for this quote aggregator.
	 */
	public String getAbbreviatedName();
}
