/*
 * Interest payment parameters with a fixed rate and an optional fixed payment amount, boxed as
 * Double so null can mean no fixed amount.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.interestRate.FixedInterestRate;

public interface FixedInterestPaymentParameters extends InterestPaymentParameters
{
	public FixedInterestRate getFixedInterestRate();

	public Double getFixedPaymentAmount();

	public void setFixedInterestRate( FixedInterestRate fixedRate );

	public void setFixedPaymentAmount( Double paymentAmount );
}
