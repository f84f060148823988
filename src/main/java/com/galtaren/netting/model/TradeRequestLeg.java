package com.galtaren.netting.model;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.time.IdcDate;

/**
 * Interface to represent first or second leg of a swap trade request. 
 */
public interface TradeRequestLeg {

    
    /**
     * Dealt ccy of the current leg
     */
    public Currency getDealtCurrency();

    /**
     * @return dealt amount
     */
    public double getDealtAmount();
    
    /**
     * Base ccy of the current leg
     */
    public Currency getBaseCurrency();
    
    /**
     * @return Base amount
     */
    public double getBaseAmount();
    
    /**
     * Term ccy associated with the current leg
     */
    public Currency getTermCurrency();
    
    /**
     * @return term amount
     */
    public double getTermAmount();
    
    /**
     * Returns the value date
     */
    public IdcDate getValueDate();

    /**
     * Setter for the value date
     * @param valueDate
     */
    void setValueDate(IdcDate valueDate);
    
    /**
     * @return true if buying dealt ccy
     */
    public boolean isBuyingDealt();
    
    /**
     * @return true iff the base currency is bought in this leg. Otherwise false;  
     */
    public boolean isBuyingBase();
    
    /**
     * Returns the external leg id of the current leg
     */
    String getExternalLegId();

    /**
     * Setter for ExternalLegId
     * @param externalLegId
     */
    void setExternalLegId(String externalLegId);
    
    /**
     * Identifies this requestLeg within the {@link NettingTradeRequest}
     */
    String getLegId();
    
    /**
     * Must be unique within the owning request, as getTradeLegs(String) returns the first leg
     * whose id matches.
     */
    void setLegId(String legId);
    
    /**
     * @return tenor of the leg
     */
    String getTenor();
    
    void setTenor(String tenor);
    
    /**
     * @return {@link FXRateConvention} associated with the requestLeg
     */
    FXRateConvention getFXRateConvention();

    void setFXRateConvention(FXRateConvention convention);
    
    /**
     * Sets the current mid spot rate of the associated ccy pair. 
     * @param spotRate
     */
    void setMarketSpotRate(double spotRate);
    
    /**
     * @return Current market spot mid rate of the currency pairs associated with the current leg
     */
    double getMarketSpotRate();
    
    /**
     * @return market net forward points.
     */
    double getMarketForwardPoints();
    
    /**
     * Sets the market forward points
     * @param fwdPoints
     */
    void setMarketForwardPoints(double fwdPoints);
    
    /**
     * @return market rate for the trade request leg . 
     */
    double getMarketRate();
    
    /**
     * The market rate for this leg, set in addition to the spot rate and forward points rather
     * than worked out from them here.
     */
    void setMarketRate(double tradeRate);
    
    /**
     * Set by the owning request when the leg is added or the leg collection is replaced.
     */
    void setTradeRequest(NettingTradeRequest tradeRequest);
    
    NettingTradeRequest getTradeRequest();    
    
    void setTermCurrency(Currency termCurrency);
    
    void setDealtCurrency(Currency dealtCurrency);
    
    /**
     * Given as text, unlike the request's CurrencyPair object.
     */
    String getCurrencyPair();
    
    void setCurrencyPair(String currencyPair);
    
    void setBaseCurrency(Currency baseCurrency);
    
    void setBuyingDealt(boolean buyingDealt);
    
    void setBuyingBase(boolean buyingBase);
    
    void setTermAmount(double termAmount);
    
    void setBaseAmount(double baseAmount);
    
    void setDealtAmount(double dealtAmount);
    
    /**
     * The dealt amount expressed in the limit currency, used alongside getLimitCurrency.
     */
    double getLimitCurrencyDealtAmount();
    
    void setLimitCurrencyDealtAmount(double limitCurrencyDealtAmount);
    
    Currency getLimitCurrency();
    
    void setLimitCurrency(Currency limitCurrency);
    
    String getFixingTenor() ;  
     
    void setFixingTenor(String fixingTenor);
    
    IdcDate getFixingDate();
    
    void setFixingDate(IdcDate fixingDate) ;

    

}
