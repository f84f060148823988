package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML amount of money in a currency.
 */
@XmlType(name = "NonNegativeMoney", propOrder = {"currency", "amount"})
public class NonNegativeMoney {

    protected Currency currency;
    // Held as the text given; the setter checks neither the sign nor the format.
    protected String amount;

    public void setCurrency(Currency value) {
        this.currency = value;
    }

    public void setAmount(String value) {
        this.amount = value;
    }
}
