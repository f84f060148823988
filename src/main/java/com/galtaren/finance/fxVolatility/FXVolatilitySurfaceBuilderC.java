/*
 * Builds FX implied volatility surfaces from FX surface definitions, letting the superclass build
 * the surface and then setting the dealt and settled currencies taken from the definition.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.volatility.ImpliedVolatilitySurface;
import com.galtaren.finance.volatility.VolatilitySurfaceBuilderC;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;

public class FXVolatilitySurfaceBuilderC extends VolatilitySurfaceBuilderC {

protected ImpliedVolatilitySurface buildFXVolatilitySurface(FXVolatilitySurfaceDefinition surfaceDef) {

    // The cast relies on the superclass producing an FX surface; newImpliedVolatilitySurface below
    // supplies one from FXVolatilityFactory.
    FXImpliedVolatilitySurface fxVolSurface = (FXImpliedVolatilitySurface) super.buildVolatilitySurface(surfaceDef);

    fxVolSurface.setDealtCurrency(surfaceDef.getDealtCurrency());
    fxVolSurface.setSettledCurrency(surfaceDef.getSettledCurrency());

    return fxVolSurface;
}
public ImpliedVolatilitySurface buildVolatilitySurface(VolatilitySurfaceDefinition surfaceDef) {

    if (surfaceDef instanceof FXVolatilitySurfaceDefinition) {
        return buildFXVolatilitySurface((FXVolatilitySurfaceDefinition) surfaceDef);
    }
    else {//cannot handle other definitions, return null
        return null;
    }

}
protected ImpliedVolatilitySurface newImpliedVolatilitySurface() {
    return FXVolatilityFactory.newFXImpliedVolatilitySurface();
}
}
