/*
 * Declares a minimizer of a one-variable Function within a Bracket, with an optional tolerance
 * that defaults to TOLERANCE.
 */
package com.galtaren.math;

import com.galtaren.finance.calculator.Calculator;

/** Return abscissa of minimum of function */
public interface OneDMinimizer extends Calculator
{
	public final static double TOLERANCE = 3.0e-8;

	double findMinimum(Function function, Bracket bracket)
		throws MinimumNotFoundException;

	double findMinimum(Function function, Bracket bracket, double tol)
		throws MinimumNotFoundException;
}
