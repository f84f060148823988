/*
 * newParSwapIndex delegates to the static current instance, so a subclass assigned to current can
 * override _newParSwapIndex to change what is built.
 */
package com.galtaren.finance.swapIndex;

import com.galtaren.util.Factory;

/**
 * Factory for constructing newly instances of swapIndicies.
 */

public class SwapIndexFactory extends Factory {
	protected static SwapIndexFactory current = new SwapIndexFactory();

protected ParSwapIndex _newParSwapIndex() {
	return new ParSwapIndexC();
}

public static ParSwapIndex newParSwapIndex() {
	return current._newParSwapIndex();
}
}
