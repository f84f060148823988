/*
 * Models a normal distribution with mean mu and standard deviation sigma. pdf and cdf standardize
 * the argument first. sample turns pairs of uniforms from the inherited source into pairs of
 * normals and hands them out one at a time through a two-slot cache.
 */
package com.galtaren.math;

/**
 * @stereotype RandomVariable
 * @comment Normally distributed random variate
 */
public class NormalRandomVariableC
	extends RandomVariableC
{
    public NormalRandomVariableC()
        {super();}
    
    public NormalRandomVariableC(double mean, double stddev)
    {
        super();
        mu = mean;
        sigma = stddev;
    }

    public double pdf(double x)
    {
        x=(x-mu)/sigma;
        return Math.exp(-x*x*0.5)*sqrt_two_pi_inv/sigma;
    }
    
    public double cdf(double x)
    {
        x=(x-mu)/sigma;
        
        // The tail area beyond |x| is approximated as the normal density times a fifth-degree
        // polynomial in k with coefficients a1 to a5. The return uses symmetry, giving the tail
        // itself for negative x and one minus it otherwise.
        final double k = 1. / (1. + r * Math.abs(x));
    
        final double N = Math.exp(-x * x * 0.5) * sqrt_two_pi_inv;
    
        final double result = N * (k * (a1 + k * (a2 + k * (a3 + k * (a4 + k * a5)))));
        return x < 0. ? result : (1. - result);
    }
    
    /**
     * Clearing the cache makes the next sample come from the reseeded source rather than from a
     * value drawn before reseeding.
     */
    public void setSeed(int seed)
        {source.setSeed(seed); cachedValueCount=0;}

    public double sample()
    {
        // cachedValueCount counts the values left in the cache. A new pair is made only when the
        // cache is empty, so the second call of each pair returns cachedValues[0] without drawing.
        if(cachedValueCount==0)
        {  
            final double r = Math.sqrt(-2 * Math.log(source.sample()));
            final double a = two_pi * source.sample();
            
            cachedValues[1] = r * Math.cos(a);
            cachedValues[0] = r * Math.sin(a);
            
            cachedValueCount=2;
        }
        return mu+sigma*cachedValues[--cachedValueCount];
    }
    
    public void sample(double[] result)
    {
        // Converts the uniforms to normals in place, two at a time, applying mu and sigma.
        // The last entry of an odd length comes from sample(), which does apply them.
        source.sample(result);
        for(int i=0; i<result.length-1;)
        {  
            final double r = Math.sqrt(-2 * Math.log(result[i]));
            final double a = two_pi * result[i+1];
        
            result[i++] = mu + sigma * r * Math.cos(a);
            result[i++] = mu + sigma * r * Math.sin(a);
        }
        
        // If size is odd, one value still remains ...
        if ((result.length % 2) == 1)
            result[result.length-1] = sample();
    }
    
    protected double mu = 0.;
    protected double sigma = 1.;
    protected double[] cachedValues = new double[2];
    protected int cachedValueCount=0;
    private static final double sqrt_two_pi_inv = 0.39894228040143;
    private static final double two_pi = Math.PI*2;
    private static final double r=0.2316419;
    private static final double a1=0.31938153;
    private static final double a2=-0.356563782;
    private static final double a3=1.781477937;
    private static final double a4=-1.821255978;
    private static final double a5=1.330274429;
}
