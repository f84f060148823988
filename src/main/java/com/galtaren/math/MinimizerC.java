package com.galtaren.math;

import com.galtaren.finance.calculator.CalculatorC;

/**
 * Minimize a real valued function of many variables.
 */
abstract class MinimizerC 
		extends CalculatorC 
		implements Minimizer
{
	public MinimizerC()
		{super();}

	/**
	 * Multivariate minimizer
	 * @param function the multivariate function to minimize 
	 * @param x the vector of initial values for the search. 
	 * 		  On output x holds the location of the minimum.
	 */
	protected abstract void findMinimumOnce(
			MultiVariateFunction function,
			double[] x, double[] lambda,
			double tol) 
		throws MinimumNotFoundException;
	
	/**
	 * Multivariate minimizer using the default tolerance
	 * @param function the multivariate function to minimize 
	 * @param x the vector of initial values for the search. 
	 * 		  On output x holds the location of the minimum.
	 */
	public void findMinimum(MultiVariateFunction function,
				  double[] x, double[] lambda)
		throws MinimumNotFoundException
	{
		// Delegates so both overloads share the same two-pass run.
		findMinimum(function,x,lambda,Minimizer.TOLERANCE);
	}

	public void findMinimum(MultiVariateFunction function,
			               double[] x, double[] lambda,
			 		       double tolerance)
		throws MinimumNotFoundException
	{
		// run twice, restarting from the first result
		findMinimumOnce(function,x,lambda,tolerance);
		// The second pass starts from the result of the first, which lets a search that stopped
		// too early move on again.
		findMinimumOnce(function,x,lambda,tolerance);
	}
}
