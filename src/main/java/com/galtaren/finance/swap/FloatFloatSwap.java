package com.galtaren.finance.swap;

/**
 * Marker type for swaps with two floating legs.
 */
public interface FloatFloatSwap extends Swap {
	// empty interface
}
