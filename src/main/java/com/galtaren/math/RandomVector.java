package com.galtaren.math;

import com.galtaren.finance.calculator.Calculator;

/** 
 * @stereotype relation
 * @comment This interface is a relation between random variables
 * related through their covariance
 */
public interface RandomVector
	extends Calculator
{
	/**
	 * Seeds the underlying normal source so a run can be repeated.
	 */
	void setSeed(int seed);
	/**
	 * Number of components, n, in each sample.
	 */
	int getSize();
	
	/**
	 * Calculate random correlated samples
	 * @return the vector of correlated random samples
	 */
	double[] sample();
	
	/**
	 * Calculate random correlated samples
	 * @param sample the vector in which to store the samples
	 */
	void sample(double[] sample);
	
	/** Get the covariance matrix
	 * @return the covariance 2D array
	 */
	double[][] getCovariance();
}
