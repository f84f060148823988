/*
 * Generates normal variates by the polar rejection method. Pairs of uniforms are mapped to (-1,1)
 * and rejected unless they fall strictly inside the unit circle, then scaled by sqrt(-2 ln r / r).
 * Array sampling reads its uniforms from a buffer filled in bulk from the source.
 */
package com.galtaren.math;

/**
 * @stereotype RandomVariable
 * @comment Normally distributed random variate
 */
public class NormalRandomVariableModifiedC
	extends NormalRandomVariableC
{
    public NormalRandomVariableModifiedC()
    {
        super();
        // A bufferIndex equal to buffer.length marks the buffer as empty, so the first array
        // sample fills it. setSeed does the same to drop uniforms drawn before reseeding.
        bufferIndex = 2;
    }
    
    public NormalRandomVariableModifiedC(double mean, double stddev)
    {
        super(mean, stddev);
        bufferIndex = 2;
    }
    
    public void setSeed(int seed)
        {super.setSeed(seed); bufferIndex = buffer.length;}
    
    public double sample()
    {
        if(cachedValueCount==0)
        {  
            double v1,v2,r;
            do
            {
                v1 = 2*source.sample()-1;
                v2 = 2*source.sample()-1;
                
                r = v1*v1 + v2*v2;
            }
            while (r >= 1.0);
            
            final double fac = Math.sqrt(-2*Math.log(r)/r);
            
            cachedValues[1] = v1*fac;
            cachedValues[0] = v2*fac;
            
            cachedValueCount=2;
        }
        return mu+sigma*cachedValues[--cachedValueCount];
    }
    
    public void sample(double[] result)
    {
        for(int i=0; i<result.length-1;)
        {  
            double v1,v2,r;
            do
            {
                if(bufferIndex == buffer.length)
                {
                    // Buffer lengths stay even (2 at first, then twice a result length), so
                    // reading two values at a time lands exactly on buffer.length. For example, a
                    // 5-element result with a 2-slot buffer grows the buffer to 10.
                    if(buffer.length < result.length)
                        buffer = new double[result.length*2];
                    bufferIndex=0;
                    source.sample(buffer);
                }
                
                v1 = 2*buffer[bufferIndex++]-1;
                v2 = 2*buffer[bufferIndex++]-1;
                r = v1*v1 + v2*v2;
            }
            while (r >= 1.0);
            
            final double fac = Math.sqrt(-2*Math.log(r)/r);
            
            result[i++] = mu+sigma*v1*fac;
            result[i++] = mu+sigma*v2*fac;
        }
        
        // If size is odd, one value still remains ...
        if ((result.length % 2) == 1)
            result[result.length-1] = sample();
    }
    
    protected double[] buffer = new double[2];
    protected int bufferIndex;
}
