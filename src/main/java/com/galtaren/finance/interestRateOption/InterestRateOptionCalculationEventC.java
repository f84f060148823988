/*
 * Stores the strike rates and volatility spreads of one option calculation period as plain
 * doubles, and the calculator in an EclipseLink holder. The cap and floor calculators read the
 * matching strike through these getters. The trade pricing model selects events of this interface
 * from a trade's financial events to add up greeks. The four numeric fields default to 0.0 until
 * set, so an unset strike makes the cap payoff equal to the base rate and the floor payoff equal
 * to minus the base rate.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.financialEvent.InterestCalculationEventC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class InterestRateOptionCalculationEventC extends InterestCalculationEventC implements InterestRateOptionCalculationEvent {

	private double						capStrikeRate;
	private double						floorStrikeRate;
	private double						capVolatilitySpread;
	private double						floorVolatilitySpread;
	/**
	 * A fresh ValueHolder holds null, so getInterestRateOptionCalculator returns null until a
	 * calculator is set.
	 */
	private ValueHolderInterface	interestRateOptionCalculator	= new ValueHolder();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#getCapStrikeRate()
	 */
	public double getCapStrikeRate() {
		return capStrikeRate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#getCapVolatilitySpread()
	 */
	public double getCapVolatilitySpread() {
		return capVolatilitySpread;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#getFloorStrikeRate()
	 */
	public double getFloorStrikeRate() {
		return floorStrikeRate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#getFloorVolatilitySpread()
	 */
	public double getFloorVolatilitySpread() {
		return floorVolatilitySpread;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#getInterestRateOptionCalculator()
	 */
	public InterestRateOptionCalculator getInterestRateOptionCalculator() {
		// The untyped holder is cast back, so whatever setInterestRateOptionCalculator stored is
		// returned as is.
		return (InterestRateOptionCalculator) interestRateOptionCalculator.getValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#setCapStrikeRate(double)
	 */
	public void setCapStrikeRate(double rate) {
		// There is no range check: a negative strike is stored and later used by the cap
		// calculator as given.
		capStrikeRate = rate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#setCapVolatilitySpread(double)
	 */
	public void setCapVolatilitySpread(double spread) {
		capVolatilitySpread = spread;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#setFloorStrikeRate(double)
	 */
	public void setFloorStrikeRate(double rate) {
		// A floor strike is likewise stored unchecked, and the floor calculator subtracts the base
		// rate from it directly.
		floorStrikeRate = rate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#setFloorVolatilitySpread(double)
	 */
	public void setFloorVolatilitySpread(double spread) {
		floorVolatilitySpread = spread;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent#setInterestRateOptionCalculator(com.galtaren.finance.interestRateOption.InterestRateOptionCalculator)
	 */
	public void setInterestRateOptionCalculator(InterestRateOptionCalculator optionCalculator) {
		// Passing null puts the holder back to empty, and the getter then returns null.
		interestRateOptionCalculator.setValue(optionCalculator);
	}

}
