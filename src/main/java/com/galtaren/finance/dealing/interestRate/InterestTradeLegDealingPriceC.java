/*
 * Base for dealing prices on interest trade legs. Setting the leg through either setter also
 * copies the leg's interest and principal parameters into two value holders. The getters read
 * those holders and fall back to the current leg when a holder is empty.
 */
package com.galtaren.finance.dealing.interestRate;

import com.galtaren.finance.dealing.DealingPriceC;
import com.galtaren.finance.financialEventParameters.InterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.PrincipalAmortizationParameters;
import com.galtaren.finance.trade.InterestTradeLeg;
import com.galtaren.finance.trade.TradeLeg;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class InterestTradeLegDealingPriceC 
		extends DealingPriceC
		implements InterestTradeLegDealingPrice
{
	private ValueHolderInterface interest = new ValueHolder();
	private ValueHolderInterface principal = new ValueHolder();

	public InterestTradeLegDealingPriceC() 
	{
		super();
	}

	public InterestTradeLeg getInterestTradeLeg() 
	{
		return (InterestTradeLeg) getTradeLeg();
	}

	/**
	 * Any TradeLeg passed here must be an InterestTradeLeg, or the cast throws ClassCastException.
	 */
	public void setTradeLeg(TradeLeg tradeLeg) 
	{
		setInterestTradeLeg((InterestTradeLeg) tradeLeg);
	}
	
	public void setInterestTradeLeg(InterestTradeLeg tradeLeg) 
	{
		// Calls the parent setter directly, because calling setTradeLeg here would re-enter the
		// override above and recurse.
		super.setTradeLeg(tradeLeg);
		interest.setValue(tradeLeg.getInterest());
		principal.setValue(tradeLeg.getPrincipal());
	}

	public InterestPaymentParameters getInterest() 
	{
		if (interest.getValue() == null)
		{
			return getInterestTradeLeg().getInterest();
		}
		
		return (InterestPaymentParameters) interest.getValue();
	}

	public PrincipalAmortizationParameters getPrincipal() 
	{
		if (principal.getValue() == null)
		{
			return getInterestTradeLeg().getPrincipal();
		}
		
		return (PrincipalAmortizationParameters) principal.getValue();
	}

}
