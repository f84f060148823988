package com.galtaren.rtdata.datasource;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Default implementation of the
 * {@link com.galtaren.persistence.CustomField} for external data sources. 
 * 
 */
public class ExternalDataSourceCustomFieldC
  extends CustomFieldC
  implements CustomField
{
	/**
	 * Creates an empty external data source custom field.
	 */
	public ExternalDataSourceCustomFieldC()
	{
		super();
	}

	/**
	 * Creates a persistent custom field instance.
	 * 
	 * @param aKey A custom field key
	 * @param aValue A custom field value
	 */
	public ExternalDataSourceCustomFieldC(String aKey, Object aValue)
	{
		// The key and value are handed unchanged to CustomFieldC.
		super(aKey, aValue);
	}
}
