package com.galtaren.finance.swap;

/**
 * Marker type for swaps whose legs are in different currencies.
 */
public interface CrossCurrencySwap extends Swap {
	// empty interface
}
