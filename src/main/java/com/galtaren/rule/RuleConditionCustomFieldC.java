/*
 * Custom field type for rule conditions; both constructors only defer to the matching CustomFieldC
 * constructors.
 */
package com.galtaren.rule;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class RuleConditionCustomFieldC extends CustomFieldC implements CustomField
{
	public RuleConditionCustomFieldC()
	{
	}
	
	public RuleConditionCustomFieldC( String key, Object value)
	{
		super( key, value);
	}

}
