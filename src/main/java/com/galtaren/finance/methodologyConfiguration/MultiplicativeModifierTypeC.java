package com.galtaren.finance.methodologyConfiguration;

/**ModifierType <br>
 * @stereotype Domain Entity
 * @stereotype leaf
 */
public class MultiplicativeModifierTypeC extends ModifierTypeC
{
public MultiplicativeModifierTypeC()
{
	super();
}

/**
 * Calculates a drift rate.  This rate is used to modify other rates.
 * The type of rate and modification will be determined by the methodology
 * configuration using MonteCarlo valuation. 
 *
 * @param originalValue the original value of a factor (say a riskfactor)
 * @param newValue the current value of the corresponding factor
 * @return double the modifier value relating the newValue to the originalValue, in this case their ratio
 * @see com.galtaren.finance.methodologyConfiguration.ModifierType
 */
public double calculateModifierValue(double originalValue, double newValue)
{
	// Ratio of new to original, e.g. 1.10 to 1.00 gives 1.10; an original of 0.0 yields infinity
	// or NaN under double arithmetic rather than an exception.
	return newValue / originalValue;
}
/**
 * Modifies the original rate using the modification value.
 * The type of rate and modification will be determined by the methodology
 * configuration using MonteCarlo valuation.
 * @param modificationValue a value use to modify another rate
 * @return double the modified rate
 * @see com.galtaren.finance.methodologyConfiguration.ModifierType
 */
public double modify(double originalValue, double modificationValue)
{
	// Inverse of calculateModifierValue: modify(1.00, 1.10) returns 1.10.
	return (originalValue * modificationValue);
}
}
