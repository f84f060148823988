package com.galtaren.persistence;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * Implementation of the ExternalSystemClassification interface.
 *
 */
public class ExternalSystemClassificationC extends HierarchicalClassificationC implements ExternalSystemClassification {

    /**
     * Construct an instance of ExternalSystemClassificationC.
     */
    public ExternalSystemClassificationC() {
        // Adds nothing beyond its superclass.
        super();
    }

}
