package com.galtaren.finance.financialEventParameters;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * This is the custom field type returned by newCustomField() for financial event parameters.
 */
public class FinancialEventParametersCustomFieldC extends CustomFieldC implements CustomField{
    /**
     * Construct base instance.
     */
    public FinancialEventParametersCustomFieldC() {
        super();
    }
    /**
     * FinancialEventParametersCustomFieldC constructor.
     * @param aKey key for custom field
     * @param aValue value for custom field
     */
    public FinancialEventParametersCustomFieldC(String aKey, Object aValue) {
        super(aKey, aValue);
    }
}
