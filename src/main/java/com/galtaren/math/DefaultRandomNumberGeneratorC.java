package com.galtaren.math;

/**
 * Clients should use the MathFactory to get an instance.
 * 
 * @see RandomNumberGenerator
 */
public class DefaultRandomNumberGeneratorC extends CalculatorWithStateC implements RandomNumberGenerator
{
	/**
	 * Seeds the generator. Only the low 15 bits of the seed are used. Must be called
	 * before any sample() call.
	 */
	public void setSeed(int seed) 
	{
		// Only seeds 0 to 32767 are distinct, so seeds differing only above bit 14 produce the
		// same sequence.
		seed &= 0x7fff;
		shuffledValues = new double[97];
		ix1 = (IC1 - seed)%M1;
		ix1 = (IA1 * ix1 + IC1)%M1;
		ix2 = ix1%M2;
		ix1 = (IA1 * ix1 + IC1)%M1;
		ix3 = ix1%M3;
		// Fills the 97-entry shuffle table before any sample is drawn. The third generator only
		// chooses which slot to return.
		for (int j=0;j<97;j++)
		{
			ix1 = (IA1 * ix1 + IC1)%M1;
			ix2 = (IA2 * ix2 + IC2)%M2;
			shuffledValues[j] = ( ix1 + ix2*RM2)*RM1;
		}
		seeded = true;
	}
	
	/**
	 * Returns the next value . IdcMethodPrecedenceException if method <code>setSeed</code> not called previously
	 * 
	 * @see RandomNumberGenerator
	 */
	public double sample() {
		if (!seeded)
			throw new IdcMethodPrecedenceException("setSeed","sample");
		
		ix1 = (IA1 * ix1 + IC1)%M1;
		ix2 = (IA2 * ix2 + IC2)%M2;
		ix3 = (IA3 * ix3 + IC3)%M3;
		// ix3 lies in [0,M3), so j lies in 0..96. The multiplication 97*(M3-1) is about 23.6
		// million and stays within int.
		int j= (97*ix3)/M3;
		double result = shuffledValues[j];
		// The returned slot is refilled with a fresh value, which decorrelates successive outputs.
		shuffledValues[j] = ( ix1 + ix2*RM2)*RM1;
		
		return result;
	}

	/**
	 * Returns a new set of 1xn doubles .IdcMethodPrecedenceException if method <code>setSeed</code> not called previously
	 *  
	 * @see RandomNumberGenerator
	 */
	public void sample(double[] result)
	{
		if (!seeded)
			throw new IdcMethodPrecedenceException("setSeed","sample");
        
		for (int i=0; i < result.length; i++)
		{
			ix1 = (IA1 * ix1 + IC1)%M1;
			ix2 = (IA2 * ix2 + IC2)%M2;
			ix3 = (IA3 * ix3 + IC3)%M3;
			int j= (97*ix3)/M3;
			result[i] = shuffledValues[j];
			shuffledValues[j] = ( ix1 + ix2*RM2)*RM1;
		}
	}

    //-------------------------------------------------------------
    // member variables and constants
    //-------------------------------------------------------------

    private transient boolean seeded = false;
    /**
     * The state is transient, so a deserialized instance has seeded false and must be reseeded
     * before sampling.
     */
    private transient double[] shuffledValues = new double[97];
    private transient int ix1;
    private transient int ix2;
    private transient int ix3;
    private static final transient int M1 = 259200;
    private static final transient int IA1 = 7141;
    private static final transient int IC1 = 54773;
    private static final transient int M2 = 134456;
    private static final transient int IA2 = 8121;
    private static final transient int IC2 = 28411;
    private static final transient int M3 = 243000;
    private static final transient int IA3 = 4561;
    private static final transient int IC3 = 51349;
    private static final transient double RM1 = 1./M1;
    private static final transient double RM2 = 1./M2;
}
