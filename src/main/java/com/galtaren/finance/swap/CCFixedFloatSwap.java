/*
 * Joins CrossCurrencySwap and FixedFloatSwap into one type and adds no methods.
 */
package com.galtaren.finance.swap;

public interface CCFixedFloatSwap 
							extends 
								CrossCurrencySwap, 
								FixedFloatSwap 
{
}
