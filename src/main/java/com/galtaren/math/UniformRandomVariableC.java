package com.galtaren.math;

/** 
 * @stereotype RandomVariable
 */
public class UniformRandomVariableC
	extends RandomVariableC
{
	/** default constructor **/
	public UniformRandomVariableC()
		{super();}
	/**
	 * construct with a left and right boundary
	 * @param left left boundary on the interval
	 * @param right right boundary on the interval 
	 */
	public UniformRandomVariableC(double left, double right)
		{this.a = left; this.b = right;}
	/**
	 * @param x the value at which to calculate the
	 * cumulative distribution
	 */
	public double cdf(double x)
	{
		// Below a the result is 0, above b it is 1, and linear in between, e.g. a=0, b=4, x=1
		// gives 0.25.
		double result=0;
		if(x > b)
			{result = 1;}
		else if(x > a)
			{result = (x-a)/(b-a);}
		return result;
	}
	/**
	 * @param x the value at which to calculate the
	 * probability distribution
	 */
	public double pdf(double x)
		{return(((x<a) || (x>=b)) ? 0 : 1/(b-a));}
	/**
	 * @return a random number from the source on interval a,b
	 */
	public double sample()
		{return a+(b-a)*source.sample();}
	/**
	 * @param result the vector in which to store the samples
	 */
	public void sample(double[] result)
	{	
		source.sample(result);
		// Maps each uniform from (0,1) to (a,b) in place.
		for(int i=0; i<result.length;++i) result[i] = a+(b-a)*result[i];
	}
	/** left boundary */
	private double a=0;
	/** right boundary */
	private double b=1;
}
