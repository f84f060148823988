package com.galtaren.math;

import com.galtaren.finance.calculator.Calculator;

/** 
 * @stereotype bridge
 * @comment This interface is a bridge wrapping the implementation of uniform random 
 * numbers over the interval (0,1)
 */
public interface RandomNumberGenerator
	extends Calculator
{
	/**
	 * Implementations return uniform numbers in the open interval (0,1).
	 */
	public void setSeed(int seed);
	public double sample();
	/**
	 * Fills the whole array, so its length sets the number of samples.
	 */
	public void sample(double[] result);
}
