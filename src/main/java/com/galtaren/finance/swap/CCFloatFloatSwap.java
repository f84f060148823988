/*
 * Joins CrossCurrencySwap and FloatFloatSwap into one type and adds no methods.
 */
package com.galtaren.finance.swap;

public interface CCFloatFloatSwap extends CrossCurrencySwap, FloatFloatSwap 
{
}
