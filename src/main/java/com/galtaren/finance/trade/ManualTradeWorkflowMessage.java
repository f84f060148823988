/*
 * Declares what a manual trade request carries as a workflow message: dates, currencies, amounts
 * and rates for a near leg and a far leg, taker and maker parties with their reference ids, a
 * sales dealer, and fields such as channel, portfolio, tenor, state and market snapshot. It adds
 * only accessors to WorkflowMessage; ManualTradeWorkflowMessageC keeps each value in a field.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

/**
 *
 * Manual Trade workflow message interface.
 *
 */
public interface ManualTradeWorkflowMessage extends WorkflowMessage {
    IdcDate getTradeDate();

    void setTradeDate(IdcDate tradeDate);

    IdcDate getValueDate();

    void setValueDate(IdcDate valueDate);

    /**
     * In ManualTradeWorkflowMessageC, setting either currency discards a stored currency pair, and
     * setCurrencyPair overwrites both currencies.
     */
    Currency getBaseCurrency();

    void setBaseCurrency(Currency baseCurrency);

    Currency getVariableCurrency();

    void setVariableCurrency(Currency variableCurrency);

    CurrencyPair getCurrencyPair();

    void setCurrencyPair(CurrencyPair ccyPair);

    String getTradeType();

    void setTradeType(String tradeClsf);

    Currency getDealtCurrency();

    void setDealtCurrency(Currency ccy);

    /**
     * ManualTradeWorkflowMessageC renders true as Buy and false as Sell, followed by the dealt
     * currency.
     */
    boolean isBuyingDealt();

    void setBuyingDealt(boolean isBuyDealt);

    double getBaseAmount();

    void setBaseAmount(double amt);

    double getVariableAmount();

    void setVariableAmount(double amt);
    
    double getSpotRate();

    void setSpotRate(double rate);
    
    double getForwardPoints();

    void setForwardPoints(double points);
    
    /**
     * The rate is set on its own; no accessor here derives it from spot rate and forward points.
     */
    double getRate();

    void setRate(double rate);
    
    Organization getTakerOrganization();

    void setTakerOrganization(Organization org);

    Organization getMakerOrganization();

    void setMakerOrganization(Organization org);

    LegalEntity getTakerLegalEntity();

    void setTakerLegalEntity(LegalEntity le);

    LegalEntity getMakerLegalEntity();

    void setMakerLegalEntity(LegalEntity le);

    User getTakerUser();

    void setTakerUser(User user);

    User getMakerUser();

    void setMakerUser(User user);

    String getTakerRefId();

    void setTakerRefId(String refId);

    String getMakerRefId();

    void setMakerRefId(String refId);

    String getChannel();

    void setChannel(String channel);

    /**
     * The covered trade takes one id and the cover trades take a single string of ids, each stored
     * as given.
     */
    String getCoveredTradeId();

    void setCoveredTradeId(String tids);

    String getCoverTradeIds();

    void setCoverTradeIds(String tids);

    boolean isSTPEnabled();

    void setSTPEnabled(boolean stp);

    String getState();

    void setState(String aState);

    /**
     * Far-leg values; ManualTradeWorkflowMessageC shows them in its text form only for trade types
     * FXSpotFwd and FXFwdFwd.
     */
    void setFarForwardPoints(double farForwardPoints);

    double getFarForwardPoints();

    void setFarValueDate(IdcDate farValueDate);

    IdcDate getFarValueDate();

    void setFarSpotRate(double farSpotRate);

    double getFarSpotRate();
    
    double getFarRate();

    void setFarRate(double rate);

    void setFarVariableAmount(double farVariableAmount);

    double getFarVariableAmount();

    void setFarBaseAmount(double farBaseAmount);

    double getFarBaseAmount();
    
    String getPortfolioId();

    void setPortfolioId(String portfolioId);

    String getTenor();

    void setTenor(String tnr);

    String getFarTenor();
    
    void setFarTenor(String tnr);

    void setExternalRequestId(String id);
    
    String getExternalRequestId();
    
    /**
     * Only the dealer has a setter; the dealer's legal entity and organization are read-only, and
     * ManualTradeWorkflowMessageC takes them from the user when the dealer is set.
     */
    User getSalesDealer();

    void setSalesDealer(User sdUser);
    
    LegalEntity getSalesDealerLegalEntity();

    Organization getSalesDealerOrganization();
    
    void setFXRateConvention(String fXRateConvention);

    String getFXRateConvention();
    
    String getUSI();

    void setUSI(String uSI);
    
    void setAllocation(boolean allocation);

    boolean isAllocation();
    
    /**
	 * gets market data snapshot
	 * @return snapshot in a string form
	 */
	String getMarketSnapshot();

	/**
	 * sets market data snapshot
	 * @param marketSnapshot - snapshot in a string form
	 */
	void setMarketSnapshot(String marketSnapshot);
	
}
