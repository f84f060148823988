/*
 * Custom field for classifications that adds nothing to CustomFieldC and only forwards its empty
 * or key/value constructor.
 */
package com.galtaren.classification;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class ClassificationCustomFieldC extends CustomFieldC
        implements CustomField {

    public ClassificationCustomFieldC() {
        super();
    }

    public ClassificationCustomFieldC(String aKey, Object aValue) {
        super(aKey, aValue);
    }
}
