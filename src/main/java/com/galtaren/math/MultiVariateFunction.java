package com.galtaren.math;

/**
 * The subject of multidimensional minimization is a real-valued function of n variables
 * (functions(x): R^n -> R ). Minimization can be done with routines that
 * require only function evaluations: (1) Downhill Simplex Method. (2) Powell's method
 * Firstderivative gradient methods: (1) Conjugate Gradient i.e. Fletcher-Reeves-Polak-Ribiere method.
 * (2) Variable Metric i.e. Davidon-Fletcher-Powell method. (3) Quasi-Newton methods
 * (Secondderivativehessian methods):
 *
 * B = H^-1
 * delta x = -B*grad f
 */
public interface MultiVariateFunction
{
	/**
	 * Objective value at point x. Minimizers call it many times, so it should not change x.
	 */
	double value(double[] x);
}
