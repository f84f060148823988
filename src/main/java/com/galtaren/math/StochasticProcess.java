package com.galtaren.math;

/*
 * Process sampled at a given time, with pdf(x,t) and cdf(x,t)
 */
interface StochasticProcess
{
	void setSeed(int seed);
	/**
	 * Draws a value of the process at the given time.
	 */
	double sample(double time);
	
	double pdf(double arg, double time);
	double cdf(double arg, double time);
}
