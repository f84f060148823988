package com.galtaren.finance.financialEvent;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.InterestRateFactory;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Abstract base for rate calculation events; each paired accessor (fixed rate, rate set flag,
 * calculator) reads and writes one shared field.
 */
public abstract class InterestRateCalculationEventC extends PriceableEventC implements InterestRateCalculationEvent
{
 protected boolean isFixedRateSet;
 protected double weight;
 protected FixedInterestRate fixedRate;
 protected ValueHolderInterface interestRateCalculator;
/**
 *  Default constructor.
 *
 */
public InterestRateCalculationEventC()
{
	super ();
	// Weight defaults to 1.0 so an event counts fully when weights are combined.
	weight = 1.0;
	isFixedRateSet = false;
	interestRateCalculator = new ValueHolder();
	// A new fixed rate is created on construction, so getFixedRate is not null until explicitly
	// set to null; isFixedRateSet stays false until set.
	fixedRate = InterestRateFactory.newFixedInterestRate();
}
/**
 * Returns true if the fixed interest rate has been set.
 *
 */
public boolean isFixedRateSet()
{
	return isFixedRateSet;
}
/**
 * Returns true if the fixed interest rate has been set.
 *
 */
public boolean isFixedInterestRateCalculated()
{
	return isFixedRateSet;
}
/**
 * Returns the weight.
 *
 */
public double getWeight()
{
	return weight;
}
/**
 * Returns the fixed interest rate.
 *
 */
public FixedInterestRate getFixedRate()
{
	return fixedRate;
}
/**
 * Returns the fixed interest rate.
 *
 */
public FixedInterestRate getFixedInterestRate()
{
	return fixedRate;
}
/**
 * Returns the interest rate calculator.
 *
 */
public Calculator getRateCalculator()
{
	return (Calculator)interestRateCalculator.getValue();
}
/**
 * Returns the interest rate calculator.
 *
 */
public Calculator getInterestRateCalculator()
{
	return (Calculator)interestRateCalculator.getValue();
}
/**
 * Sets if the fixed interest rate has been set.
 *
 */
public void setFixedRateSet(boolean flg)
{
	isFixedRateSet = flg;
}
/**
 * Sets if the fixed interest rate has been set.
 *
 */
public void setFixedInterestRateCalculated(boolean flg)
{
	isFixedRateSet = flg;
}
/**
 * Sets weight.
 *
 */
public void setWeight(double weight)
{
	this.weight = weight;
}
/**
 * Sets the fixed interest rate.
 *
 */
public void setFixedRate(FixedInterestRate rate)
{
	this.fixedRate = rate;
}
/**
 * Sets the fixed interest rate.
 *
 */
public void setFixedInterestRate(FixedInterestRate rate)
{
	this.fixedRate = rate;
}
/**
 * Sets the interest rate calculator.
 *
 */
public void setRateCalculator(Calculator calc)
{
	interestRateCalculator.setValue(calc);
}
/**
 * Sets the interest rate calculator.
 *
 */
public void setInterestRateCalculator(Calculator calc)
{
	interestRateCalculator.setValue(calc);
}

}
