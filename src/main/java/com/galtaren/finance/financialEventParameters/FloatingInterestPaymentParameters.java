/*
 * Interest payment parameters tied to a rate-reset schedule, with a compounding spread. In the
 * shown implementation, the floating-rate and first-fixing accessors reach through the rate reset.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.interestRate.FloatingInterestRate;

public interface FloatingInterestPaymentParameters extends InterestPaymentParameters
{
	public InterestRateResetParameters getRateReset();

	public void setRateReset( InterestRateResetParameters rateReset );

	public double getCompoundingSpread();
	public void setCompoundingSpread( double compoundingSpread );

	public FloatingInterestRate getFloatingInterestRate();

	public void setFloatingInterestRate( FloatingInterestRate rate );
	
	public Double getFirstFixingRateAmount();
	public void setFirstFixingRateAmount( Double rate );
}
