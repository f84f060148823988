/*
 * Joins CrossCurrencySwap and FixedFixedSwap into one type and adds no methods.
 */
package com.galtaren.finance.swap;

public interface CCFixedFixedSwap extends CrossCurrencySwap, FixedFixedSwap {

}
