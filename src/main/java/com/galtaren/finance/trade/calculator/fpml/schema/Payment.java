package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML payment of an exchanged currency: payer, receiver and amount.
 */
@XmlType(name = "Payment", propOrder = {"payerPartyReference", "receiverPartyReference", "paymentAmount"})
public class Payment {

    // Payer and receiver are written as hrefs, so each must match the id of a party written in the
    // same document.
    protected PartyReference payerPartyReference;
    protected PartyReference receiverPartyReference;
    // The amount is stored as given, with no check made here.
    protected NonNegativeMoney paymentAmount;

    public void setPayerPartyReference(PartyReference value) {
        this.payerPartyReference = value;
    }

    public void setReceiverPartyReference(PartyReference value) {
        this.receiverPartyReference = value;
    }

    public void setPaymentAmount(NonNegativeMoney value) {
        this.paymentAmount = value;
    }
}
