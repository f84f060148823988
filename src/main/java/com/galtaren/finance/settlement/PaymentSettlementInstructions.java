package com.galtaren.finance.settlement;

/**
 * Partial Settlement Instructions that are context agnostic and usable for any payments (banks, systems, etc.)
 */
public interface PaymentSettlementInstructions extends TradeSettlementInstructions {
    /**
     * Get paymentDetails.
     * 
     * @return String paymentDetails field value
     */
    public String getPaymentDetails();

    /**
     * Set paymentDetails.
     * 
     * @param argPaymentDetails New paymentDetails value
     */
    public void setPaymentDetails(String argPaymentDetails);
}
