package com.galtaren.broker.model;

/**
 * Represents an outright tenor spread.
 */
public class OutrightTenorSpreadC extends TenorSpreadC implements OutrightTenorSpread {
	
}
