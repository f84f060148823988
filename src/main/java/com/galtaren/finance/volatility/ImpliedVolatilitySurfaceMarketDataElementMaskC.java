package com.galtaren.finance.volatility;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementMaskC;

/**
 * The mask's identity is the base mask identity plus the instrument's short name.
 */
public class ImpliedVolatilitySurfaceMarketDataElementMaskC extends MarketDataElementMaskC implements ImpliedVolatilitySurfaceMarketDataElementMask {
	
	private Instrument instrument;

/**
 * No arg constructor
 */
public ImpliedVolatilitySurfaceMarketDataElementMaskC() {
	super();
	// Fixes the type of market data element this mask selects to ImpliedVolatilitySurface.
	setMarketDataElementInterface(ImpliedVolatilitySurface.class);
}
                        
/**
 * Determines if two objects can be considered to be the same.
 *
 * @param object 
 * @return boolean
 */
public boolean equals(Object object) {
	// The cast below assumes that the superclass check has already rejected objects of other
	// classes.
	if (!super.equals(object)) { return false; }
	ImpliedVolatilitySurfaceMarketDataElementMaskC castObject = (ImpliedVolatilitySurfaceMarketDataElementMaskC ) object;
	if (instrument == null) {
		if (castObject.getInstrument() != null) { return false; }
	}
	else if (castObject.getInstrument() == null
			|| !instrument.getShortName().equals(castObject.getInstrument().getShortName())) { return false; }
	return true;
}
                        
    /**
     * Returns the instrument of the ImpliedVolatilitySurface. To match a ImpliedVolatilitySurface
     * the instruments must format the same to each other.
     * @return finance.instrument.Instrument
     */
public Instrument getInstrument() {
	return instrument;
}
/**
 * Creates the surface this mask describes.
 * @return com.galtaren.finance.marketData.MarketDataElement
 */
protected MarketDataElement createMarketDataElement() {
	return new ImpliedVolatilitySurfaceC();
}
                        
/**
 * Generates a number with good distribution for use in hashing.
 *
 * @return int
 */
public int hashCode() {
	// When the instrument is null, the hash falls back to the superclass hash. This stays
	// consistent with equals, where two null instruments compare as equal.
	int prime = 1000003;
	int result = super.hashCode();
	if (instrument != null) {
		result = prime * result + instrument.getShortName().hashCode();
	}
	return result;
}
                        
    /**
     * Sets the Instrument of the ImpliedVolatilitySurface. To match a ImpliedVolatilitySurface
     * the instruments must format the same to each other.
     * @param anInstrument Instrument
     */
public void setInstrument(Instrument anInstrument) {
	instrument = anInstrument;
}
}
