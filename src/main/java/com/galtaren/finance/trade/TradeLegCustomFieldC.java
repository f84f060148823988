package com.galtaren.finance.trade;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Default implementation of a customField that can be added to TradeLegs.  There is no
 * functional difference between a default CustomField and a TradeLeg-specific CustomField.
 * This entity is simply added to give the ability to tag this custom filed as a "Trade Leg Custom Field"
 */
public class TradeLegCustomFieldC extends CustomFieldC implements CustomField {
	
	/**
	 * The no-argument constructor lets the persistence layer build instances before setting key
	 * and value.
	 */
	public TradeLegCustomFieldC () {
		super();
	}
	
	public TradeLegCustomFieldC(String aKey, Object aValue) {
		super(aKey, aValue);
	}
	
}
