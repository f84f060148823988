package com.galtaren.netting.model;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.Entity;
import com.galtaren.scheduler.Expiration;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Collection;

/**
 * NettingPortfolio represents a collection of trade requests to be netted together.
 */
public interface NettingPortfolio extends Entity {

    /**
     * @return the blockTrade
     */
    public abstract boolean isBlockTrade();

    /**
     * @param blockTrade the blockTrade to set
     */
    public abstract void setBlockTrade(boolean blockTrade);

    /**
     * @return the broadcast
     */
    public abstract boolean isBroadcast();

    /**
     * @param broadcast the broadcast to set
     */
    public abstract void setBroadcast(boolean broadcast);

    /**
     * @return the sEF
     */
    public abstract boolean isSEF();

    /**
     * @param sEF the sEF to set
     */
    public abstract void setSEF(boolean sEF);

    /**
     * @return the name
     */
    public abstract String getName();

    /**
     * @param aName the name to set
     */
    public abstract void setName(String aName);

    /**
     * @return the netting trade requests of this portfolio
     */
    public abstract Collection<NettingTradeRequest> getInputRequestPojos();

    /**
     * @param inputNettingTradeRequests the netting trade requests of this portfolio
     */
    public abstract void setInputRequestPojos(Collection<NettingTradeRequest> inputNettingTradeRequests);

    /**
     * @return the state
     */
    public abstract int getState();

    /**
     * @param aState the state to set
     */
    public abstract void setState(int aState);

    /**
     * @return the executionNettingPlan
     */
    public abstract int getExecutionNettingPlan();

    /**
     * @param nettingPlan the executionNettingPlan to set
     */
    public abstract void setExecutionNettingPlan(int nettingPlan);

    /**
     * @return the user
     */
    public abstract User getUser();

    /**
     * @param aUser the user to set
     */
    public abstract void setUser(User aUser);

    /**
     * @return the organization
     */
    public abstract Organization getOrganization();

    /**
     * @param org the organization to set
     */
    public abstract void setOrganization(Organization org);

    /**
     * @return the creditCounterparty
     */
    public abstract Organization getCreditCounterparty();

    /**
     * @param cc the creditCounterparty to set
     */
    public abstract void setCreditCounterparty(Organization cc);

    /**
     * @return the reportingCcy
     */
    public abstract Currency getReportingCcy();

    /**
     * @param ccy the reportingCcy to set
     */
    public abstract void setReportingCcy(Currency ccy);

    /**
     * @return the fxRateConv
     */
    public abstract FXRateConvention getFxRateConv();

    /**
     * Sets the fxRateConv instance variable
     * 
     * @param conv The fxRateConv to set
     */
    public abstract void setFxRateConv(FXRateConvention conv);

    /**
     * @return the portfolioID
     */
    public abstract String getPortfolioID();

    /**
     * @param portfolioID the portfolioID to set
     */
    public abstract void setPortfolioID(String portfolioID);

    /**
     * Returns the bid and ask rates for currencypairs at various tiers.
     * 
     * @return The bid and ask rates for currencypairs at various tiers.
     */
    public abstract Collection<MarketSpotPrice> getMarketPrices();

    /**
     * Set the bid and ask rates for currencypairs at various tiers.
     * 
     * @param mktSpotPrices The bid and ask rates for currencypairs at various tiers. It is also part of portfolio
     *        contract and represents by {@link MarketSpotPrice}.
     */
    public abstract void setMarketPrices(Collection<MarketSpotPrice> mktSpotPrices);

    /**
     * @param clOrderId string
     */
    public abstract void addClOrderId(String clOrderId);

    /**
     * @return clOrderIds
     */
    public abstract String getClOrderIds();

    /**
     * @param clOrderIds the clOrderIds to set
     */
    public abstract void setClOrderIds(String clOrderIds);

    /**
     * @param clOrderId Add ClOrderId for FX Revenue Trueup Trades.
     */
    public abstract void addTrueupClOrderId(String clOrderId);

    /**
     * @return trueupClOrderIds
     */
    public abstract String getTrueupClOrderIds();

    /**
     * @param clOrderIds the trueupClOrderIds to set
     */
    public abstract void setTrueupClOrderIds(String clOrderIds);

    /**
     * @param clOrderId Add ClOrderId for FX Revenue Xtrueup Trades.
     */
    public abstract void addXTrueupClOrderId(String clOrderId);

    /**
     * @return XtrueupClOrderIds for FX Revenue Indications.
     */
    public abstract String getXTrueupClOrderIds();

    /**
     * @param clOrderIds for FX Revenue XTrueup.
     */
    public abstract void setXTrueupClOrderIds(String clOrderIds);

    /**
     * @return fSR Generated requestId for FSR Orders.
     */
    public abstract String getFSRRequestIds();

    /**
     * @param requestId the fsr requestId to add.
     */
    public abstract void addFSRRequestId(String requestId);

    /**
     * @param requestIds for FX Revenue FSR.
     */
    public abstract void setFSRRequestIds(String requestIds);

    /**
     * @return the externalRequestId
     */
    String getExternalRequestId();

    /**
     * @param externalRequestId the externalRequestId to set
     */
    void setExternalRequestId(String externalRequestId);

    /**
     * @return the to organizations of this portfolio
     */
    abstract Collection<Organization> getToOrganizations();

    /**
     * @param orgs Set of to organization of this portfolio.
     */
    abstract void setToOrganizations(Collection<Organization> orgs);

    /**
     * Returns the netted request associated with this portfolio.
     * 
     * @return netted request associated with this portfolio.
     */
    public abstract Request getNetRequest();

    /**
     * Associates the netted request with this portfolio.
     * 
     * @param request The netted request associated with this portfolio.
     */
    public abstract void setNetRequest(Request request);

    /**
     * Set the expiration for this portfolio.
     * 
     * @param expiration The expiration for this portfolio.
     */
    void setExpiration(Expiration expiration);

    /**
     * Returns the expiration for this portfolio.
     * 
     * @return The expiration for this portfolio.
     */
    Expiration getExpiration();

    /**
     * Returns the trade date for transactions for this portfolio.
     * 
     * @return The trade date for transactions for this portfolio.
     */
    IdcDate getTradeDate();

    /**
     * Set the trade date for the transactions for this portfolio.
     * 
     * @param tradeDate The trade date for the transactions for this portfolio.
     */
    void setTradeDate(IdcDate tradeDate);

    /**
     * Returns boolean whether allocation is shipped in this portfolio.
     * @return true if allocation shipped as part of this portfolio, false otherwise.
     */
    boolean isAllocation();

    /**
     * Sets boolean whether allocation is shipped in this portfolio.
     * @param isAllocation set true if allocation shipped as part of this portfolio, false otherwise.
     */
    void setAllocation(boolean isAllocation);

    /**
     * Returns the counterparty associated to this portfolio against transactions are to be processed.
     * 
     * @return The counterparty associated to this portfolio against transactions are to be processed.
     */
    Counterparty getLegalEntity();

    /**
     * Sets the counterparty associated to this portfolio for which transactions are to be processed.
     * 
     * @param counterparty The counterparty that represents the legal entity associated with this portfolio.
     */
    void setLegalEntity(Counterparty counterparty);
}
