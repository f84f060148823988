/*
 * Replaceable factory for FX volatility masks, surfaces, pricing data elements, surface builders,
 * definitions and interpolators. Each public static method delegates to a protected underscore
 * method on the shared instance held in current. A subclass installed through setInstance
 * therefore changes what every static call builds. The two underscore methods that start from a
 * plain mask or pricing element obtain it through the static entry point, so they pick up the
 * installed instance's overrides too.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interpolator.InterpolatorFactory;
import com.galtaren.finance.volatility.VolatilitySurfaceBuilder;
import com.galtaren.util.Factory;

public class FXVolatilityFactory extends Factory {
	
/**
 * Shared instance used by every static method; it starts as the base factory and only setInstance
 * replaces it.
 */
protected static FXVolatilityFactory current = new FXVolatilityFactory();
protected FXImpliedVolatilityMarketDataElementMask _newFXImpliedVolatilityMarketDataElementMask() {
    return new FXImpliedVolatilityMarketDataElementMaskC();
}

protected FXImpliedVolatilityMarketDataElementMask _newFXImpliedVolatilityMarketDataElementMask( FXImpliedVolatilitySurface vol ) {
    FXImpliedVolatilityMarketDataElementMask newMask = newFXImpliedVolatilityMarketDataElementMask();
    // A null currency on the surface is skipped, leaving the new mask's own default for it; a
    // surface with only a dealt currency yields a mask with only that currency copied.
    if (vol.getDealtCurrency() != null ){
        newMask.setDealtCurrency(vol.getDealtCurrency());
    }
    if (vol.getSettledCurrency() != null ){
        newMask.setSettledCurrency(vol.getSettledCurrency());
    }
    return newMask;
}
protected FXImpliedVolatilitySurface _newFXImpliedVolatilitySurface()
{
    return new FXImpliedVolatilitySurfaceC();
  
}
protected FXImpliedVolatilitySurface _newFXImpliedVolatilitySurface(FXVolatilitySurfaceDefinition volDef)
{
	// Delegates construction to the builder the definition carries, and the cast requires an FX
	// surface back. If that builder is an FXVolatilitySurfaceBuilderC, a non-FX definition yields
	// null, which passes the cast unchanged.
	FXImpliedVolatilitySurface fxVol = (FXImpliedVolatilitySurface)volDef.getVolatilitySurfaceBuilder().buildVolatilitySurface(volDef);
	return fxVol;
}
protected FXImpliedVolatilitySurfacePricingDataElement _newFXImpliedVolatilitySurfacePricingDataElement() {
    return new FXImpliedVolatilitySurfacePricingDataElementC();
}
protected FXImpliedVolatilitySurfacePricingDataElement _newFXImpliedVolatilitySurfacePricingDataElement(Currency ccyDealt, Currency ccySettled) {
    FXImpliedVolatilitySurfacePricingDataElement pde = newFXImpliedVolatilitySurfacePricingDataElement();
    // Only the requirement pair is set; the mask currencies are not touched here.
    pde.setRequirementDealtCurrency(ccyDealt);
    pde.setRequirementSettledCurrency(ccySettled);
    return pde;
}
protected VolatilitySurfaceBuilder _newFXVolatilitySurfaceBuilder() {
    return new FXVolatilitySurfaceBuilderC();
}
protected FXVolatilitySurfaceDefinition _newFXVolatilitySurfaceDefinition() {
    return new FXVolatilitySurfaceDefinitionC();
}
protected FXVolatilitySurfaceInterpolatorC _newFXVolatilitySurfaceInterpolator() {
	FXVolatilitySurfaceInterpolatorC interp = new FXVolatilitySurfaceInterpolatorC();
	// The second dimension interpolates over date periods and the first over doubles, each taken
	// from InterpolatorFactory.
	interp.setSecondDimensionInterpolator( InterpolatorFactory.newDatePeriodDoubleInterpolator() );
	interp.setFirstDimensionInterpolator( InterpolatorFactory.newDoubleDoubleInterpolator() );
	return interp;
}
public static FXVolatilityFactory getInstance() {
    return current;
}
public static FXImpliedVolatilityMarketDataElementMask newFXImpliedVolatilityMarketDataElementMask () {
    return getInstance()._newFXImpliedVolatilityMarketDataElementMask();
}
public static FXImpliedVolatilityMarketDataElementMask newFXImpliedVolatilityMarketDataElementMask(FXImpliedVolatilitySurface vol) {
    return getInstance()._newFXImpliedVolatilityMarketDataElementMask(vol);
        
}
public static FXImpliedVolatilitySurface newFXImpliedVolatilitySurface() {
    
    return getInstance()._newFXImpliedVolatilitySurface();
   
}
public static FXImpliedVolatilitySurface newFXImpliedVolatilitySurface(FXVolatilitySurfaceDefinition volDef) {

	return getInstance()._newFXImpliedVolatilitySurface(volDef);

}
public static FXImpliedVolatilitySurfacePricingDataElement newFXImpliedVolatilitySurfacePricingDataElement () {
    
    return getInstance()._newFXImpliedVolatilitySurfacePricingDataElement();
    
}
public static FXImpliedVolatilitySurfacePricingDataElement newFXImpliedVolatilitySurfacePricingDataElement ( Currency ccyDealt, Currency ccySettled )
{
    
    return getInstance()._newFXImpliedVolatilitySurfacePricingDataElement(ccyDealt, ccySettled);
    
}
public static VolatilitySurfaceBuilder newFXVolatilitySurfaceBuilder() {
    return getInstance()._newFXVolatilitySurfaceBuilder();
}
public static FXVolatilitySurfaceDefinition newFXVolatilitySurfaceDefinition () {
    
    return getInstance()._newFXVolatilitySurfaceDefinition();
    
}
public static FXVolatilitySurfaceInterpolatorC newFXVolatilitySurfaceInterpolator() {
	return getInstance()._newFXVolatilitySurfaceInterpolator();
}
/**
 * Although this is an instance method, it replaces the static shared instance, so the change
 * affects every later static call.
 */
protected void setInstance(FXVolatilityFactory factoryInstance)
{
    current = factoryInstance;
}
}
