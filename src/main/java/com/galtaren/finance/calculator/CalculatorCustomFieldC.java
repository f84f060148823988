package com.galtaren.finance.calculator;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Custom field type for calculators; CalculatorFactory creates it for CalculatorC.newCustomField.
 */
public class CalculatorCustomFieldC extends CustomFieldC implements CustomField {
    /** Construct a CalculatorCustomFieldC with null key and null value.
     */
    public CalculatorCustomFieldC() {
        super();
    }

    /** Construct a CalculatorCustomFieldC with a key and a value.
     * @param aKey key String.
     * @param aValue object.
     */
    public CalculatorCustomFieldC(String aKey, Object aValue) {
        // Key and value go to CustomFieldC unchanged.
        super(aKey, aValue);
    }
}
