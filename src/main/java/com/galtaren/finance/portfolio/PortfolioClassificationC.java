/*
 * Concrete portfolio classification type; it inherits all classification state and behavior from
 * its base class and adds none.
 */
package com.galtaren.finance.portfolio;

import com.galtaren.classification.ClassificationC;

/**
 * An implementation of PortfolioClassification.
 */
public class PortfolioClassificationC extends ClassificationC implements PortfolioClassification 
{
    /**
     * Default constructor.
     */
    public PortfolioClassificationC() {
        super();
    }    
}
