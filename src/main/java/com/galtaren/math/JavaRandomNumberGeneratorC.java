package com.galtaren.math;

import java.util.Random;

/** 
 * Clients should access this class through the MathFactory.
 * 
 * @see RandomNumberGenerator
 */
public class JavaRandomNumberGeneratorC extends CalculatorWithStateC implements RandomNumberGenerator
{
	/**
	 * Transient, but the field initializer does not run on deserialization, so a deserialized
	 * source is null.
	 */
	private transient Random source = new Random();
	private transient boolean seeded = false;

	/**
	 * creates a new Random() object seeded with <code>seed</code>.
	 */
	public void setSeed(int seed) 
	{
		// The seeded flag is set even though Random could sample without a seed. This keeps the
		// setSeed-first contract the same as in the default generator.
		seeded = true;
		source = new Random(seed);
	}
	
	/**
	 * Returns the next value . IdcMethodPrecedenceException if method <code>setSeed</code> not called previously
	 * 
	 * @see RandomNumberGenerator
	 */
	public double sample() {
		if (!seeded)
			throw new IdcMethodPrecedenceException("setSeed","sample");
		return source.nextDouble();
	}

	/**
	 * populates <code>result</code> with values from Random instance . IdcMethodPrecedenceException if method <code>setSeed</code> 
	 * not called previously
	 * 
	 * @see RandomNumberGenerator
	 */
	public void sample(double[] result) {
		if (!seeded)
			throw new IdcMethodPrecedenceException("setSeed","sample");
		for (int i=0; i < result.length; i++)
		{
			result[i] = source.nextDouble();
		}
	}
}
