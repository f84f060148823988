package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML fixing of a non-deliverable trade: the pair, the fixing date and the rate source.
 */
@XmlType(name = "FxFixing", propOrder = {"quotedCurrencyPair", "fixingDate", "fxSpotRateSource"})
public class FxFixing {

    protected QuotedCurrencyPair quotedCurrencyPair;
    // The date is kept as the text given and is not parsed; the pair here names the currencies the
    // fixing rate quotes.
    protected String fixingDate;
    protected FxSpotRateSource fxSpotRateSource;

    public void setQuotedCurrencyPair(QuotedCurrencyPair value) {
        this.quotedCurrencyPair = value;
    }

    public void setFixingDate(String value) {
        this.fixingDate = value;
    }

    public void setFxSpotRateSource(FxSpotRateSource value) {
        this.fxSpotRateSource = value;
    }
}
