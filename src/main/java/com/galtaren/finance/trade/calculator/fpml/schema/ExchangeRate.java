package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML exchange rate: the quoted pair, the rate, the spot rate and the forward points.
 */
@XmlType(name = "ExchangeRate", propOrder = {"quotedCurrencyPair", "rate", "spotRate", "forwardPoints"})
public class ExchangeRate {

    protected QuotedCurrencyPair quotedCurrencyPair;
    // Rates are held as the text given, so no rounding occurs here; the setters check neither the
    // format nor how the three values relate.
    protected String rate;
    protected String spotRate;
    protected String forwardPoints;

    public void setQuotedCurrencyPair(QuotedCurrencyPair value) {
        this.quotedCurrencyPair = value;
    }

    public void setRate(String value) {
        this.rate = value;
    }

    public void setSpotRate(String value) {
        this.spotRate = value;
    }

    public void setForwardPoints(String value) {
        this.forwardPoints = value;
    }
}
