/*
 * Stores a fixed rate and an optional payment amount, and copies them onto interest calculation
 * events when asked.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.interestRate.FixedInterestRate;

public class FixedInterestPaymentParametersC extends InterestPaymentParametersC implements FixedInterestPaymentParameters
{
	private FixedInterestRate fixedInterestRate;
	private Double fixedPaymentAmount;

	public FixedInterestPaymentParametersC()
	{
		fixedInterestRate = null;
		fixedPaymentAmount = null;
	}

	public FixedInterestPaymentParametersC( FixedInterestRate rate )
	{
		fixedInterestRate = rate;
		fixedPaymentAmount = null;
	}

	public FixedInterestRate getFixedInterestRate()
	{
		return fixedInterestRate;
	}

	public Double getFixedPaymentAmount()
	{
		return fixedPaymentAmount;
	}

	public void setFixedInterestRate( FixedInterestRate aFixedRate )
	{
		fixedInterestRate = aFixedRate;
	}

	public void setFixedPaymentAmount( Double paymentAmount )
	{
		fixedPaymentAmount = paymentAmount;
	}

	/**
	 * Writes the rate every time, even when it is null. The amount is written only when set, so
	 * with a null amount the event's existing interest payment amount stays untouched.
	 */
	public void setFinancialEventValues( InterestCalculationEvent e )
	{
		e.setFixedInterestRate( getFixedInterestRate() );
		if( getFixedPaymentAmount() != null )
			e.setInterestPaymentAmount( getFixedPaymentAmount() );
	}
}
