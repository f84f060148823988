/*
 * Narrows the interest trade-leg dealing price to fixed interest by casting what the parent
 * returns: the leg, its interest parameters, and the price and accepted price objects.
 */
package com.galtaren.finance.dealing.interestRate;

import com.galtaren.finance.financialEventParameters.FixedInterestPaymentParameters;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.trade.FixedInterestTradeLeg;

public class FixedInterestTradeLegDealingPriceC 
		extends InterestTradeLegDealingPriceC
		implements FixedInterestTradeLegDealingPrice
{
	public FixedInterestTradeLeg getFixedInterestTradeLeg() 
	{
		return (FixedInterestTradeLeg) getTradeLeg();
	}

	public void setFixedInterestTradeLeg(FixedInterestTradeLeg fixedInterestTradeLeg) 
	{
		// Goes through setInterestTradeLeg so the leg's interest and principal are captured along
		// with the leg.
		setInterestTradeLeg(fixedInterestTradeLeg);
	}

	
	public FixedInterestPaymentParameters getFixedInterest() 
	{
		return (FixedInterestPaymentParameters) getInterest();
	}


	public FixedInterestRate getFixedInterestRate() 
	{
		return (FixedInterestRate) getPriceObject();
	}


	public FixedInterestRate getAcceptedFixedInterestRate() 
	{
		return (FixedInterestRate) getAcceptedPriceObject();
	}
	

}
