package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML quoted currency pair and its quote basis.
 */
@XmlType(name = "QuotedCurrencyPair", propOrder = {"currency1", "currency2", "quoteBasis"})
public class QuotedCurrencyPair {

    // currency1 and currency2 are written in this order, followed by the basis that relates them.
    protected Currency currency1;
    protected Currency currency2;
    protected QuoteBasisEnum quoteBasis;

    public void setCurrency1(Currency value) {
        this.currency1 = value;
    }

    // currency2 is the only currency that has a getter here.
    public Currency getCurrency2() {
        return currency2;
    }

    public void setCurrency2(Currency value) {
        this.currency2 = value;
    }

    public void setQuoteBasis(QuoteBasisEnum value) {
        this.quoteBasis = value;
    }
}
