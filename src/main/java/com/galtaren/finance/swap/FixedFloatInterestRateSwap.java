/*
 * Joins InterestRateSwap and FixedFloatSwap into one type and adds no methods.
 */
package com.galtaren.finance.swap;

public interface FixedFloatInterestRateSwap 
							extends 
								InterestRateSwap, 
								FixedFloatSwap 
{
}
