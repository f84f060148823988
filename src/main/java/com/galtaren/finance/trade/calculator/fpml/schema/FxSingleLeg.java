package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML fxSingleLeg product: the two exchanged currencies, the dealt one, the value date, the rate
 * and, for a non-deliverable forward, its settlement.
 */
@XmlType(name = "FxSingleLeg", propOrder = {"exchangedCurrency1", "exchangedCurrency2", "dealtCurrency", "valueDate", "exchangeRate", "nonDeliverableSettlement"})
public class FxSingleLeg extends Product {

    protected Payment exchangedCurrency1;
    protected Payment exchangedCurrency2;
    // Says which of exchangedCurrency1 or exchangedCurrency2 was dealt; it refers to the fields
    // above, so swapping their values means flipping this too.
    protected DealtCurrencyEnum dealtCurrency;
    protected String valueDate;
    protected ExchangeRate exchangeRate;
    // Left null for a deliverable trade, so the element is omitted.
    protected FxCashSettlement nonDeliverableSettlement;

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

    public void setNonDeliverableSettlement(FxCashSettlement value) {
        this.nonDeliverableSettlement = value;
    }
}
