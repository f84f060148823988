package com.galtaren.math;

import com.galtaren.finance.calculator.Calculator;

/** Calculates a numerical estimate of a definite integral using the specified algorithm. */
public interface Integrator extends Calculator 
{
	/** A default tolerance for algorithms. */
	public static final double TOLERANCE = 3.e-15;

	/**
	 * Computes a numerical estimate of the integral of <code>f</code> over the
	 * interval [a,b] using a default tolerance.
	 */
	public double integrate(Function f, double a, double b);
	
	/**
	 * Computes a numerical estimate of the integral of <code>f</code> over the 
	 * interval [a,b] using the specified tolerance.
	 */
	public double integrate(Function f, double a, double b, double tol);
}
