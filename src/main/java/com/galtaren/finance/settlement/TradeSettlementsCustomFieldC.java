/*
 * Custom field type for trade settlement instructions, created by
 * TradeSettlementInstructionsC.newCustomField; both constructors only forward to CustomFieldC.
 */
package com.galtaren.finance.settlement;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

public class TradeSettlementsCustomFieldC extends CustomFieldC implements CustomField {

    public TradeSettlementsCustomFieldC() {
    	super();
    }

    public TradeSettlementsCustomFieldC(String aKey, Object aValue) {
    	super(aKey, aValue);
    }
}
