/*
 * Brownian bridge pinned to A at t0 and B at t1. At time t it is normal, with mean linear from A
 * to B and spread sigma*sqrt((t-t0)(t1-t)/(t1-t0)). sample, pdf and cdf all rescale one standard
 * normal source.
 */
package com.galtaren.math;

class BrownianBridgeC implements StochasticProcess
{
	private double t0;
	private double t1;
	private double A;
	private double B;
	private double sigma;
    private RandomVariable stdNormalSource = MathFactory.newStandardNormalRandomVariable();

	public BrownianBridgeC(double startTime, double endTime, double startValue, double endValue, double volatility)
	{
		t0 = startTime;
		t1 = endTime;
		A = startValue;
		B = endValue;
		sigma = volatility;
	}
	
    public void setSeed(int seed)
    {
        stdNormalSource.setSeed(seed);
    }

    public double sample(double t)
    {
        return mean(t) + standardDeviation(t)*stdNormalSource.sample();
    }

    public double pdf(double x, double t)
    {
        return stdNormalSource.pdf((x - mean(t))/standardDeviation(t))/standardDeviation(t);
    }

    public double cdf(double x, double t)
    {
        return stdNormalSource.cdf((x - mean(t))/standardDeviation(t));
    }

    private double mean(double t)
    {
        return A + (B - A)*((t-t0)/(t1-t0));
    }
    
    private double standardDeviation(double t)
    {
        // Zero at t0 and t1; t0=0, t1=1, t=0.5 gives sigma*sqrt(0.25), which is 0.5*sigma.
        return sigma*Math.sqrt((t-t0)*(t1-t)/(t1-t0));
    }
}
