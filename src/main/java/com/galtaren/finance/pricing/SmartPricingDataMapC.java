/*
 * Acts as a pricing data map that stores nothing and instead builds, on each lookup, a new mask
 * element from the requirements of the element asked for. getMatchingPricingDataElement picks zero
 * curve, FX implied volatility or cap/floor volatility handling by runtime type and copies
 * requirement fields into mask fields of a new element of that kind. Storage methods do nothing,
 * and deepCopy returns a new instance from the factory.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityFactory;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfacePricingDataElement;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurfacePricingDataElement;
import com.galtaren.finance.fxVolatility.FXVolatilityFactory;
import com.galtaren.finance.zeroCurve.ZeroCurveFactory;
import com.galtaren.finance.zeroCurve.ZeroCurvePricingDataElement;
import com.galtaren.persistence.NamedEntityC;

import java.util.Vector;

/**
 * An implementation of PricingDataMap which matches any input PricingDataElement to an 
 * appropriate PricingDataElement for PricingDataCollector and PricingDataSession
 */

public class SmartPricingDataMapC extends NamedEntityC implements PricingDataMap {

public SmartPricingDataMapC() {
	super();
}

public void clearPricingDataMap() {}
/**
 * Answers true for every element, including types for which getMatchingPricingDataElement returns
 * null.
 */
public boolean containsPricingDataElement(PricingDataElement anElement) {return true;}

public PricingDataMap deepCopy() { return PricingFactory.newSmartPricingDataMap();}
/**
 * Matching uses isAssignableFrom, so subclasses are accepted and the first check that matches
 * wins; a null element throws NullPointerException at getClass.
 */
public PricingDataElement getMatchingPricingDataElement(PricingDataElement anElement) 
{ 
	//Builds a new mask element from the requirements of the input element
	if (ZeroCurvePricingDataElement.class.isAssignableFrom(anElement.getClass())) 
		return matchingPricingDataElement((ZeroCurvePricingDataElement) anElement);
	if (FXImpliedVolatilitySurfacePricingDataElement.class.isAssignableFrom(anElement.getClass())) 
		return matchingPricingDataElement((FXImpliedVolatilitySurfacePricingDataElement) anElement);
	if (CapFloorVolatilitySurfacePricingDataElement.class.isAssignableFrom(anElement.getClass())) 
		return matchingPricingDataElement((CapFloorVolatilitySurfacePricingDataElement) anElement);
		
	// Any element outside the three types yields null, which callers have to handle.
	return null;
}
public PricingDataMap getParentPricingDataMap() {return null;}

public Vector getPricingDataElementsAsVector() {return new Vector();}
private PricingDataElement matchingPricingDataElement(
	CapFloorVolatilitySurfacePricingDataElement anElement) {
	CapFloorVolatilitySurfacePricingDataElement maskElement = 
		CapFloorVolatilityFactory.newCapFloorVolatilitySurfacePricingDataElement();
	maskElement.setMaskInstrument(anElement.getRequirementCurrency());
	maskElement.setMaskInterestRateIndexClassification(anElement.getRequirementInterestRateIndexClassification());
	maskElement.setMaskIndexTerm(anElement.getRequirementIndexTerm());
	maskElement.setMaskCapFloorType(anElement.getRequirementCapFloorType());
	return maskElement;
}
/**
 * Only the dealt and settled currencies go into the FX mask.
 */
private PricingDataElement matchingPricingDataElement(
	FXImpliedVolatilitySurfacePricingDataElement anElement) {
	FXImpliedVolatilitySurfacePricingDataElement aMaskElement =
		FXVolatilityFactory.newFXImpliedVolatilitySurfacePricingDataElement();
	aMaskElement.setMaskDealtCurrency(anElement.getRequirementDealtCurrency());
	aMaskElement.setMaskSettledCurrency(anElement.getRequirementSettledCurrency());
	return aMaskElement;
}
private PricingDataElement matchingPricingDataElement(
	ZeroCurvePricingDataElement anElement) {
	ZeroCurvePricingDataElement maskElement = 
		ZeroCurveFactory.newZeroCurvePricingDataElement();
	// Purpose 1 takes the requirement instrument, cast to Currency, together with that currency's
	// default index classification; any other purpose takes both instrument and classification
	// from the requirement rate index.
	if (anElement.getPurpose() == 1) {
		maskElement.setMaskInstrument(anElement.getRequirementInstrument());
		maskElement.setMaskRateIndexClassification(((Currency) anElement.getRequirementInstrument()).getDefaultInterestRateIndexClassification());
	}
	else {
		maskElement.setMaskInstrument(anElement.getRequirementRateIndex().getInstrument());
		maskElement.setMaskRateIndexClassification(anElement.getRequirementRateIndex().getInterestRateIndexClassification());
	}
	return maskElement;
}
/**
 * Puts are ignored, so getPricingDataElementsAsVector stays an empty new Vector.
 */
public void putPricingDataElement(PricingDataElement anElement) {}

public void removePricingDataElement(PricingDataElement anElement) {}

public void setParentPricingDataMap(PricingDataMap parent) {}
}
