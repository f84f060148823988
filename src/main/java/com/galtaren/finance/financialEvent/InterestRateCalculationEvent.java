package com.galtaren.finance.financialEvent;

import com.galtaren.finance.interestRate.FixedInterestRate;

/**
 *  Defines a financial event which calculates the interest rate for an interest calculation.
 *
 */

public interface InterestRateCalculationEvent extends PriceableEvent
{
/**
 * Returns true if the fixed interest rate has been set.
 *
 */
public boolean isFixedRateSet();
/**
 * Returns true if the fixed interest rate has been set.
 *
 */
public boolean isFixedInterestRateCalculated();
/**
 * Returns the weight.
 *
 */
public double getWeight();
/**
 * Returns the fixed interest rate.
 *
 */
public FixedInterestRate getFixedRate();
/**
 * Returns the fixed interest rate.
 *
 */
public FixedInterestRate getFixedInterestRate();
/**
 * Returns the interest rate calculator.
 *
 */
public com.galtaren.finance.calculator.Calculator getRateCalculator();
/**
 * Returns the interest rate calculator.
 *
 */
public com.galtaren.finance.calculator.Calculator getInterestRateCalculator();
/**
 * Sets if the fixed interest rate has been set.
 *
 */
public void setFixedRateSet(boolean flg);
/**
 * Sets if the fixed interest rate has been set.
 *
 */
public void setFixedInterestRateCalculated(boolean flg);
/**
 * Sets weight.
 *
 */
public void setWeight(double weight);
/**
 * Sets the fixed interest rate.
 *
 */
public void setFixedRate(FixedInterestRate rate);
/**
 * Sets the fixed interest rate.
 *
 */
public void setFixedInterestRate(FixedInterestRate rate);
/**
 * Sets the interest rate calculator.
 *
 */
public void setRateCalculator(com.galtaren.finance.calculator.Calculator calc);
/**
 * Sets the interest rate calculator.
 *
 */
public void setInterestRateCalculator (com.galtaren.finance.calculator.Calculator calc);
 
}
