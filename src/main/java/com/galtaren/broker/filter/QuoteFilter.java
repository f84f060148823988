package com.galtaren.broker.filter;

import com.galtaren.broker.model.Product;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.dealing.Quote;

import java.util.Collection;

/**
 * QuoteFilter is responsible for filtering a collection of quotes for a product.
 * 
 */
public interface QuoteFilter extends Calculator 
{

	/**
	 * Filter/process Quotes according to any given strategy or implementation.    
	 * @param all list of quotes to filter.
	 * @param product the product that was requested.
	 * @return List of quotes after filtering/processing.  
	 */
    public Collection<Quote> filter(Collection<Quote> all, Product product);
}
