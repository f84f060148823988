package com.galtaren.broker.filter;

import com.galtaren.broker.aggregate.FilterConfigFactory;
import com.galtaren.finance.dealing.Quote;

import java.util.Collection;

/**
 * MultiProviderQuoteFilter is responsible for filtering a collection of quotes
 * from multiple providers against each other.
 *
 */
public interface MultiProviderQuoteFilter<T,V> extends ProviderQuoteFilter
{

	/**
     * Filter/process Quotes according to any given strategy or implementation.    
     */
    public Collection<Quote> filter(Collection<T> allQuotes, V rateFilterDefinition, FilterConfigFactory filterFactory);  
}
