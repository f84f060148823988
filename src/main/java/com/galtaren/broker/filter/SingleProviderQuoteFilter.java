package com.galtaren.broker.filter;

/**
 * Interface for calling code to determine if a single provider
 * Quote passes this filter.
 */
public interface SingleProviderQuoteFilter<T, V> extends ProviderQuoteFilter {
    
    /**
     * A true result means the input passes and is kept; false means it is dropped.
     */
    boolean isFiltered(T input, V config);
    
    //Variant that also receives the quote filter configuration
    boolean isFiltered(T input, V config, QuoteFilterConfiguration conf);
    
}
