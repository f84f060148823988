/*
 * Keeps one shared instance in a static field. Each call to newSortedQuoteFilter creates a new
 * sorted relationship, while the product filter is created once and then reused.
 */
package com.galtaren.broker.filter;

import com.galtaren.persistence.SortedRelationship;
import com.galtaren.util.Factory;

/**
 * Factory to create Quote filter. Singleton.
 *
 */
public class QuoteFilterFactory extends Factory
{
    protected static QuoteFilterFactory current = new QuoteFilterFactory();

    private QuoteFilter productQuoteFilter;

    /**
     * Private Constructor so we are a singleton.
     */
    private QuoteFilterFactory() 
    {
    }

    /**
     * Factory method that returns the single instance.
     */
    public static QuoteFilterFactory getInstance() 
    {
        return current;
    }

    public SortedRelationship<QuoteFilter> newSortedQuoteFilter()
    {
        // A new instance is returned on every call.
        return new SortedQuoteFilterC();
    }

    public SortedRelationship<QuoteFilter> newSortedQuoteFilter(int aKey, QuoteFilter aValue)
    {
        // The given key and filter are stored in the new relationship.
        return new SortedQuoteFilterC(aKey, aValue);
    }

    public QuoteFilter getProductQuoteFilter()
    {
        // Created on the first request and returned on every later call.
        if (productQuoteFilter == null) 
        {
            productQuoteFilter = new ProductQuoteFilterC();
        }
        return productQuoteFilter;
    }
}
