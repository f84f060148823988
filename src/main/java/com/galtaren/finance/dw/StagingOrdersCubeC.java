/*
 * Stores one order's attributes as a mutable bean: each field has its own setter and getter, with
 * no validation, defaults or cross-field checks, so primitive fields read 0, false or the null
 * char until set. Five associations (customer organization, customer legal entity, user, trade
 * classification and request classification) sit inside EclipseLink ValueHolder indirection and
 * are cast back to their types on read. Five times are stored as java.sql.Timestamp but returned
 * as IdcDateTime, while createdBusDate, fixingDate and valueDate come back as raw Timestamps.
 * Setters share no state and can be called in any order.
 */
package com.galtaren.finance.dw;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.State;

import java.sql.Timestamp;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persistence behaviour comes from EntityC and the accessor contract from StagingOrdersCube; this
 * class adds only field storage and the conversions done in its getters.
 */
public class StagingOrdersCubeC extends EntityC implements StagingOrdersCube {
    private String orderId;
    private String clientOrderId;
    /**
     * Each relationship field is final and starts with an empty ValueHolder, so the holder itself
     * is never null and a getter on a fresh object returns null instead of throwing; setters
     * replace the held value, never the holder.
     */
    private final ValueHolderInterface customerOrg = new ValueHolder();
    private final ValueHolderInterface customerLE = new ValueHolder();
    private final ValueHolderInterface user = new ValueHolder();
    private Timestamp createdBusDate;
    private FXRateBasis currencyPair;
    private final ValueHolderInterface tradeClassification = new ValueHolder();
    private String channel;
    private final ValueHolderInterface requestClassification = new ValueHolder();
    /**
     * timeInForce, bidOfferMode, triggerPriceType and contingencyType are raw int codes; no
     * allowed set is checked here, so any int is stored as given, and 0 is also what an unset
     * field reads.
     */
    private int timeInForce;
    private int bidOfferMode;
    private Currency dealtCurrency;
    private State workflowState;
    private Timestamp lastEvent;
    private Timestamp submittedTime;
    private Timestamp expirationTime;
    /**
     * Kept apart from expirationTime: neither setter updates the other, so a writer that needs
     * both to agree must set each one.
     */
    private long expirationTimeInSeconds;
    private double bestMarketPrice;
    private double amount;
    /**
     * No rule ties filledAmount to amount; a fill larger than the order, or a negative value, is
     * stored unchanged.
     */
    private double filledAmount;
    private double bidRate;
    private double offerRate;
    private double avgRate;
    private double marketRange;
    private double stopLossTriggerRate;
    private double stopLossInitTriggerRate;
    private double stopLossTriggerPoints;
    private double priceImprovement;
    private int triggerPriceType;
    private double stopPrice;
    private boolean stopLossTriggered;
    private String origOrderId;
    private int reqGroupId;
    private boolean persistent;
    private String virtualServer;
    private int contingencyType;
    private String coveredOrderId;
    private double maxShowAmount;
    private Timestamp orderExecutionStartTime;
    private Timestamp orderExecutionEndTime;
    private long twapSliceInterval;
    private long twapMinSliceInterval;
    private boolean twapSliceSizeRandom;
    private double twapSliceSize;
    private double twapSliceTobPercent;
    private boolean twapSliceIntervalRandom;
    private double twapSliceRegularSize;
    private String orderExecutionStrategyName;
    private double matchedQuotesVwap;
    private char pegType;
    private double pegOffset;
    private double pegOffsetIncrement;
    private long pegOffsetIncrementInterval;
    private boolean pegOffsetIncrementRandom;
    private Timestamp fixingDate;
    private String fixingTenor;
    private boolean strategyExecutionSuspended;
    private Timestamp valueDate;
    private long brokerOrgId;
    private String marketSnapshot;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(final String orderId1) {
        this.orderId = orderId1;
    }

    public String getClientOrderId() {
        return clientOrderId;
    }

    public void setClientOrderId(final String clientOrderId1) {
        this.clientOrderId = clientOrderId1;
    }

    /**
     * Reads the holder twice: a null value yields null, otherwise the value is cast to
     * Organization, so a holder filled with some other type fails here with ClassCastException,
     * not when it was filled.
     */
    public Organization getCustomerOrg() {
        return customerOrg.getValue() != null ? (Organization) customerOrg.getValue() : null;
    }

    /**
     * Replaces the value inside the existing holder; passing null clears the relationship, after
     * which getCustomerOrg returns null.
     */
    public void setCustomerOrg(final Organization org) {
        this.customerOrg.setValue(org);
    }

    public LegalEntity getCustomerLE() {
        return customerLE.getValue() != null ? (LegalEntity) customerLE.getValue() : null;
    }

    public void setCustomerLE(final LegalEntity LE) {
        this.customerLE.setValue(LE);
    }

    public User getUser() {
        return user.getValue() != null ? (User) user.getValue() : null;
    }

    public void setUser(final User usr) {
        this.user.setValue(usr);
    }

    /**
     * Unlike the event-time getters, this returns the stored Timestamp itself with no conversion
     * to IdcDateTime.
     */
    public Timestamp getCreatedBusDate() {
        return createdBusDate;
    }

    public void setCreatedBusDate(final Timestamp createdBusDate) {
        this.createdBusDate = createdBusDate;
    }

    public FXRateBasis getCurrencyPair() {
        return currencyPair;
    }

    public void setCurrencyPair(final FXRateBasis currencyPair) {
        this.currencyPair = currencyPair;
    }

    public TradeClassification getTradeClassification() {
        return tradeClassification.getValue() != null ? (TradeClassification) tradeClassification.getValue() : null;
    }

    public void setTradeClassification(final TradeClassification tClassification) {
        this.tradeClassification.setValue(tClassification);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(final String channel1) {
        this.channel = channel1;
    }

    public RequestClassification getRequestClassification() {
        return requestClassification.getValue() != null ? (RequestClassification)
                requestClassification.getValue() : null;
    }

    public void setRequestClassification(final RequestClassification rClassification) {
        this.requestClassification.setValue(rClassification);
    }

    public int getTimeInForce() {
        return timeInForce;
    }

    public void setTimeInForce(final int timeInForce1) {
        this.timeInForce = timeInForce1;
    }

    public int getBidOfferMode() {
        return bidOfferMode;
    }

    public void setBidOfferMode(final int bidOfferMode1) {
        this.bidOfferMode = bidOfferMode1;
    }

    public Currency getDealtCurrency() {
        return dealtCurrency;
    }

    public void setDealtCurrency(final Currency dealtCurrency1) {
        this.dealtCurrency = dealtCurrency1;
    }

    public State getWorkflowState() {
        return workflowState;
    }

    public void setWorkflowState(final State workflowState) {
        this.workflowState = workflowState;
    }

    /**
     * Values go in as Timestamp and come out as IdcDateTime built by DateTimeFactory.newDateTime
     * on every call; a null field returns null without calling the factory.
     */
    public IdcDateTime getLastEvent() {
        return lastEvent != null ? DateTimeFactory.newDateTime(lastEvent) : null;
    }

    /**
     * Stores the reference as passed, with no copy, so later changes to the caller's Timestamp
     * show through getLastEvent.
     */
    public void setLastEvent(final Timestamp lastEvent) {
        this.lastEvent = lastEvent;
    }

    public IdcDateTime getSubmittedTime() {
        return submittedTime != null ? DateTimeFactory.newDateTime(submittedTime) : null;
    }

    public void setSubmittedTime(final Timestamp submittedTime1) {
        this.submittedTime = submittedTime1;
    }

    /**
     * Converts on read like getLastEvent; it never consults expirationTimeInSeconds, so the two
     * values may disagree.
     */
    public IdcDateTime getExpirationTime() {
        return expirationTime != null ? DateTimeFactory.newDateTime(expirationTime) : null;
    }

    public void setExpirationTime(final Timestamp expirationTime1) {
        this.expirationTime = expirationTime1;
    }

    public double getBestMarketPrice() {
        return bestMarketPrice;
    }

    public void setBestMarketPrice(final double bestMarketPrice1) {
        this.bestMarketPrice = bestMarketPrice1;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(final double amount1) {
        this.amount = amount1;
    }

    public double getFilledAmount() {
        return filledAmount;
    }

    public void setFilledAmount(final double filledAmount1) {
        this.filledAmount = filledAmount1;
    }

    public double getBidRate() {
        return bidRate;
    }

    public void setBidRate(final double bidRate) {
        this.bidRate = bidRate;
    }

    public double getOfferRate() {
        return offerRate;
    }

    public void setOfferRate(final double offerRate) {
        this.offerRate = offerRate;
    }

    public double getAvgRate() {
        return avgRate;
    }

    public void setAvgRate(final double avgRate) {
        this.avgRate = avgRate;
    }

    public double getMarketRange() {
        return marketRange;
    }

    public void setMarketRange(final double marketRange) {
        this.marketRange = marketRange;
    }

    public double getStopLossTriggerRate() {
        return stopLossTriggerRate;
    }

    public void setStopLossTriggerRate(final double stopLossTriggerRate) {
        this.stopLossTriggerRate = stopLossTriggerRate;
    }

    public double getStopLossInitTriggerRate() {
        return stopLossInitTriggerRate;
    }

    public void setStopLossInitTriggerRate(final double stopLossInitTriggerRate) {
        this.stopLossInitTriggerRate = stopLossInitTriggerRate;
    }

    public double getStopLossTriggerPoints() {
        return stopLossTriggerPoints;
    }

    public void setStopLossTriggerPoints(final double stopLossTriggerPoints) {
        this.stopLossTriggerPoints = stopLossTriggerPoints;
    }

    public double getPriceImprovement() {
        return priceImprovement;
    }

    public void setPriceImprovement(final double priceImprovement) {
        this.priceImprovement = priceImprovement;
    }

    public int getTriggerPriceType() {
        return triggerPriceType;
    }

    public void setTriggerPriceType(final int triggerPriceType) {
        this.triggerPriceType = triggerPriceType;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(final double stopPrice) {
        this.stopPrice = stopPrice;
    }


    public boolean isStopLossTriggered() {
        return stopLossTriggered;
    }

    public void setStopLossTriggered(final boolean stopLossTriggered) {
        this.stopLossTriggered = stopLossTriggered;
    }


    public String getOrigOrderId() {
        return origOrderId;
    }

    public void setOrigOrderId(final String origOrderId) {
        this.origOrderId = origOrderId;
    }

    public int getReqGroupId() {
        return reqGroupId;
    }

    public void setReqGroupId(final int reqGroupId) {
        this.reqGroupId = reqGroupId;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(final boolean persistent) {
        this.persistent = persistent;
    }

    public String getVirtualServer() {
        return virtualServer;
    }

    public void setVirtualServer(final String virtualServer) {
        this.virtualServer = virtualServer;
    }

    public int getContingencyType() {
        return contingencyType;
    }

    public void setContingencyType(final int contingencyType) {
        this.contingencyType = contingencyType;
    }

    public String getCoveredOrderId() {
        return coveredOrderId;
    }

    public void setCoveredOrderId(final String coveredOrderId) {
        this.coveredOrderId = coveredOrderId;
    }

    public double getMaxShowAmount() {
        return maxShowAmount;
    }

    public void setMaxShowAmount(final double maxShowAmount) {
        this.maxShowAmount = maxShowAmount;
    }

    /**
     * Same null-guarded conversion as getLastEvent; start and end are never compared, so an end
     * before the start is stored and returned as set.
     */
    public IdcDateTime getOrderExecutionStartTime() {
        return orderExecutionStartTime != null ? DateTimeFactory.newDateTime(orderExecutionStartTime) : null;
    }

    public void setOrderExecutionStartTime(final Timestamp orderExecutionStartTime1) {
        this.orderExecutionStartTime = orderExecutionStartTime1;
    }

    public IdcDateTime getOrderExecutionEndTime() {
        return orderExecutionEndTime != null ? DateTimeFactory.newDateTime(orderExecutionEndTime) : null;
    }

    public void setOrderExecutionEndTime(final Timestamp orderExecutionEndTime1) {
        this.orderExecutionEndTime = orderExecutionEndTime1;
    }

    /**
     * A plain long with no unit conversion; nothing here keeps it at or above
     * twapMinSliceInterval, or applies twapSliceIntervalRandom.
     */
    public long getTwapSliceInterval() {
        return twapSliceInterval;
    }

    public void setTwapSliceInterval(final long twapSliceInterval1) {
        this.twapSliceInterval = twapSliceInterval1;
    }

    /**
     * twapSliceSize, twapSliceRegularSize and twapSliceTobPercent are independent doubles; none is
     * derived from another here, and the percent has no range check.
     */
    public double getTwapSliceSize() {
        return twapSliceSize;
    }

    public void setTwapSliceSize(final double twapSliceSize1) {
        this.twapSliceSize = twapSliceSize1;
    }

    public double getTwapSliceTobPercent() {
        return twapSliceTobPercent;
    }

    public void setTwapSliceTobPercent(final double twapSliceTobPercent1) {
        this.twapSliceTobPercent = twapSliceTobPercent1;
    }

    public long getExpirationTimeInSeconds() {
        return expirationTimeInSeconds;
    }

    /**
     * Setting this leaves expirationTime untouched; for example, storing 60 here does not move the
     * expiration timestamp.
     */
    public void setExpirationTimeInSeconds(final long expirationTimeInSeconds) {
        this.expirationTimeInSeconds = expirationTimeInSeconds;
    }

    public long getTwapMinSliceInterval() {
        return twapMinSliceInterval;
    }

    public void setTwapMinSliceInterval(final long twapMinSliceInterval) {
        this.twapMinSliceInterval = twapMinSliceInterval;
    }

    public boolean isTwapSliceIntervalRandom() {
        return twapSliceIntervalRandom;
    }

    public void setTwapSliceIntervalRandom(final boolean twapSliceIntervalRandom) {
        this.twapSliceIntervalRandom = twapSliceIntervalRandom;
    }

    public double getTwapSliceRegularSize() {
        return twapSliceRegularSize;
    }

    public void setTwapSliceRegularSize(final double twapSliceRegularSize) {
        this.twapSliceRegularSize = twapSliceRegularSize;
    }

    public String getOrderExecutionStrategyName() {
        return orderExecutionStrategyName;
    }

    public void setOrderExecutionStrategyName(final String orderExecutionStrategyName) {
        this.orderExecutionStrategyName = orderExecutionStrategyName;
    }

    public double getMatchedQuotesVwap() {
        return matchedQuotesVwap;
    }

    public void setMatchedQuotesVwap(final double matchedQuotesVwap) {
        this.matchedQuotesVwap = matchedQuotesVwap;
    }

    public char getPegType() {
        return pegType;
    }

    public void setPegType(final char pegType) {
        this.pegType = pegType;
    }

    public double getPegOffset() {
        return pegOffset;
    }

    public void setPegOffset(final double pegOffset) {
        this.pegOffset = pegOffset;
    }

    public double getPegOffsetIncrement() {
        return pegOffsetIncrement;
    }

    public void setPegOffsetIncrement(final double pegOffsetIncrement) {
        this.pegOffsetIncrement = pegOffsetIncrement;
    }

    public long getPegOffsetIncrementInterval() {
        return pegOffsetIncrementInterval;
    }

    public void setPegOffsetIncrementInterval(final long pegOffsetIncrementInterval) {
        this.pegOffsetIncrementInterval = pegOffsetIncrementInterval;
    }

    public boolean isPegOffsetIncrementRandom() {
        return pegOffsetIncrementRandom;
    }

    public void setPegOffsetIncrementRandom(final boolean pegOffsetIncrementRandom) {
        this.pegOffsetIncrementRandom = pegOffsetIncrementRandom;
    }

    /**
     * Returns the raw Timestamp like getCreatedBusDate, so callers of getFixingDate and
     * getValueDate receive java.sql types rather than IdcDateTime.
     */
    public Timestamp getFixingDate() {
        return fixingDate;
    }

    /**
     * No link to fixingTenor is kept; a date and a tenor that disagree are both stored as given.
     */
    public void setFixingDate(final Timestamp fixingDate) {
        this.fixingDate = fixingDate;
    }

    public String getFixingTenor() {
        return fixingTenor;
    }

    public void setFixingTenor(final String fixingTenor) {
        this.fixingTenor = fixingTenor;
    }

    public boolean isStrategyExecutionSuspended() {
        return strategyExecutionSuspended;
    }

    public void setStrategyExecutionSuspended(final boolean strategyExecutionSuspended) {
        this.strategyExecutionSuspended = strategyExecutionSuspended;
    }

    public Timestamp getValueDate() {
        return valueDate;
    }

    public void setValueDate(final Timestamp valueDate) {
        this.valueDate = valueDate;
    }

    /**
     * A plain numeric id rather than an Organization in a ValueHolder, so reading it loads and
     * casts nothing; an unset id reads 0.
     */
    public long getBrokerOrgId() {
        return brokerOrgId;
    }

    public void setBrokerOrgId(final long brokerOrgId) {
        this.brokerOrgId = brokerOrgId;
    }

    public boolean isTwapSliceSizeRandom() {
        return twapSliceSizeRandom;
    }

    public void setTwapSliceSizeRandom(final boolean twapSliceSizeRandom) {
        this.twapSliceSizeRandom = twapSliceSizeRandom;
    }

    /**
     * Returned exactly as stored; the String is not parsed or checked here, so whatever format was
     * written comes back unchanged.
     */
    public String getMarketSnapshot() {
        return marketSnapshot;
    }

    public void setMarketSnapshot(final String marketSnapshot) {
        this.marketSnapshot = marketSnapshot;
    }
}
