/*
 * Declares the accessors of a trade record that extends ManagementObject: identifiers, timestamps,
 * parties, amounts and rates, status and reject reasons, timing measurements and reporting fields.
 * Most members come in get/set pairs over a single value, and far-leg values carry a Far prefix
 * beside unprefixed or Near-prefixed counterparts. getSspTradeLegs holds per-leg SSPTradeLeg
 * objects. The interface fixes only names and types; how values relate, and whether any are
 * derived from others, is left to implementations such as the TradeManagementObjectC that
 * TradeFactory creates.
 */
package com.galtaren.management.trade;

import com.galtaren.management.ManagementObject;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.util.Date;
import java.util.List;

public interface TradeManagementObject extends ManagementObject {

    public abstract String getOrderID();

    public abstract void setOrderID(String orderID);

    public abstract String getExternalDealID();

    public abstract void setExternalDealID(String externalDealID);

    /**
     * Sent and received moments are each declared twice, as IdcDateTime and as java.util.Date,
     * with separate setters. Nothing here keeps the two forms in step, and getResponseTime has a
     * setter of its own.
     */
    public abstract IdcDateTime getSentTime();

    public abstract void setSentTime(IdcDateTime sentTime);

    public abstract Date getSentDate();

    public abstract void setSentDate(Date sentDate);

    public abstract IdcDateTime getReceivedTime();

    public abstract void setReceivedTime(IdcDateTime receivedTime);

    public abstract Date getReceivedDate();

    public abstract void setReceivedDate(Date receivedDate);

    public abstract long getResponseTime();

    public abstract void setResponseTime(long responseTime);

    public abstract String getUserName();

    public abstract void setUserName(String userName);

    public abstract String getOrgName();

    public abstract void setOrgName(String orgName);

    public abstract String getProviderName();

    public abstract void setProviderName(String providerName);

    public abstract String getCcyPair();

    public abstract void setCcyPair(String ccyPair);

    public abstract double getDealtAmount();

    public abstract void setDealtAmount(double dealtAmount);

    public abstract double getSettlementAmountAsUSD();

    public abstract void setSettlementAmountAsUSD(double settlementAmountAsUSD);

    public abstract double getSettlementAmount();

    public abstract void setSettlementAmount(double settlementAmount);

    /**
     * Rates and spot rates are Strings, while amounts and forward points are doubles, the same
     * types SSPTradeLeg uses for its matching fields.
     */
    public abstract String getRate();

    public abstract void setRate(String rate);

    /**
     * isBuy and isCptyABuyingDealtCurrency are separate direction flags, each with its own setter.
     */
    public abstract boolean isBuy();
    public abstract void setBuy(boolean buy);

    /**
     * Status is a plain String. TradeManager records it when a trade is added and, in
     * isTradeSubmitted, returns true only when the recorded string equals TradeStatus.SUBMITTED.
     */
    public abstract String getStatus();

    public abstract void setStatus(String status);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract String getDealType();

    public abstract void setDealType(String dealType);

    public abstract IdcDate getValueDate();

    public abstract void setValueDate(IdcDate valueDate);

    public abstract String getCounterparty();

    public abstract void setCounterparty(String counterparty);

	public abstract String getTradingParty();
    
    public abstract void setTradingParty(String tradingParty);

    /**
     * Declared separately from getExternalDealID/setExternalDealID, whose names differ only in the
     * case of "Id"; nothing in the interface links the two pairs.
     */
    public abstract String getExternalDealId();
    
    public abstract void setExternalDealId(String externalDealId);

    /**
     * Far-leg counterparts of the rate, value date, amounts, spot rate and forward point, with the
     * same types as the unprefixed and Near-prefixed members.
     */
    public abstract String getFarRate();

    public abstract void setFarRate(String rate);

    public abstract IdcDate getFarValueDate();

    public abstract void setFarValueDate(IdcDate valueDate);

    public abstract double getFarDealtAmount();

    public abstract void setFarDealtAmount(double dealtAmount);

    public abstract double getFarSettlementAmount();

    public abstract void setFarSettlementAmount(double settlementAmount);

    public abstract double getFarSettlementAmountAsUSD();

    public abstract void setFarSettlementAmountAsUSD(double settlementAmountAsUSD);

    public abstract String getNearSpotRate();

    public abstract void setNearSpotRate(String spotRate);

    public abstract String getFarSpotRate();

    public abstract void setFarSpotRate(String spotRate);

    public abstract double getNearFwdPoint();

    public abstract void setNearFwdPoint(double fwdPoint);

    public abstract double getFarFwdPoint();

    public abstract void setFarFwdPoint(double fwdPoint);

    public abstract String getTradeclassification();

    public abstract void setTradeclassification(String tradeclassification);

    public abstract boolean isCptyABuyingDealtCurrency();

    public abstract void setCptyABuyingDealtCurrency(boolean cptyABuyingDealtCurrency);

    public abstract String getNearTenor();

    public abstract void setNearTenor(String nearTenor);

    public abstract String getFarTenor();

    public abstract void setFarTenor(String farTenor);

    /**
     * A standard and an internal reject reason are kept as two independent Strings, each with its
     * own setter.
     */
    public abstract String getStdRejectReason();

    public abstract void setStdRejectReason(String stdRejectReason);

    public abstract String getInternalRejectReason();

    public abstract void setInternalRejectReason(String internalRejectReason);

    public abstract String getTradeTxnId();

    public abstract void setTradeTxnId(String tradeTxnId);

    public abstract String getOrderTxnId();

    public abstract void setOrderTxnId(String orderTxnId);

    public abstract String getTradeChannel();

    public abstract void setTradeChannel(String tradeChannel);

    public abstract String getMarketSnapshot();

    public abstract void setMarketSnapshot(String marketSnapshot);

    public abstract String getAuditTrail();

    public abstract void setAuditTrail(String auditTrail);

    public abstract String getFiCounterparty();

    public abstract void setFiCounterparty(String fiCounterparty);

    public abstract String getOriginatingUser();

    public abstract void setOriginatingUser(String originatingUser);

    public abstract String getOriginatingCpty();

    public abstract void setOriginatingCpty(String originatingCpty);

    public abstract String getExternalRequestId();

    public abstract void setExternalRequestId(String externalRequestId);

    public abstract String getClientVersion();

    public abstract void setClientVersion(String clientVersion);

    public abstract void setFresherQuoteUsed(String string);

    public abstract String getFresherQuoteUsed();

    /**
     * Return client name
     * @return client name
     */
    public abstract String getClientName();

    /**
     * Set client name
     */
    public abstract void setClientName(String clientName);

    public abstract String getAcceptedTier();

    public abstract void setAcceptedTier(String acceptedTier);

    public abstract String getCoveredDealId();

    public abstract void setCoveredDealId(String coveredDealId);

    public abstract String getMakerOrderId();

    public abstract void setMakerOrderId(String makerOrderId);

    public abstract IdcDate getTradeDate();

    public abstract void setTradeDate(IdcDate tradeDate);
    
    /**
     * Execution time is a long, while CPU usage, memory usage and every round-trip, processing and
     * latency value below are Strings, so numeric use of those needs parsing.
     */
    public abstract long getExecutionTime();
    public abstract void setExecutionTime(long time);
    
    public abstract String getCpuUsage();

    public abstract void setCpuUsage(String cpuUsage);
    
    /**
     * Members from here on omit the public abstract modifiers used above; interface methods are
     * implicitly public and abstract, so both styles declare the same thing.
     */
    String getAttempts();
    void setAttempts(String attempts);

    String getMemoryUsage();
    void setMemoryUsage(String memoryUsage);

    String getLastPollLatency();
    void setLastPollLatency(String lastPollLatency);

    String getCancelledByUser();
    void setCancelledByUser(String cancelledByUser);
    
    String getApplicationName();
    void setApplicationName(String applicationName);
    
    String getBestQuoteStrategy();
    void setBestQuoteStrategy(String bestQuoteStrategy);

    String getRateProvider();
    void setRateProvider(String rateProvider);

    /**
     * The requested dealt amount has its own pair, apart from getDealtAmount, so the amount asked
     * for and the amount dealt are set independently.
     */
    void setRequestDealtAmount(double requestDealtAmount);
    double getRequestDealtAmount();
    
    String getStreamId();
    void setStreamId(String streamId);
    
    /**
     * Organisation pairs exist for counterparties A to D, while only C and D also have plain name
     * pairs, setCptyC/getCptyC and setCptyD/getCptyD, further down.
     */
    String getCptyAOrg();

    void setCptyAOrg(String cptyAOrg);

    String getCptyBOrg();

    void setCptyBOrg(String cptyBOrg);
    
    String getCptyCOrg();

    void setCptyCOrg(String cptyCOrg);
    
    String getCptyDOrg();

    void setCptyDOrg(String cptyDOrg);
    
    String getSalesDealerOrg();

    void setSalesDealerOrg(String salesDealerOrg);
    
    String getSalesDealerLegalEntity();

    void setSalesDealerLegalEntity(String salesDealerLegalEntity);
    
    String getBrokerForCptyA();
    
    void setBrokerForCptyA(String brokerForCptyA);

    String getExceptionStatus();

    void setExceptionStatus(String exceptionStatus);
    
    String getExceptionDescription();
    
    void setExceptionDescription(String exceptionDescription);
    
    void setCptyC(String cptyC);
    
    String getCptyC();
    
    void setCptyD(String cptyD);
    
    String getCptyD();
    
    String getAdaptorName();
    void setAdaptorName(String adaptorName);
    
    void setOriginatingDealId(String cptyBOrgDealId);
    
    String getOriginatingDealId();
    
    public void setCoveredTradeLE(String coveredTradeLEId);
    
    public String getCoveredTradeLE();
    
    public void setCoveredTradeUser(String coveredTradeUserId);
    
    public String getCoveredTradeUser();
    
    /**
     * Risk position summary: a count as int, and an average rate and total amount as doubles, each
     * set independently.
     */
    public int getRiskPositionsCount();
    
    public void setRiskPositionsCount(int riskPositionsCount);
    
    public double getRiskPositionsAvgRate();
    
    public void setRiskPositionsAvgRate(double riskPositionsAvgRate);
    
    public double getRiskPositionTotalAmount();
    
    public void setRiskPositionTotalAmount(double riskPositionTotalAmount);
    
    public void setUserAcceptedGuid(String userAcceptedGuid);
    
    public String getUserAcceptedGuid();
    
    public void setRateTakenGuid(String rateTakenGuid);
    
    public String getRateTakenGuid();
    
    public void setNextRateGuid(String nextRateGuid);
    
    public String getNextRateGuid();

    String getProviderRoundTrip();

    void setProviderRoundTrip(String providerRoundTrip);

    String getProviderSystemRoundTrip();

    void setProviderSystemRoundTrip(String providerSystemRoundTrip);

    String getRoundTrip();

    void setRoundTrip(String roundTrip);
    
    String getSystemRoundTrip();

    void setSystemRoundTrip(String systemRoundTrip);
    
    String getRateProcessing();

    void setRateProcessing(String rateProcessing);

    String getExecutionProcessing();

    void setExecutionProcessing(String executionProcessing);

    String getCustomerExecutionResponse();

    void setCustomerExecutionResponse(String customerExecutionResponse);

    String getProviderExecutionResponse();

    void setProviderExecutionResponse(String providerExecutionResponse);

    String getProviderNetworkLatency();

    void setProviderNetworkLatency(String providerNetworkLatency);

    String getCustomerNetworkLatency();

    void setCustomerNetworkLatency(String customerNetworkLatency);
    
    /**
     * Setter and getter for a boolean whose setter parameter is named isRFS; the same pattern
     * holds for the lift order and SEF flags below.
     */
    void setRFS(boolean isRFS);
    boolean isRFS();
    
    void setOrderAverageRate(double orderAverageRate);
    double getOrderAverageRate();
    
    boolean isLiftOrder();
    void setLiftOrder(boolean isLiftOrder);
    
    String getFixingTenor();
    void setFixingTenor(String fixingTenor);
    
    IdcDate getFixingDate();
    void setFixingDate(IdcDate fixingDate);
    
    String getClientTag();
    void setClientTag(String clientTag);
    
    String getCptyALEI();
    void setCptyALEI(String cptyALEI);
 
    String getCptyBLEI();
    void setCptyBLEI(String cptyBLEI);
    
    /**
     * USI covers the unprefixed leg and getFarUSI the far leg, while each SSPTradeLeg also carries
     * a USI of its own.
     */
    String getUPI();
    void setUPI(String upi);
    
    String getUSI();
    void setUSI(String usi);
    
    boolean isSEF();
    void setSEF(boolean isSEF);

    String getCorelationId();
    void setCorelationId(String correlationId);
    
    String getPortfolioId();
    void setPortfolioId(String portfolioId);

    String getFarUSI();
    void setFarUSI(String farUSI);

    /**
     * Mid rates and mid spot rates are Strings and mid forward points are doubles, the same types
     * as SSPTradeLeg's midRate, midSpotRate and midFwdPoint.
     */
    String getMidNearRate();
    void setMidNearRate(String midNearRate);

    String getMidFarRate();
    void setMidFarRate(String midFarRate);

    String getMidNearSpotRate();
    void setMidNearSpotRate(String midNearSpotRate);

    String getMidFarSpotRate();
    void setMidFarSpotRate(String midFarSpotRate);

    double getMidNearFwdPoint();
    void setMidNearFwdPoint(double midNearFwdPoint);
    
    double getMidFarFwdPoint();
    void setMidFarFwdPoint(double midFarFwdPoint);
   
    /**
     * Each SSPTradeLeg in this list serializes on its own to an '&'-delimited string, so a caller
     * storing the legs decides how to join and split them.
     */
    List<SSPTradeLeg> getSspTradeLegs();
    void setSspTradeLegs(List<SSPTradeLeg> sspTradeLegs);
    
    /**
     * CH and SDR each have a status and an acknowledgement id, all held as Strings.
     */
    void setCHStatus(String chStatus);
    String getCHStatus();
    
    void setCHAckId(String chAckId);
    String getCHAckId();
    
    void setSDRStatus(String sdrStatus);
    String getSDRStatus();
    
    void setSDRAckId(String sdrAckId);
    String getSDRAckId();
    
    /**
     * A single net trade id and a list of netted trade ids, held separately.
     */
    void setNetTradeId(String netTradeId);
    String getNetTradeId();
    
    List<String>getNettedTradeIds();
    void setNettedTradeIds(List<String>trades);
    
    /**
     * The getter isExcludedInBlotter and the setter setExcludeInBlotter differ in name, so callers
     * must use each name as written.
     */
    boolean isExcludedInBlotter();
    void setExcludeInBlotter(boolean excludeInBlotter);

    /**
     * The setter setNextRateReceivedAt and the getter getNextRateReceivedEvent differ in name; the
     * interface leaves their pairing to implementations.
     */
    void setNextRateReceivedAt(String nextRateReceived);

    void setNextRateCompare(String nextRateCompare);

    String getNextRateReceivedEvent();

    String getNextRateCompare();

    boolean isHistoricalMatch();

    void setHistoricalMatch(boolean isHistoricalMatch);
}
