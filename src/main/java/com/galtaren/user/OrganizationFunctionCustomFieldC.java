/*
 * Custom field type for organization functions; both constructors pass straight to CustomFieldC,
 * and the two-argument one supplies a name and value.
 */
package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class OrganizationFunctionCustomFieldC extends CustomFieldC implements CustomField {

    public OrganizationFunctionCustomFieldC() {
        super();
    }

    public OrganizationFunctionCustomFieldC(String name, Object aValue) {
        super(name, aValue);
    }

}
