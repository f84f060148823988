package com.galtaren.math;

/**
 * An interface that defines the capabilities required of functions with
 * vector inputs and outputs in Nonlinear Optimization.
 */
public interface DiffableMap
{
	/**
	 * Evaluates the function at <code>pArgs</code>.
	 * 
	 * @param pArgs input arguments
	 * @param pValues output values
	 */
	public void value(double[] pArgs, double[] pValues);

	/**
	 * Calculates the jacobian with respect to the input arguments
	 * of the map.
	 * 
	 * @param pArgs the input arguments
	 * @param pJacobian the output jacobian
	 */
	public void jacobian(double[] pArgs, double[][] pJacobian);
}
