package com.galtaren.math;

import com.galtaren.finance.calculator.Calculator;

/** find the root of a set of functions. Requires a function
 * to calculate f where f(x)=f(x1,x2,...,xn) is the set of functions whose root is 
 * to be found, and its jacobian J. 
 * J(i,j) = (df(i)/dx(j))
 */
public interface RootFinder extends Calculator
{
	/**
	 * Absolute tolerance, used for both the step sum and the residual sum.
	 */
	double TOLERANCE = 1.0e-15;
	
	/**	given initial guesses for a root in these functions(),
	 * this routine will use newton iteration to attempt
	 * to improve the root. Throws if the root has not converged
	 * @param function function to find roots of
	 * @param x the initial guess for the root in those functions are zero.
	 * the x-values on output should be root values. 
	 */
	void findRoot(DiffableMap function, double[] x)
		throws RootNotFoundException;
}
