/*
 * Declares minimization of a MultiVariateFunction from a starting x with a lambda array, taking an
 * optional tolerance that otherwise defaults to TOLERANCE.
 */
package com.galtaren.math;

import com.galtaren.finance.calculator.Calculator;

/**
 * Minimize a real valued function of many variables.
 */
public interface Minimizer extends Calculator
{
	double TOLERANCE = 3E-8;
	
	void findMinimum(MultiVariateFunction function,
			 		 double[] x, double[] lambda)
		throws MinimumNotFoundException;

	void findMinimum(MultiVariateFunction function,
			         double[] x, double[] lambda,
			 		 double tol)
		throws MinimumNotFoundException;
}
