/*
 * Adds no state or behaviour to CustomFieldC; both constructors forward to the matching superclass
 * constructor.
 */
package com.galtaren.finance.dealing;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class DealCustomFieldC extends CustomFieldC
		implements CustomField

{
	public DealCustomFieldC()
	{
		super();
	}

	public DealCustomFieldC(String aKey, Object aValue)
	{
		super(aKey, aValue);
	}
}
