/*
 * Declares a persistent price provision rule: a template link, a collection of spread tiers, bid,
 * offer, base and variable currencies, and a currency pair group. It also covers a trade leg
 * classification, bid and offer trading limits, the largest outright and swap tenors, and an FX
 * rate convention, each exposed as a getter and setter pair on an Entity.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.persistence.Entity;

import java.util.Collection;

public interface PriceProvisionRule extends Entity {
    
    
    PriceProvisionRuleTemplate getPriceProvisionRuleTemplate();


    void setPriceProvisionRuleTemplate(PriceProvisionRuleTemplate tmplate);


    Collection<SpreadTier> getSpreadTierCollection();


    void setSpreadTierCollection(Collection<SpreadTier> spreadTier);


    /**
     * Returns whether the tier was added; PriceProvisionRuleC points the tier back at this rule
     * before adding it.
     */
    boolean addSpreadTier(SpreadTier spreadTier);


    Currency getBidCurrency();


    void setBidCurrency(Currency currency);


    Currency getOfferCurrency();


    void setOfferCurrency(Currency currency);
    
    
    Currency getBaseCurrency();
    
    
    void setBaseCurrency(Currency currency);
    
    
    Currency getVariableCurrency();
    
    
    void setVariableCurrency(Currency currency);


    CurrencyPairGroup getCurrencyPairGroup();


    void setCurrencyPairGroup(CurrencyPairGroup group);


    TradeLegClassification getTradeLegClassification();


    void setTradeLegClassification(TradeLegClassification classification);


    /**
     * The bid and offer limit-currency-base flags are independent booleans, one for each side.
     */
    boolean isBidLimitCurrencyBase();


    void setBidLimitCurrencyBase(boolean baseFlag);


    boolean isOfferLimitCurrencyBase();


    void setOfferLimitCurrencyBase(boolean baseFlag);
    
    /**
     * Trading limits are kept as text; PriceProvisionRuleC stores and returns the string without
     * parsing or normalising it.
     */
    String getBidTradingLimit();
    
    
    void setBidTradingLimit(String trdLimit);
    
    
    String getOfferTradingLimit();
    
    
    void setOfferTradingLimit(String trdLimit);
    
    
    boolean getRateSpreadOnOff();
    
    
    void setRateSpreadOnOff(boolean onOff);
    
    
    Tenor getMaxOutrightTenor();
    
    
    void setMaxOutrightTenor(Tenor maxTenor);
    
    
    Tenor getMaxSwapTenor();
    
    
    void setMaxSwapTenor(Tenor maxTenor);
    
    
    FXRateConvention getFXRateConvention();
    
    
    void setFXRateConvention(FXRateConvention rateConvention);


}
