/*
 * Declares accessors for a floating-rate interest trade leg: its floating interest payment
 * parameters and its interest rate reset parameters, each as a getter and setter pair.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventParameters.FloatingInterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.InterestRateResetParameters;

/**
 * Floating Rate Interest Payment TradeLeg.
 */
public interface FloatingInterestTradeLeg extends InterestTradeLeg
{  
    public InterestRateResetParameters getRateReset();
    
    public FloatingInterestPaymentParameters getFloatingInterest();
    
    public void setFloatingInterest(FloatingInterestPaymentParameters floatingInterest); 
    
    public void setRateReset(InterestRateResetParameters rateReset);
   
}
