/*
 * Declares typed access to the fixed-rate interest payment parameters of an interest trade leg, as
 * a getter and setter pair.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventParameters.FixedInterestPaymentParameters;

/**
* Fixed Rate Interest Payment TradeLeg.
*/
public interface FixedInterestTradeLeg extends InterestTradeLeg
{  
    public FixedInterestPaymentParameters getFixedInterest();
    
    public void setFixedInterest(FixedInterestPaymentParameters fixedInterest); 
}
