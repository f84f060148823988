package com.galtaren.finance.settlement;

/**
 * Partial Settlement Instructions that are context agnostic and usable for any payments (banks, systems, etc.)
 */
public class PaymentSettlementInstructionsC extends TradeSettlementInstructionsC implements PaymentSettlementInstructions {
    
    /**
     * Plain field, not a value holder; null until set.
     */
    protected String paymentDetails;

    public PaymentSettlementInstructionsC() {
        super();
    }

    public String getPaymentDetails() {
        return paymentDetails;

    }

    public void setPaymentDetails(String argPaymentDetails) {
        paymentDetails = argPaymentDetails;
    }
}
