package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;
import com.galtaren.time.DatePeriod;

public interface CapFloorVolatilitySurfaceDefinition extends
		VolatilitySurfaceDefinition {

	/**
	 * Return the index term
	 * 
	 * @return DatePeriod
	 */
	public DatePeriod getTerm();

	/**
	 * Set the term
	 * 
	 */
	public void setTerm(DatePeriod aPeriod);

	/**
	 * Set the cap floor  type
	 */
	public void setCapFloorType(InterestRateOptionCalculator aCapFloorType);

	/**
	 * Return the cap floor type
	 */
	public InterestRateOptionCalculator getCapFloorType();
}
