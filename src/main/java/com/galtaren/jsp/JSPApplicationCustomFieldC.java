package com.galtaren.jsp;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Provides a CustomField implementation that stores custom field data against JSPApplication
 * 
 */
public class JSPApplicationCustomFieldC extends CustomFieldC implements CustomField 
{
    
	/**
	 * Constructor for JSPApplicationCustomFieldC
	 * 
	 */
	public JSPApplicationCustomFieldC()
	{
		// The no-argument constructor is kept alongside the key and value one.
		super();
	}

	/**
	 * Constructor for JSPApplicationCustomFieldC
	 */
	public JSPApplicationCustomFieldC(String aKey, Object aValue)
	{
		super(aKey, aValue);
	}
}
