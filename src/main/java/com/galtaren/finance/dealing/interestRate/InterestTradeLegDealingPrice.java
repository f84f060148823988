/*
 * Dealing price tied to an interest trade leg, giving access to the leg and to its interest
 * payment and principal amortization parameters.
 */
package com.galtaren.finance.dealing.interestRate;

import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.financialEventParameters.InterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.PrincipalAmortizationParameters;
import com.galtaren.finance.trade.InterestTradeLeg;

public interface InterestTradeLegDealingPrice extends DealingPrice
{
	InterestTradeLeg getInterestTradeLeg();
	void setInterestTradeLeg(InterestTradeLeg interestTradeLeg);
	
	InterestPaymentParameters getInterest();
	PrincipalAmortizationParameters getPrincipal();
}
