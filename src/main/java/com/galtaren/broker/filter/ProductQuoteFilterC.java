/*
 * Removes in place each quote whose currency pair does not match the product's pair under
 * CurrencyPair.isMatch. Each dropped quote is logged under this filter's name, and the same
 * collection is returned.
 */
package com.galtaren.broker.filter;

import com.galtaren.broker.log.BrokerLoggerC;
import com.galtaren.broker.model.Product;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;

import java.util.Collection;
import java.util.Iterator;

/**
 * This quote-filter removes quotes whose currency pair does not match the
 * currency pair of the requested product.
 * 
 */
public class ProductQuoteFilterC extends QuoteFilterC implements QuoteFilter 
{
    public final static String name = "ProductQuoteFilter";

	public Collection<Quote> filter(Collection<Quote> all, Product product) 
    {
		Quote quote;
    	for(Iterator<Quote> iter=all.iterator();iter.hasNext();)
    	{
    		quote= iter.next();
    		if(!isValid(quote, product))
    		{
    		    // The quote is logged before it is removed.
    		    BrokerLoggerC.appendFilterLog(quote, ProductQuoteFilterC.name);
    			// Removing through the iterator keeps the loop valid. The collection must support
    			// Iterator.remove.
    			iter.remove();
    		}
    	}
    	return all;
    }
    
	private boolean isValid(Quote quote, Product product) 
	{
	    CurrencyPair currencyPair = product.getCurrencyPair();
		return currencyPair.isMatch(quote.getCurrencyPair());
	}
}
