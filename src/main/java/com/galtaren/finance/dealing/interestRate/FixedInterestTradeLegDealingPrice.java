/*
 * Dealing price for a fixed-interest trade leg, giving typed access to the leg, its fixed-interest
 * payment parameters, and the quoted and accepted fixed interest rates.
 */
package com.galtaren.finance.dealing.interestRate;

import com.galtaren.finance.financialEventParameters.FixedInterestPaymentParameters;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.trade.FixedInterestTradeLeg;

public interface FixedInterestTradeLegDealingPrice extends InterestTradeLegDealingPrice
{
	FixedInterestTradeLeg getFixedInterestTradeLeg();
	void setFixedInterestTradeLeg(FixedInterestTradeLeg fixedInterestTradeLeg);
	
	FixedInterestPaymentParameters getFixedInterest();
	FixedInterestRate getFixedInterestRate();

	FixedInterestRate getAcceptedFixedInterestRate();

}
