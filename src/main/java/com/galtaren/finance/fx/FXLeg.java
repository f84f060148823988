package com.galtaren.finance.fx;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.trade.TradeLeg;

/**
 * An FX trade leg that carries its payment parameters and one payment event for each of its two
 * currencies.
 */
public interface FXLeg extends TradeLeg{

    /**
     * Return the FXPayment parameters
     * @return the FXPayment parameters
     */
    public FXPaymentParameters getFXPayment();

    /**
     * Set the FXPayment parameters
     * @param p the FX payment parameters
     */
    public void setFXPayment(FXPaymentParameters p);

    /**
     * The payment event for currency1, or null if none has been set.
     */
    public PaymentEvent getCurrency1PaymentEvent();

    public PaymentEvent getCurrency2PaymentEvent();

    public void setCurrency1PaymentEvent(PaymentEvent e);
    
    public void setCurrency2PaymentEvent(PaymentEvent e);


}
