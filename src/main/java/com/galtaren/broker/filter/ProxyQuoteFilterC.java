package com.galtaren.broker.filter;

import com.galtaren.broker.model.Product;
import com.galtaren.broker.util.ProxyCalculatorC;
import com.galtaren.finance.dealing.Quote;

import java.util.Collection;

/**
 * The ProxyQuoteFilterC acts as a decorator for a quote filter, delegating
 * filtering to its current target.
 * 
 */
public class ProxyQuoteFilterC extends ProxyCalculatorC<QuoteFilter> implements QuoteFilter
{
	/**
	 * Every call is passed to the current target, so replacing the target changes the filter for
	 * all holders of this proxy.
	 */
	public Collection<Quote> filter(Collection<Quote> all, Product product) 
	{
		return getTarget().filter(all, product);		
	}
}
