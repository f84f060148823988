/*
 * Custom field type for rules; both constructors only defer to the matching CustomFieldC
 * constructors.
 */
package com.galtaren.rule;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class RuleCustomFieldC extends CustomFieldC implements CustomField
{
	public RuleCustomFieldC()
	{
	}
	
	public RuleCustomFieldC( String key, Object value)
	{
		super( key, value);
	}

}
