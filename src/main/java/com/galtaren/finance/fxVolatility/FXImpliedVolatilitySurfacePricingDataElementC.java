/*
 * Pricing data element for FX implied volatility surfaces that keeps a requirement pair and a mask
 * pair of currencies and turns the mask pair into an FXImpliedVolatilityMarketDataElementMask for
 * surface lookup. Dealt currencies sit in the inherited requirement and mask instrument slots, and
 * settled currencies sit in value holders created by the constructor. getMarketDataElementMask
 * refreshes one cached mask object on every call, so callers receive the same instance each time.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.pricing.PricingDataElement;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfacePricingDataElementC;

import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class FXImpliedVolatilitySurfacePricingDataElementC extends ImpliedVolatilitySurfacePricingDataElementC implements FXImpliedVolatilitySurfacePricingDataElement {
    protected ValueHolderInterface requirementSettledCurrency;
    protected ValueHolderInterface maskSettledCurrency;
    /**
     * The field is transient, so after deserialisation it is null until the getter recreates it.
     */
    protected transient FXImpliedVolatilityMarketDataElementMask fxVolMask = FXVolatilityFactory.newFXImpliedVolatilityMarketDataElementMask();
public FXImpliedVolatilitySurfacePricingDataElementC() {
    super();
    // Both holders are created here, so the settled getters and setters never meet a null holder
    // on a new element.
    requirementSettledCurrency = new ValueHolder();
    maskSettledCurrency = new ValueHolder();
}
protected void copyAttributesFrom(PricingDataElement pde) {
    super.copyAttributesFrom(pde);
    
    // The source must be an FX surface element; the settled currencies are copied here on top of
    // whatever the superclass copies.
    FXImpliedVolatilitySurfacePricingDataElement fxImpliedVolSurfacePDE = (FXImpliedVolatilitySurfacePricingDataElement) pde;

    this.setRequirementSettledCurrency(fxImpliedVolSurfacePDE.getRequirementSettledCurrency());
    this.setMaskSettledCurrency(fxImpliedVolSurfacePDE.getMaskSettledCurrency());
}
public PricingDataElement deepCopy() {
    // Copies into a fresh element, so the copy gets its own value holders instead of sharing this
    // one's.
    PricingDataElement newPde = new FXImpliedVolatilitySurfacePricingDataElementC();
    ((FXImpliedVolatilitySurfacePricingDataElementC) newPde ).copyAttributesFrom(this);
    return newPde;
}
	
 protected FXImpliedVolatilityMarketDataElementMask getFXImpliedVolatilityMarketDataElementMask() {
    // Rebuilds the transient mask on demand, so internal callers never use it while it is null.
    if (fxVolMask == null) {
        fxVolMask = FXVolatilityFactory.newFXImpliedVolatilityMarketDataElementMask();
    }
    return fxVolMask;
}
public List fieldsToCompareForIsSameAs() {
  List list = super.fieldsToCompareForIsSameAs();
  // Both settled currencies join the sameness check, while fieldsToCompareForMatch adds only the
  // requirement settled currency.
  list.add(getRequirementSettledCurrency());
  list.add(getMaskSettledCurrency());
  return list;
}
public List fieldsToCompareForMatch() {
  List list = super.fieldsToCompareForMatch();
  list.add(getRequirementSettledCurrency());
  return list;
}
/**
 * Configures the fx volatility mask from this element and returns it.
 * @return com.galtaren.finance.marketData.MarketDataElementMask
 */
public MarketDataElementMask getMarketDataElementMask() {
    getFXImpliedVolatilityMarketDataElementMask().setMarketDataElementInterface(FXImpliedVolatilitySurface.class);	

    MarketDataElementClassification clsfn;
    // A failure to read or apply the classification is logged and skipped, so the mask is still
    // returned with its currencies set but may keep its earlier classification.
    try {
        clsfn = this.getMarketDataElementClassification();
        getFXImpliedVolatilityMarketDataElementMask().setMarketDataElementClassification(clsfn);
    } catch (Exception e ) {
        log.error("Error getting or setting market data element classification",e);
    }
    setupMarketDataElementMask();
    // The getter calls above ensure fxVolMask is non-null; this shared cached mask is overwritten
    // on the next call.
    return fxVolMask;
}
public Currency getMaskDealtCurrency() {
    return (Currency)getMaskInstrument();
}
public Currency getMaskSettledCurrency() {
    return (Currency)maskSettledCurrency.getValue();
}
public Currency getRequirementDealtCurrency() {
    return (Currency)getRequirementInstrument();
}
public Currency getRequirementSettledCurrency() {
    return (Currency) requirementSettledCurrency.getValue();
}
public boolean isSameAs(Object anObject) {
    FXImpliedVolatilitySurfacePricingDataElement other = null;
    try
    {
        // A failed cast means a different kind of element, reported as not the same; null passes
        // the cast and reaches the superclass.
        other = ( FXImpliedVolatilitySurfacePricingDataElement ) anObject;
    }
    catch ( ClassCastException e )
    {
        return false;
    }
    return super.isSameAs(other);
}
public boolean matches(Object anObject) {
    FXImpliedVolatilitySurfacePricingDataElement other = null;
    try
    {
        // Same type guard as isSameAs: anything that is not an FX surface element does not match.
        other = ( FXImpliedVolatilitySurfacePricingDataElement ) anObject;
    }
    catch ( ClassCastException e )
    {
        return false;
    }
    return super.matches(other);		
}
 protected void setFXImpliedVolatilityMarketDataElementMask(FXImpliedVolatilityMarketDataElementMask aMask) {
    fxVolMask = aMask;
}
public void setMaskDealtCurrency(Currency anCurrency) {
    setMaskInstrument(anCurrency);
}
public void setMaskSettledCurrency(Currency anCurrency) {
    maskSettledCurrency.setValue(anCurrency);
}
public void setRequirementDealtCurrency(Currency anCurrency) {
    setRequirementInstrument(anCurrency);
}
public void setRequirementSettledCurrency(Currency anCurrency) {
    requirementSettledCurrency.setValue(anCurrency);
}
protected void setupMarketDataElementMask() {
    // Copies the mask pair, not the requirement pair, onto the cached mask.
    getFXImpliedVolatilityMarketDataElementMask().setDealtCurrency(getMaskDealtCurrency());
    getFXImpliedVolatilityMarketDataElementMask().setSettledCurrency(getMaskSettledCurrency());
}
}
