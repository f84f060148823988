package com.galtaren.broker.model;

/**
 * A {@link TenorSpread} for swaps.
 */
public interface SwapTenorSpread extends TenorSpread {

}
