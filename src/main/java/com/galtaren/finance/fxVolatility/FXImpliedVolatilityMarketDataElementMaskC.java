/*
 * Mask that narrows implied volatility surface lookup to FX surfaces for one currency pair. The
 * dealt currency is kept in the inherited instrument slot and the settled currency in its own
 * field. Matching accepts the pair in either order, and equals and hashCode both use the settled
 * currency's short name.
 */
package com.galtaren.finance.fxVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfaceMarketDataElementMaskC;
import com.galtaren.persistence.EntityC;

public class FXImpliedVolatilityMarketDataElementMaskC extends ImpliedVolatilitySurfaceMarketDataElementMaskC implements FXImpliedVolatilityMarketDataElementMask {
	private Currency settledCurrency;

public FXImpliedVolatilityMarketDataElementMaskC() {
    super();
    setMarketDataElementInterface(FXImpliedVolatilitySurface.class);
}
/**
 * Matches the currency pair in either order.
 */
protected boolean attributesMatch(MarketDataElement aMarketDataElement) {
    if (!super.attributesMatch(aMarketDataElement)) {
        return false;
    } else if (getDealtCurrency()==null && getSettledCurrency()==null){
        return true;
    } else {        
        // Past this point the element must be an FXImpliedVolatilitySurface, because its
        // currencies are read through that interface.
        FXImpliedVolatilitySurface fxVol = (FXImpliedVolatilitySurface)aMarketDataElement;
        if (EntityC.isEntitiesMatch(getDealtCurrency(), fxVol.getDealtCurrency())
            && EntityC.isEntitiesMatch(getSettledCurrency(), fxVol.getSettledCurrency())){
            return true;
        } else if (EntityC.isEntitiesMatch(getDealtCurrency(), fxVol.getSettledCurrency())
            && EntityC.isEntitiesMatch(getSettledCurrency(), fxVol.getDealtCurrency())){
            // Reached when the pair matches reversed, so a EUR/USD mask also matches a surface
            // held as USD/EUR.
            return true;
        }
    }
    return false;
}
public boolean equals(Object object) {
    
    if (!super.equals(object)){
        return false;
    }
    
    // Only the settled currency is compared here; the superclass equals, which has already passed,
    // handles everything else.
    FXImpliedVolatilityMarketDataElementMaskC castObject = (FXImpliedVolatilityMarketDataElementMaskC)object;
    
    // settledCurrency
    if (this.settledCurrency == null) {
        if (castObject.getSettledCurrency() != null) {
            return false;
        }
    } else {	
        if (castObject.getSettledCurrency() == null
            || !this.settledCurrency.getShortName().equals(castObject.getSettledCurrency().getShortName())) {
            return false;
        }
    }
    
    return true;
}
public Currency getDealtCurrency() {
    return (Currency)getInstrument();
}
public Currency getSettledCurrency() {
    return settledCurrency;
}
public int hashCode() {
    final int prime = 1000003;
    int result = super.hashCode();
    
    if (this.settledCurrency != null) {
        // Uses the same short-name key as equals, so equal masks hash alike; a null settled
        // currency leaves the superclass hash unchanged.
        result = prime * result + this.settledCurrency.getShortName().hashCode();
    }
    	
    return result;
}
public void setDealtCurrency(Currency anCurrency) {
     setInstrument(anCurrency);
}
public void setSettledCurrency(Currency anCurrency) {
    settledCurrency = anCurrency;
}
}
