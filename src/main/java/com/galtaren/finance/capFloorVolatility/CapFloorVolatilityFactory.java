/*
 * Creates the cap/floor volatility objects (surfaces, definitions, builders, interpolators, masks
 * and pricing data elements) through public static methods that each forward to a protected
 * underscore-prefixed method on the instance held in current. Because every static call goes
 * through current, a subclass that overrides the underscore methods and installs itself with
 * setInstance changes what all callers receive without touching them. Building a surface from a
 * definition is handed to the builder held by that definition.
 */
package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.volatility.VolatilitySurfaceBuilder;
import com.galtaren.util.Factory;

/** Factory for the cap/floor volatility subject area.
 * The static methods dispatch to the current singleton instance, which by default returns
 * the vanilla implementations. A subclass instance may be installed through setInstance
 * to return specialised versions.
 * @stereotype factory
  */


public class CapFloorVolatilityFactory extends Factory {

/**
 * Shared by every static method; it is set by the static initializer and replaced only through
 * setInstance.
 */
protected static CapFloorVolatilityFactory current;

static {
	// Create default instance
	current = new CapFloorVolatilityFactory();
}

protected CapFloorVolatilityMarketDataElementMask _newCapFloorVolatilityMarketDataElementMask() {
	return new CapFloorVolatilityMarketDataElementMaskC();
}

protected CapFloorVolatilityMarketDataElementMask _newCapFloorVolatilityMarketDataElementMask(CapFloorVolatilitySurface vol) {
	// Goes back through the static method, so the mask comes from whichever instance is current,
	// not necessarily this one.
	CapFloorVolatilityMarketDataElementMask newMask = newCapFloorVolatilityMarketDataElementMask();
	return newMask;
}

/** Instantiates a new CapFloorVolatilitySurfacePricingDataElement
 */

public static CapFloorVolatilitySurfacePricingDataElement newCapFloorVolatilitySurfacePricingDataElement()  {
	return current._newCapFloorVolatilitySurfacePricingDataElement();
}

protected CapFloorVolatilitySurfacePricingDataElement _newCapFloorVolatilitySurfacePricingDataElement()  {
	return new CapFloorVolatilitySurfacePricingDataElementC();
}

protected CapFloorVolatilitySurface _newCapFloorVolatilitySurface() {
	return new CapFloorVolatilitySurfaceC();
}

/**
 * builds a volatility surface from the definition using the definition's builder
 */
protected CapFloorVolatilitySurface _newCapFloorVolatilitySurface(CapFloorVolatilitySurfaceDefinition volDef) {
	// The definition's builder decides the concrete class; the cast throws if the builder returns
	// a surface of another type, while a null result passes through as null.
	CapFloorVolatilitySurface fxVol = (CapFloorVolatilitySurface) volDef.getVolatilitySurfaceBuilder().buildVolatilitySurface(volDef);
	return fxVol;
}

protected VolatilitySurfaceBuilder _newCapFloorVolatilitySurfaceBuilder() {
	return new CapFloorVolatilitySurfaceBuilderC();
}

/**
 * builds a basic CapFloorVolatilitySurfaceDefinition
 */
protected CapFloorVolatilitySurfaceDefinition _newCapFloorVolatilitySurfaceDefinition()  {
	return new CapFloorVolatilitySurfaceDefinitionC();
}

public static CapFloorVolatilityFactory getInstance() {
	return current;
}

protected CapFloorVolatilitySurfaceInterpolator _newCapFloorVolatilitySurfaceInterpolator() {
	CapFloorVolatilitySurfaceInterpolator surfaceInterpolator = new CapFloorVolatilitySurfaceInterpolatorC();
	return surfaceInterpolator;
}

public static CapFloorVolatilityMarketDataElementMask newCapFloorVolatilityMarketDataElementMask() {
	return current._newCapFloorVolatilityMarketDataElementMask();
}

public static CapFloorVolatilityMarketDataElementMask newCapFloorVolatilityMarketDataElementMask(CapFloorVolatilitySurface vol) {
	return current._newCapFloorVolatilityMarketDataElementMask(vol);
}

public static CapFloorVolatilitySurface newCapFloorVolatilitySurface() {
	return current._newCapFloorVolatilitySurface();
}

public static CapFloorVolatilitySurface newCapFloorVolatilitySurface(CapFloorVolatilitySurfaceDefinition volDef) {
	return (current._newCapFloorVolatilitySurface(volDef));
}

public static VolatilitySurfaceBuilder newCapFloorVolatilitySurfaceBuilder() {
	return current._newCapFloorVolatilitySurfaceBuilder();
}

/**
 * builds a basic CapFloorVolatilitySurfaceDefinition
 */
public static CapFloorVolatilitySurfaceDefinition newCapFloorVolatilitySurfaceDefinition() {
	return current._newCapFloorVolatilitySurfaceDefinition();
}

public static CapFloorVolatilitySurfaceInterpolator newCapFloorVolatilitySurfaceInterpolator() {
	return current._newCapFloorVolatilitySurfaceInterpolator();
}

/**
 * An instance method that writes the static field, so any instance can replace the factory for the
 * whole class; static calls made afterwards use the new instance.
 */
protected void setInstance(CapFloorVolatilityFactory factoryInstance) {
 	current = factoryInstance;
}
}
