package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.financialEvent.InterestCalculationEvent;

/**
 * Interest calculation event that carries the cap and floor strikes, their volatility spreads and
 * the calculator that turns a base rate into an option rate.
 */
public interface InterestRateOptionCalculationEvent extends InterestCalculationEvent {

	public double getCapStrikeRate();

	public double getCapVolatilitySpread();

	public double getFloorStrikeRate();

	public double getFloorVolatilitySpread();

	public InterestRateOptionCalculator getInterestRateOptionCalculator();

	public void setCapStrikeRate(double rate);

	public void setCapVolatilitySpread(double spread);

	public void setFloorStrikeRate(double rate);

	public void setFloorVolatilitySpread(double spread);

	public void setInterestRateOptionCalculator(InterestRateOptionCalculator optionCalculator);

}
