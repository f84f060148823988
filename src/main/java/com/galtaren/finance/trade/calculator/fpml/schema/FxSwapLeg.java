package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML leg of an fxSwap: the two exchanged currencies, the dealt one, the value date and the rate.
 */
@XmlType(name = "FxSwapLeg", propOrder = {"exchangedCurrency1", "exchangedCurrency2", "dealtCurrency", "valueDate", "exchangeRate"})
public class FxSwapLeg {

    // A plain id attribute, not @XmlID, so it is written as given and is not a target for
    // references.
    @XmlAttribute(name = "id")
    protected String id;
    // Same field order as FxSingleLeg, without the non-deliverable settlement.
    protected Payment exchangedCurrency1;
    protected Payment exchangedCurrency2;
    protected DealtCurrencyEnum dealtCurrency;
    protected String valueDate;
    protected ExchangeRate exchangeRate;

    public void setId(String value) {
        this.id = value;
    }

    public void setExchangedCurrency1(Payment value) {
        this.exchangedCurrency1 = value;
    }

    public void setExchangedCurrency2(Payment value) {
        this.exchangedCurrency2 = value;
    }

    public void setDealtCurrency(DealtCurrencyEnum value) {
        this.dealtCurrency = value;
    }

    public void setValueDate(String value) {
        this.valueDate = value;
    }

    public void setExchangeRate(ExchangeRate value) {
        this.exchangeRate = value;
    }
}
