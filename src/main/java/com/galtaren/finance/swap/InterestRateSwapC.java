/*
 * Abstract base for interest rate swaps, whose subclasses supply createLegs.
 */
package com.galtaren.finance.swap;

public abstract class InterestRateSwapC extends SwapC 
																							
																		implements InterestRateSwap {

	
}
