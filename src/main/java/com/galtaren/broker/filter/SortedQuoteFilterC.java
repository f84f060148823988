/*
 * Pairs an int key with a QuoteFilter by building on the persistence sorted relationship type;
 * both constructors only pass their arguments on to the superclass.
 */
package com.galtaren.broker.filter;

import com.galtaren.persistence.SortedRelationship;
import com.galtaren.persistence.SortedRelationshipC;

public class SortedQuoteFilterC extends SortedRelationshipC<QuoteFilter> implements SortedRelationship<QuoteFilter> {

    /**
     * Constructor
     */
    public SortedQuoteFilterC() {
        super();
    }
    
    /**
     * Constructor
     * @param aKey
     * @param aValue
     */
    public SortedQuoteFilterC(int aKey, QuoteFilter aValue) {
        super(aKey, aValue);
    }

}
