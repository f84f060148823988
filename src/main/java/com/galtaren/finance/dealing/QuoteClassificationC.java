/*
 * Declares a quote classification type that inherits all its state and behavior from the
 * hierarchical classification base class.
 */
package com.galtaren.finance.dealing;

import com.galtaren.classification.HierarchicalClassificationC;

public class QuoteClassificationC extends HierarchicalClassificationC implements QuoteClassification
{
    //Constructors

    /**
     * Default Constructor
     */
    public QuoteClassificationC()
    {
        super();
    }


}
