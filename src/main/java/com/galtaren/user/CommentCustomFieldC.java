/*
 * Custom field type whose two constructors pass straight through to the inherited CustomFieldC
 * constructors.
 */
package com.galtaren.user;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class CommentCustomFieldC extends CustomFieldC implements CustomField {

  public CommentCustomFieldC() {
      super();
  }

  public CommentCustomFieldC(String aKey, Object aValue) {
    super(aKey, aValue);
  }
}
