/*
 * Custom field type for business centers, created through BusinessCenterFactory; both constructors
 * only pass their arguments to CustomFieldC.
 */
package com.galtaren.businessCenter;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * A CustomFieldC class.
 *
 */
public class BusinessCenterCustomFieldC extends CustomFieldC implements CustomField {

	/**
	 * Default Constructor.
	 */
	public BusinessCenterCustomFieldC() {
		super();
	}

	/**
	 * Constructor.
	 */
	public BusinessCenterCustomFieldC(String aKey, Object aValue) {
		super(aKey, aValue);
	}
}
