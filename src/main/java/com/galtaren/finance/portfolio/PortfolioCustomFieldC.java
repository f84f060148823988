package com.galtaren.finance.portfolio;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Portfolio specific implementation of a CustomField.  A CustomField stores a name & value pair.
 * (ex: "ProductCode", Double.valueOf(".05"))
 *
 */
public class PortfolioCustomFieldC extends CustomFieldC implements CustomField {

    /**
     * Default constructor for dynamic reflection based instantiation.
     */
    public PortfolioCustomFieldC() {
        // A no-argument constructor is needed so the class can be instantiated by reflection.
        super();
    }

    /**
     * Primary constructor.
     *
     * @param aKey The name of the custom field.
     * @param aValue The value stored by this custom field.
     */
    public PortfolioCustomFieldC(String aKey, Object aValue) {
        // The key and value are passed straight to CustomFieldC.
        super(aKey, aValue);
    }
}
