/*
 * Exposes a leg's interest parameters as floating-rate parameters, created lazily through the
 * factory on first read. Rate reset parameters are not stored on the leg itself; they are read and
 * written through the floating payment parameters.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventParameters.FinancialEventParametersFactory;
import com.galtaren.finance.financialEventParameters.FloatingInterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.InterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.InterestRateResetParameters;

/**
* Floating Rate Interest Payment TradeLeg.
*/
public class FloatingInterestTradeLegC extends InterestTradeLegC implements FloatingInterestTradeLeg
{
	// Creates floating interest payment parameters on first access
	public InterestPaymentParameters getInterest(){
		FloatingInterestPaymentParameters fipp = (FloatingInterestPaymentParameters)interest.getValue();
		// Stores the new parameters, so later reads return the same instance.
		if(fipp == null){
			fipp = FinancialEventParametersFactory.newFloatingInterestPaymentParameters();
			setInterest(fipp);
		}
		return fipp;
	 }
	

    public InterestRateResetParameters getRateReset()
    {
        return getFloatingInterest().getRateReset();    
    }
    
    public void setRateReset(InterestRateResetParameters aFloat)
    {
        // Goes through getFloatingInterest, so a reset set before any interest exists first
        // creates the floating parameters and is not lost.
        getFloatingInterest().setRateReset(aFloat);
    }

	public FloatingInterestPaymentParameters getFloatingInterest()
	{
		return (FloatingInterestPaymentParameters)getInterest();
	} 
	   
	public void setFloatingInterest(FloatingInterestPaymentParameters aFloating){
		setInterest(aFloating);
	}   
}
