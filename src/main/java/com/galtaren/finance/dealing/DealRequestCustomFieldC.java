/*
 * Adds no state or behaviour to CustomFieldC.
 */
package com.galtaren.finance.dealing;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class DealRequestCustomFieldC extends CustomFieldC
		implements CustomField

{
	public DealRequestCustomFieldC()
	{
		super();
	}

	/**
	 * Key and value pass unchanged to the CustomFieldC constructor.
	 */
	public DealRequestCustomFieldC(String aKey, Object aValue)
	{
		super(aKey, aValue);
	}
}
