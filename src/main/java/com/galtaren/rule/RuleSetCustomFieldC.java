/*
 * Custom field for rule sets; the key/value constructor passes both to CustomFieldC, while the
 * empty one leaves them unset.
 */
package com.galtaren.rule;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class RuleSetCustomFieldC extends CustomFieldC
    implements CustomField {

    public RuleSetCustomFieldC() {}

    public RuleSetCustomFieldC(String aKey, Object aValue) {
        super(aKey, aValue);
    }

}
