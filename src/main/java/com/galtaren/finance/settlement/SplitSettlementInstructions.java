package com.galtaren.finance.settlement;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.instrument.AmountOfInstrument;

/**
 * One share of a split payment, owned by a SettlementInstructions through its splitSettlements
 * collection.
 */
public interface SplitSettlementInstructions extends SettlementsEntity {
    /**
     * Get ownerInstructions.
     * 
     * @return SettlementInstructions ownerInstructions field value
     */
    public SettlementInstructions getOwnerInstructions();

    /**
     * Set ownerInstructions.
     * 
     * @param argOwnerInstructions New ownerInstructions value
     */
    public void setOwnerInstructions(SettlementInstructions argOwnerInstructions);

    /**
     * Get customer.
     * 
     * @return SettlementInstructionsParty customer field value
     */
    public SettlementInstructionsParty getCustomer();

    /**
     * Set customer.
     * 
     * @param argCustomer New customer value
     */
    public void setCustomer(SettlementInstructionsParty argCustomer);

    /**
     * Get paymentSystem.
     * 
     * @return PaymentSystem paymentSystem field value
     */
    public PaymentSystem getPaymentSystem();

    /**
     * Set paymentSystem.
     * 
     * @param argPaymentSystem New paymentSystem value
     */
    public void setPaymentSystem(PaymentSystem argPaymentSystem);

    /**
     * Get payment.
     * 
     * @return AmountOfInstrument payment field value
     */
    public AmountOfInstrument getPayment();

    /**
     * Set payment.
     * 
     * @param argPayment New payment value
     */
    public void setPayment(AmountOfInstrument argPayment);

    /**
     * Get percentage in cases where multiple split instructions exist.
     * 
     * @return double percentage field value
     */
    public double getPercentage();

    /**
     * Set percentage in cases where multiple split instructions exist.
     * 
     * @param argPercentage New percentage value
     */
    public void setPercentage(double argPercentage);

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

    /**
     * Get paymentEvent.
     * 
     * @return PaymentEvent paymentEvent field value
     */
    public PaymentEvent getPaymentEvent();

    /**
     * Set paymentEvent.
     * 
     * @param argPaymentEvent New paymentEvent value
     */
    public void setPaymentEvent(PaymentEvent argPaymentEvent);
}
