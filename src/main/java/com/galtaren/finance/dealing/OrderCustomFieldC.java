/*
 * Order-specific custom field that adds no state; both constructors defer to CustomFieldC.
 */
package com.galtaren.finance.dealing;

public class OrderCustomFieldC extends com.galtaren.persistence.CustomFieldC implements com.galtaren.persistence.CustomField {

    public OrderCustomFieldC() {
    }

    public OrderCustomFieldC(String aKey, Object aValue) {
        super(aKey, aValue);
    }
}
