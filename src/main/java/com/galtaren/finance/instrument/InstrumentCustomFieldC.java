package com.galtaren.finance.instrument;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Custom field attached to an {@link Instrument}.
 */
public class InstrumentCustomFieldC extends CustomFieldC implements CustomField {

	/**
	 * Construction and Initialization.
	 */ 
	public InstrumentCustomFieldC() {
		super();
	}

	/**
	 * Builds a field holding the given key and value; used by InstrumentC.newCustomField.
	 */
	public InstrumentCustomFieldC(String aKey, Object aValue) {
		super(aKey, aValue);
	}
}
