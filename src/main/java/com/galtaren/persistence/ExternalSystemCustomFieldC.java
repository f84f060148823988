package com.galtaren.persistence;

/**
 * Implementation of the ExternalSystem CustomFieldC interface.
 *
 */
public class ExternalSystemCustomFieldC extends CustomFieldC implements CustomField {

    /**
     * Construct an instance of ExternalSystemCustomFieldC.
     */
    public ExternalSystemCustomFieldC() {
        // The no-argument constructor is needed by the factory's plain creation method.
        super();
    }
    public ExternalSystemCustomFieldC(String aKey, Object aValue){
        super(aKey, aValue);
    }    
}
