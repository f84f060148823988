/*
 * Settings for the interest calculation periods inside an interest payment: day count,
 * compounding, principal and calculators, plus a link to the owning interest payment parameters.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.amortization.NotionalCalculator;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.interestRate.CompoundInterestRateCalculator;

public interface InterestCalculationParameters extends PriceableEventParameters
{
	/**
	 * Compounding type codes stored as single chars. The implementation starts at
	 * COMPOUNDING_TYPE_CUSTOM.
	 */
	public static final char COMPOUNDING_TYPE_CUSTOM = 'C';
	public static final char COMPOUNDING_TYPE_FLAT	= 'F';
	public static final char COMPOUNDING_TYPE_SAME	= 'S';
	public static final char COMPOUNDING_TYPE_NONE	= 'N';
	
	public DayCount getDayCount();
	public void setDayCount(DayCount aDayCount);

	public char getCompoundingType();
	public void setCompoundingType(char compoundingType);

	public Double getPrincipalAmount();
	public void setPrincipalAmount(Double aPrincipalAmount);

	public NotionalCalculator getNotionalCalculator();
	public void setNotionalCalculator(NotionalCalculator aNotionalCalculator);

	public CompoundInterestRateCalculator getCompoundInterestRateCalculator();
	public void setCompoundInterestRateCalculator(CompoundInterestRateCalculator compoundInterestRateCalculator);

	public InterestPaymentParameters getInterest();
}
