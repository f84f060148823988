package com.galtaren.businessCenter;

import com.galtaren.classification.ClassificationC;

/**
 * Concrete class to represent a Classification for BusinessCenter.
 */
public class BusinessCenterClassificationC extends ClassificationC implements BusinessCenterClassification {

    /**
     * Default constructor.
     *  
     */
    public BusinessCenterClassificationC() {
        // Adds no state; all behaviour comes from ClassificationC.
        super();
    }

}
