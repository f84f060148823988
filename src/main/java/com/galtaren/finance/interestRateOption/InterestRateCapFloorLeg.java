/*
 * Floating-interest trade leg whose interest parameters are read and written as option event
 * parameters.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.trade.FloatingInterestTradeLeg;

public interface InterestRateCapFloorLeg extends FloatingInterestTradeLeg {

	public InterestRateOptionEventParameters getInterestRateOption();

	public void setInterestRateOption(InterestRateOptionEventParameters params);

}
