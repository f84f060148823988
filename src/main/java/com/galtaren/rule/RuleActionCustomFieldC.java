/*
 * Custom field type for rule actions; both constructors defer to CustomFieldC, the keyed one
 * passing key and value through.
 */
package com.galtaren.rule;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class RuleActionCustomFieldC extends CustomFieldC implements CustomField
{
  public RuleActionCustomFieldC()
  {
    super();
  }

  public RuleActionCustomFieldC(String aKey, Object aValue)
  {
    super(aKey,aValue);
  }
}
