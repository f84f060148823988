package com.galtaren.broker.model;

/**
 * This interface defines a tenor spread. Implementations of this interface hold tenor spread informations 
 * for a given tenor.
 */
public interface OutrightTenorSpread extends TenorSpread {
	
}
