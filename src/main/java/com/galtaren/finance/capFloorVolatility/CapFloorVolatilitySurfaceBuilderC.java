/*
 * Builds cap/floor volatility surfaces from definitions, accepting only cap/floor definitions and
 * returning null for any other kind, with new surfaces obtained from CapFloorVolatilityFactory.
 */
package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.volatility.ImpliedVolatilitySurface;
import com.galtaren.finance.volatility.VolatilitySurfaceBuilderC;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;

public class CapFloorVolatilitySurfaceBuilderC extends VolatilitySurfaceBuilderC {

	protected ImpliedVolatilitySurface buildCapFloorVolatilitySurface(CapFloorVolatilitySurfaceDefinition surfaceDef) {

		// Calls the superclass directly because calling buildVolatilitySurface here would dispatch
		// back to the override below and recurse.
		CapFloorVolatilitySurface capFloorVolSurface = (CapFloorVolatilitySurface) super.buildVolatilitySurface(surfaceDef);
		return capFloorVolSurface;

	}

	public ImpliedVolatilitySurface buildVolatilitySurface(VolatilitySurfaceDefinition surfaceDef) {

		if (surfaceDef instanceof CapFloorVolatilitySurfaceDefinition) {
			return buildCapFloorVolatilitySurface((CapFloorVolatilitySurfaceDefinition) surfaceDef);
		} else {
			return null;
		}
	}

	protected ImpliedVolatilitySurface newImpliedVolatilitySurface() {
		return CapFloorVolatilityFactory.newCapFloorVolatilitySurface();
	}
}
