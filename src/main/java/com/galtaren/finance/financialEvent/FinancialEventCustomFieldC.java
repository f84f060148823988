/*
 * A custom key/value field for financial events; its storage and behaviour come entirely from the
 * base custom field class.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Custom field for financial events
 */

public class FinancialEventCustomFieldC extends CustomFieldC
    implements CustomField {

    public FinancialEventCustomFieldC() {}

    public FinancialEventCustomFieldC(String aKey, Object aValue) {
        super(aKey, aValue);
    }
}
