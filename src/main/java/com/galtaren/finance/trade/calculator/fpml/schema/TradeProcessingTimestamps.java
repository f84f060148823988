package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML trade processing timestamps: the time the trade was confirmed.
 */
@XmlType(name = "TradeProcessingTimestamps", propOrder = {"confirmed"})
public class TradeProcessingTimestamps {

    // Kept as a String and written exactly as set.
    protected String confirmed;

    public void setConfirmed(String value) {
        this.confirmed = value;
    }
}
