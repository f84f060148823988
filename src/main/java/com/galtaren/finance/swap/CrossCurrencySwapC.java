/*
 * Abstract base for cross-currency swaps, whose subclasses supply createLegs.
 */
package com.galtaren.finance.swap;

public abstract class CrossCurrencySwapC extends SwapC implements CrossCurrencySwap {
}
