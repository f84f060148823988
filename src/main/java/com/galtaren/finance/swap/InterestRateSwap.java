package com.galtaren.finance.swap;

/**
 * Marker type for single-currency swaps.
 */
public interface InterestRateSwap extends Swap {
	// empty interface
}
