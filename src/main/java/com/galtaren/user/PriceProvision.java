package com.galtaren.user;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.priceProvision.SpreadGroup;
import com.galtaren.finance.dealing.skew.SkewSpread;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.Entity;

/** 
 * The <code>PriceProvision<code> interface contains the 
 * methods to access all propeties of a organization specific
 * FX/Non-FX trading parameters.
 */

public interface PriceProvision extends Entity {
    
    /**
     * Spread classification codes for getSpotSpreadClsf and getFwdSpreadClsf: pips, basis points,
     * or a plain amount.
     */
    public static final int SPREAD_CLSF_PIPS = 0;
    public static final int SPREAD_CLSF_BPS = 1;
    public static final int SPREAD_CLSF_AMOUNT = 2;

    public Organization getOrganization();
    public void setOrganization( Organization organization);

    /**
     * Bid/offer mode as an int code, set through setBidOfferMode below.
     */
    public int getBidOfferMode();

    /**
     * Spread switch kept as an int code, not a boolean.
     */
    public int getRateSpreadOnOff();
    public void setRateSpreadOnOff(int rateSpreadOnOff);
    
    public void setBidOfferMode (int bidOfferMode);
    
    public CurrencyPair getCurrencyPair();
    public void setCurrencyPair( CurrencyPair currencyPair );
    
    public Currency getCurrency();
    public void setCurrency( Currency currency );
    
    /**
     * The trading limit is held as a String, not a number.
     */
    public String getTradingLimit();
    public void setTradingLimit( String limit );
    
    public Double getSpreadValue();
    public void setSpreadValue( Double value );
    
    public FXRateConvention getFXRateConvention();
    public void setFXRateConvention( FXRateConvention fxRateConvention );
    
    public Currency getBaseCurrency();
    public void setBaseCurrency( Currency baseCurrency );
    
    public Currency getVariableCurrency();
    public void setVariableCurrency( Currency variableCurrency );
    

    /**
     * Marks this provision's rate as disabled.
     */
    public boolean isRateDisabled();
    public void setRateDisabled( boolean rateDisabled );
    
    /**
     * Spread applied to forward points, kept apart from the spot spread value.
     */
    public Double getForwardPointSpread();
    public void setForwardPointSpread( Double forwardPointSpread );
    
    /**
     * Gets the <code>SpreadGroup<code> instance, which describes 
     * all trading parameters to be provided with rates/prices.
     *                   
     * @return An instance of <code>SpreadGroup<code>.
     */
    public SpreadGroup getSpreadGroup();
    public void setSpreadGroup( SpreadGroup spreadGroup );
    
    /**
     * Gets the Forward <code>SpreadGroup<code> instance,
     * which describes the forward trading parameters to be 
     * provided only with forward rates.
     *                   
     * @return An instance of <code>SpreadGroup<code>.
     */   
    public SpreadGroup getForwardSpreadGroup();
    public void setForwardSpreadGroup( SpreadGroup forwardSpreadGroup );
 
    public SkewSpread getSkewSpread();
    public void setSkewSpread( SkewSpread skewSpread );

    /**
     * Holds one of the SPREAD_CLSF_ codes above; the forward pair below takes the same codes.
     */
    public int getSpotSpreadClsf();
    public void setSpotSpreadClsf(int spreadClsf);

    public int getFwdSpreadClsf();
    public void setFwdSpreadClsf(int fwdSpreadClsf);
    
    /**
     * Text form of the provision exposed as a property, separate from toString.
     */
    public String getToString();
}
