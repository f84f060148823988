/*
 * Gives counterparties their own custom field type; the two-argument constructor passes key and
 * value to the superclass.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class CounterpartyCustomFieldC extends CustomFieldC implements CustomField
{

    public CounterpartyCustomFieldC()
    {
    }

    public CounterpartyCustomFieldC(String aKey, Object aValue)
    {
        super(aKey, aValue);
    }
}
