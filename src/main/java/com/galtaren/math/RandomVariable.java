package com.galtaren.math;

import com.galtaren.finance.calculator.Calculator;

/** 
 * @stereotype bridge
 * @comment This interface is a bridge wrapping the implementation of a class 
 * implementing distribution
 * 
 * I.E. uniform, etc.. random numbers 
 */
public interface RandomVariable
	extends Calculator
{
	/**
	 * Reseeding makes the following samples repeatable.
	 */
	void setSeed(int seed);
	double sample();
	void sample(double[] result);
	
	double pdf(double x);
	/**
	 * cdf(x) is the probability of a value at or below x.
	 */
	double cdf(double x);
}
