/*
 * Joins InterestRateSwap and FloatFloatSwap into one type and adds no methods.
 */
package com.galtaren.finance.swap;

public interface FloatFloatInterestRateSwap 
								extends 
									InterestRateSwap,
									FloatFloatSwap
{
	//empty interface
}
