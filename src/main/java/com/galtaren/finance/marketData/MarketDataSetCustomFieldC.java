/*
 * Custom field type for market data sets; both constructors only pass through to CustomFieldC,
 * adding no state or behaviour.
 */
package com.galtaren.finance.marketData;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class MarketDataSetCustomFieldC extends CustomFieldC implements CustomField {

	public MarketDataSetCustomFieldC() {
		super();
	}

	public MarketDataSetCustomFieldC(String aKey, Object aValue) {
		super(aKey, aValue);
	}
}
