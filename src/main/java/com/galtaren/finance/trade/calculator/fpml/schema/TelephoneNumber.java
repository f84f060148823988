package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML telephone number with its type.
 */
@XmlType(name = "TelephoneNumber", propOrder = {"type", "number"})
public class TelephoneNumber {

    // The propOrder above writes the type before the number.
    protected TelephoneTypeEnum type;
    protected String number;

    public void setType(TelephoneTypeEnum value) {
        this.type = value;
    }

    public void setNumber(String value) {
        this.number = value;
    }
}
