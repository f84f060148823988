/*
 * Declares the read side of an FX leg audit: the leg itself and the values copied from it. These
 * are both currencies and notionals, the spot rate, rate, forward points and cover rate, the
 * per-currency side rates, the value date and the leg classification. setFXLeg is the only setter
 * declared here, so these values arrive together through it.
 */
package com.galtaren.finance.dealing.audit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.time.IdcDateTime;

/**
 * The interface for auditing FX Trade Legs.
 */
public interface FXLegAuditEventFacade extends FXTradeAuditEventFacade {
    
    public FXLeg getFXLeg();
    
    public void setFXLeg(FXLeg fxLeg);
    
    public Currency getBaseCurrency();
    
    public Currency getVariableCurrency();
    
    public Double getBaseNotional();
    
    public Double getVariableNotional();
    
    public Double getSpotRate();
    
    public Double getRate();
    
    public Double getForwardPoints();
    
    public Double getCoverRate();
    
    public Double getBaseCurrencySpotRate();
    
    public Double getBaseCurrencyRate();
    
    public Double getBaseCurrencyForwardPoints();
    
    
    public Double getVariableCurrencySpotRate();
    
    public Double getVariableCurrencyRate();
    
    public Double getVariableCurrencyForwardPoints();
    
    public IdcDateTime getValueDate();
    
    public String getLegClassification();

}
