/*
 * Custom field type for organizations; both constructors pass straight to CustomFieldC, and the
 * two-argument one supplies the key and value.
 */
package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class OrganizationCustomFieldC extends CustomFieldC implements CustomField {

    public OrganizationCustomFieldC() {
        super();
    }

    public OrganizationCustomFieldC(String aKey, Object aValue) {
        super(aKey, aValue);
    }

}
