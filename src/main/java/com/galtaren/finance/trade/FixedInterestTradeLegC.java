/*
 * Exposes a leg's interest parameters as fixed-rate parameters: getInterest lazily creates fixed
 * parameters through the factory when none are held, and the fixed accessors delegate to
 * getInterest and setInterest.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventParameters.FinancialEventParametersFactory;
import com.galtaren.finance.financialEventParameters.FixedInterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.InterestPaymentParameters;

/**
* Fixed Rate Interest Payment TradeLeg.
*/
public class FixedInterestTradeLegC extends InterestTradeLegC implements FixedInterestTradeLeg
{
	 public FixedInterestPaymentParameters getFixedInterest() {
		// Never returns null, because getInterest creates and stores parameters when none are set.
		return (FixedInterestPaymentParameters) getInterest() ;
	}
	 
	 // Creates fixed interest payment parameters on first access
	 public InterestPaymentParameters getInterest(){
		 FixedInterestPaymentParameters fipp = (FixedInterestPaymentParameters)interest.getValue();
		 if(fipp == null){
			 fipp = FinancialEventParametersFactory.newFixedInterestPaymentParameters();
			 setInterest(fipp);
		 }
		 return fipp;
	 }
		  
	 public void setFixedInterest(FixedInterestPaymentParameters aFixed) {
		setInterest(aFixed);
	}
}
