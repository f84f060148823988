/*
 * Base for random variables: it holds a uniform source from MathFactory and delegates setSeed and
 * sample to it, leaving pdf, cdf and array sampling to subclasses.
 */
package com.galtaren.math;

/** 
 * @stereotype RandomVariable
 * distribution
 */
public abstract class RandomVariableC
	extends CalculatorWithStateC
	implements RandomVariable
{
	public RandomVariableC()
		{super();}
	
	public void setSeed(int seed)
		{source.setSeed(seed);}

	public double sample()
		{return source.sample();}
	
	protected transient RandomNumberGenerator source = 
		MathFactory.newRandomNumberGenerator();
}
