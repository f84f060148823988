/*
 * Geometric Brownian bridge, built as a Brownian bridge over the logs of the end values whose
 * samples are exponentiated, so every sample is positive.
 */
package com.galtaren.math;

import com.galtaren.exception.IdcUnimplementedException;

class GeometricBrownianBridgeC implements StochasticProcess
{
	private StochasticProcess brownianBridge;
	
	public GeometricBrownianBridgeC(double startTime, double endTime, double startValue, double endValue, double volatility)
	{
		// Start and end values must be positive for their logs to be finite.
		brownianBridge = new BrownianBridgeC(startTime, endTime, Math.log(startValue), Math.log(endValue), volatility);		
	}

	public void setSeed(int seed)
	{
		brownianBridge.setSeed(seed);
	}
	
	public double sample(double t)
	{
		return Math.exp(brownianBridge.sample(t));
	}
	
	public double pdf(double x, double t)
	{
		throw new IdcUnimplementedException();
	}

	public double cdf(double x, double t)
	{
		throw new IdcUnimplementedException();
	}
}
