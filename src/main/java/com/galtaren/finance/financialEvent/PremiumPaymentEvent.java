package com.galtaren.finance.financialEvent;

/**
 * A payment event whose amount can also be given as a percentage of the notional.
 */
public interface PremiumPaymentEvent extends PaymentEvent {

    /**
     * Return the premium percentage expressed in terms of the notional amount.
     */
    double getPremiumPercentage();
    
    void setPremiumPercentage( double percentage);
}
