package com.galtaren.finance.settlement;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.persistence.Entity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class SplitSettlementInstructionsC extends SettlementsEntityC implements SplitSettlementInstructions {

    /**
     * The owner link lets getOwner report the parent instructions.
     */
    protected ValueHolderInterface ownerInstructions, customer;

    protected AmountOfInstrument payment;

    /**
     * Nothing here bounds the share or checks that shares add up across splits.
     */
    protected double percentage = 0.0;

    protected ValueHolderInterface /* of PaymentSystem */ paymentSystem;

    protected String paymentDetails;

    protected ValueHolderInterface paymentEvent;

    public SplitSettlementInstructionsC() {
        super();
        // Every holder starts empty, so getters return null until set.
        ownerInstructions = new ValueHolder(); // parent aggregation -- valueholder is unnecessary
        // (but not restrictive)
        customer = new ValueHolder(); // instruction party -- valueholder is unnecessary (but not
        // restrictive)
        paymentDetails = null;
        paymentSystem = new ValueHolder();
        paymentEvent = new ValueHolder(); // payment event -- valueholder is unnecessary (but not
        // restrictive)
    }

    /**
     * Get ownerInstructions.
     * 
     * @return SettlementInstructions ownerInstructions field value
     */
    public SettlementInstructions getOwnerInstructions() {
        return (SettlementInstructions) ownerInstructions.getValue();
    }

    /**
     * Set ownerInstructions.
     * 
     * @param argOwnerInstructions New ownerInstructions value
     */
    public void setOwnerInstructions(SettlementInstructions argOwnerInstructions) {
        ownerInstructions.setValue(argOwnerInstructions);
    }

    /**
     * Get customer.
     * 
     * @return SettlementInstructionsParty customer field value
     */
    public SettlementInstructionsParty getCustomer() {
        return (SettlementInstructionsParty) customer.getValue();
    }

    /**
     * Set customer.
     * 
     * @param argCustomer New customer value
     */
    public void setCustomer(SettlementInstructionsParty argCustomer) {
        customer.setValue(argCustomer);
    }

    /**
     * Get paymentSystem.
     * 
     * @return PaymentSystem paymentSystem field value
     */
    public PaymentSystem getPaymentSystem() {
        return (PaymentSystem) paymentSystem.getValue();
    }

    /**
     * Set paymentSystem.
     * 
     * @param argPaymentSystem New paymentSystem value
     */
    public void setPaymentSystem(PaymentSystem argPaymentSystem) {
        paymentSystem.setValue(argPaymentSystem);
    }

    /**
     * Get payment.
     * 
     * @return AmountOfInstrument payment field value
     */
    public AmountOfInstrument getPayment() {
        return payment;
    }

    /**
     * Set payment.
     * 
     * @param pmt New payment value
     */
    public void setPayment(AmountOfInstrument pmt) {
        payment = pmt;
    }

    /**
     * get percentage in cases where multiple split instructions exist.
     * 
     * @return double percentage field value
     */
    public double getPercentage() {
        return percentage;
    }

    /**
     * set percentage in cases where multiple split instructions exist
     */
    public void setPercentage(double p) {
        percentage = p;
    }

    /**
     * Get paymentDetails.
     * 
     * @return String paymentDetails field value
     */
    public String getPaymentDetails() {
        return paymentDetails;
    }

    /**
     * Set paymentDetails.
     * 
     * @param argPaymentDetails New paymentDetails value
     */
    public void setPaymentDetails(String argPaymentDetails) {
        paymentDetails = argPaymentDetails;
    }

    /**
     * Get paymentEvent.
     * 
     * @return PaymentEvent paymentEvent field value
     */
    public PaymentEvent getPaymentEvent() {
        return (PaymentEvent) paymentEvent.getValue();
    }

    /**
     * Set paymentEvent.
     * 
     * @param argPaymentEvent New paymentEvent value
     */
    public void setPaymentEvent(PaymentEvent argPaymentEvent) {
        paymentEvent.setValue(argPaymentEvent);
    }

    /**
     * @see com.galtaren.persistence.EntityC#getOwner()
     */
    public Entity getOwner() {
        return getOwnerInstructions();
    }

    /**
     * @see com.galtaren.persistence.EntityC#setOwner(com.galtaren.persistence.Entity)
     */
    public void setOwner(Entity e) {
        // Casts to SettlementInstructions, so owners of any other type throw ClassCastException.
        super.setOwner(e);
        setOwnerInstructions((SettlementInstructions) e);
    }
}
