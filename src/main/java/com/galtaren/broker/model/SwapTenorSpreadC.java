package com.galtaren.broker.model;

/**
 * Persistent implementation for {@link SwapTenorSpread}.
 */
public class SwapTenorSpreadC extends TenorSpreadC implements SwapTenorSpread {

}
