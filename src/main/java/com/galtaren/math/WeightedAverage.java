package com.galtaren.math;

/** 
 * @stereotype bridge
 * @comment This interface is a bridge wrapping the implementation of Weighted averages
 *
 */
public interface WeightedAverage{
	/**
	 * returns the weighted average for the sequence x={xi} with the same number of weights 
	 * w ={wj} 
	 */
	double weightedAverage(double[] x, double[] w);
}
