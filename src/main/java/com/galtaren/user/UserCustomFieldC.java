/*
 * User-specific custom field that adds no behaviour of its own, passing key and value straight to
 * CustomFieldC.
 */
package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class UserCustomFieldC extends CustomFieldC implements CustomField {
    public UserCustomFieldC() {
    }

    public UserCustomFieldC(String aKey, Object aValue) {
        super(aKey, aValue);
    }
}
