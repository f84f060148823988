/*
 * Declares the contract for a dealing order as paired getters and setters covering identity,
 * amounts, rates, parties, timestamps and execution-strategy settings, on top of Entity and
 * SpaceEntity. There is no behaviour here, so any rule linking fields, such as filled amount
 * staying within amount, must be kept by implementations and callers. Several values come in more
 * than one form: Date beside Timestamp for execution, submission and expiry, and IdcDateTime
 * beside Date for creation. The interface does not tie these pairs together, so a caller should
 * read back the same form it wrote.
 */
package com.galtaren.finance.dealing;

import com.galtaren.classification.Classification;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.model.dealing.ExecutionInstructions;
import com.galtaren.model.dealing.OrderTrigger;
import com.galtaren.persistence.Entity;
import com.galtaren.spaces.SpaceEntity;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

public interface Order extends Entity, SpaceEntity {

    String getOrderId();

    void setOrderId(String orderId);

    /**
     * Amount and filled amount are primitive doubles, so an unset value reads as 0.0, never null.
     * A caller wanting the open quantity subtracts the two: amount 1,000,000 with 250,000 filled
     * leaves 750,000.
     */
    double getAmount();

    void setAmount(double amount);

    /**
     * Order rate and average rate are separate primitives. Nothing here derives one from the other
     * or from the deals collection.
     */
    double getOrderRate();

    void setOrderRate(double orderRate);

    double getAverageRate();

    void setAverageRate(double averageRate);

    com.galtaren.workflow.State getState();

    void setState(com.galtaren.workflow.State state);

    IdcDateTime getCreatedTime();

    void setCreatedTime(IdcDateTime createdTime);

    java.util.Date getCreatedDate();

    void setCreatedDate(java.util.Date createdDate);

    double getFilledAmount();

    void setFilledAmount(double filledAmount);

    com.galtaren.user.User getUser();

    void setUser(com.galtaren.user.User user);

    Organization getCounterpartyAOrg();

    void setCounterpartyAOrg(Organization counterpartyAOrg);

    com.galtaren.classification.Classification getOrderClassification();

    void setOrderClassification(com.galtaren.classification.Classification orderClassification);

    String getExpirationClassification();

    void setExpirationClassification(String expirationClassification);

    /**
     * Deals and legs are raw Collections, so elements come back as Object and callers must cast
     * them. Nothing here states what element type is expected.
     */
    Collection getDeals();

    void setDeals(Collection deals);

    Collection getLegs();

    void setLegs(Collection legs);

    /**
     * Keyed access to a single leg by name, alongside the whole-collection getLegs/setLegs. The
     * interface does not say whether the two views share storage.
     */
    DealLeg getLeg(String name);

    void setLeg(String name, DealLeg dealLeg);

    String getContextInfo();

    void setContextInfo(String contextInfo);

    String getMessageId();

    void setMessageId(String messageId);

    String getTransactionId();

    void setTransactionId(String tranId);

    boolean isTaker();

    void setTaker(boolean taker);

    boolean isBroadcastOrder();

    void setBroadcastOrder(boolean broadcastOrder);

    double getDisplayLimit();

    void setDisplayLimit(double displayLimit);

    String getOrderType();

    void setOrderType(String orderType);

    IdcDate getTradeDate();

    void setTradeDate(IdcDate tradeDate);

    String getDealingChannel();

    void setDealingChannel(String dealingChannel);

    String getsLTriggerType();

    void setsLTriggerType(String sLTriggerType);

    String getUnsolicitedCancelBy();

    void setUnsolicitedCancelBy(String unsolicitedCancelBy);

    String getExecutionStrategy();

    void setExecutionStrategy(String executionStrategy);

    String getMarketRange();

    void setMarketRange(String marketRange);

    LegalEntity getlegalEntityCptyA();

    void setlegalEntityCptyA(LegalEntity legalEntityCptyA);

    /**
     * Boxed Double rather than a primitive, so a stop price can be absent (null) instead of 0.0.
     * Unboxing a null into a double throws NullPointerException.
     */
    java.lang.Double getStopPrice();

    void setStopPrice(java.lang.Double stopPrice);

    /**
     * Execution, submission and expiry each have a java.util.Date accessor and a
     * java.sql.Timestamp accessor with separate setters. Setting one form is not shown to update
     * the other.
     */
    Date getExecutionDate();

    void setExecutionDate(Date executionDate);

    void setExecutionTimestamp(Timestamp executionTime);

    Timestamp getExecutionTimestamp();

    Date getSubmissionTime();

    void setSubmissionTime(Date submissionTime);

    void setSubmissionTimestamp(Timestamp submissionTime);

    Timestamp getSubmissionTimestamp();

    Date getExpiryTime();

    void setExpiryTime(Date expiryTime);

    void setExpiryTimestamp(Timestamp expiryTime);

    Timestamp getExpiryTimestamp();

    boolean isServerManagedOrder();

    void setServerManagedOrder(boolean isServerManaged);

    /**
     * Trigger-reached time exists only as a Timestamp, unlike the Date/Timestamp pairs above.
     */
    Timestamp getTriggerReachedAt();

    void setTriggerReachedAt(Timestamp triggerReachedAt);

    String getCancelledBy();

    void setCancelledBy(String cancelledBy);

    Timestamp getOrderExecutionStartTime();

    void setOrderExecutionStartTime(Timestamp orderExecutionStartTime);

    Timestamp getOrderExecutionEndTime();

    void setOrderExecutionEndTime(Timestamp orderExecutionEndTime);

    /**
     * Slice interval and minimum slice interval are independent longs. Nothing in this contract
     * keeps the interval at or above the minimum.
     */
    long getTwapSliceInterval();

    void setTwapSliceInterval(long twapSliceInterval);

    boolean isRandomizeTwapSliceInterval();

    void setRandomizeTwapSliceInterval(boolean randomizeTwapSliceInterval);

    /**
     * Slice size, regular slice size and top-of-book percent are separate doubles. Any formula
     * that chooses among them lives outside this interface.
     */
    double getTwapSliceSize();

    void setTwapSliceSize(double twapSliceSize);

    boolean isRandomizeTwapSliceSize();

    void setRandomizeTwapSliceSize(boolean randomizeTwapSliceSize);

    int getActionOnOrderExpitation();

    void setActionOnOrderExpitation(int actionOnOrderExpitation);

    String getGroupId();

    void setGroupId(String pGroupId);

    int getContingentType();

    void setContingentType(int type);

    void setLinkedOrderId(String linkedOrderId);

    String getLinkedOrderId();

    double getPassiveTime();

    void setPassiveTime(double passiveTime);

    double getTwapSliceRegularSize();

    void setTwapSliceRegularSize(double twapSliceRegularSize);

    String getOrderExecutionStrategyName();

    void setOrderExecutionStrategyName(String orderExecutionStrategyName);

    double getTwapSliceTopOfBookPercent();

    void setTwapSliceTopOfBookPercent(double topOfBookPercent);

    long getTwapMinimumSliceInterval();

    void setTwapMinimumSliceInterval(long twapMinimumSliceInterval);

    void setTwapFOKSlice(boolean twapFOKSlice);

    boolean isTwapFOKSlice();

    /**
     * The peg type is a single char, the same type as the PegTypes constants and the
     * PegTypes.getDescription parameter.
     */
    char getPegType();

    void setPegType(char pegType);

    void setPegOffset(double pegOffset);

    double getPegOffset();

    void setPegOffsetIncrement(double pegOffsetIncrement);

    double getPegOffsetIncrement();

    void setRandomizePegOffsetIncrement(boolean randomizePegOffsetIncrement);

    boolean isRandomizePegOffsetIncrement();

    void setPegOffsetIncrementInterval(long pegOffsetIncrementInterval);

    long getPegOffsetIncrementInterval();

    void setStrategyExecutionSuspended(boolean strategyExecutionSuspended);

    boolean isStrategyExecutionSuspended();

    boolean isAmended();

    void setAmended(boolean amended);

    void setOrderCancelReason(String orderCancelReason);

    String getOrderCancelReason();

    String getStrategyMetaData();

    void setStrategyMetaData(String metaData);

    String getOrderMetaData();

    void setOrderMetaData(String metaData);

    /**
     * Boxed Double, so an unset original max show amount reads as null, not 0.0.
     */
    java.lang.Double getOriginalMaxShowAmount();

    void setOriginalMaxShowAmount(java.lang.Double originalMaxShowAmount);

    /**
     * Getter method for attribute customerOrg
     * @return
     */
    Organization getCustomerOrg();

    /**
     * Setter method for attribute customerOrg
     */
    void setCustomerOrg(Organization customerOrg);

    /**
     * Getter method for attribute placedByOrg
     * @return
     */
    Organization getPlacedByOrg();

    /**
     * Setter method for attribute placedByOrg
     */
    void setPlacedByOrg(Organization placedByOrg);

    /**
     * A String identifier separate from getOrderId. This contract does not relate the two.
     */
    String get_id();

    void set_id(String id);

    public String getNamespaceName();

    public long getModifiedTime();

    public void setModifiedTime(long modifiedTime);

    public long getVersionId();

    public void setVersionId(long versionId);

    /**
     * Takes no argument and returns nothing, so a caller must call getVersionId afterwards to see
     * the resulting value.
     */
    public void incVersionId();

    /**
     * Returns time to live
     * @return time to live
     */
    public java.util.Date getTimeToLive();

    /**
     * Set time to live
     * @param timeToLive time to live
     */
    public void setTimeToLive(java.util.Date timeToLive);

    String getContractId();

    void setContractId(String contractId);

    void setOrderRequestGuid(String orderRequestGuid);

    String getOrderRequestGuid();

    boolean isPersistentOrder();

    void setPersistentOrder(boolean isPersistentOrder);

    String getVirtualServerName();

    void setVirtualServerName(String virtualServerName);

    /**
     * @return the tradeClassification
     */
    Classification getTradeClassification();

    /**
     * @param tradeClassification the tradeClassification to set
     */
    void setTradeClassification(Classification tradeClassification);

    boolean isSEF();

    void setSEF(boolean sEF);

    /**
     * Minimum fill amount is a primitive double, so unset reads as 0.0. Nothing here checks it
     * against amount.
     */
    void setMinFillAmount(double minFillAmount);

    double getMinFillAmount();

    void setExecutionFlags(int flags);

    int getExecutionFlags();

    /**
     * Getter for client reference id
     * 
     * @return the clientReferenceId
     */
    String getClientReferenceId();

    /**
     * Setter for client reference id
     * 
     * @param clientReferenceId 
     */
    void setClientReferenceId(String clientReferenceId);
    
    /**
     * Uses the nested enum type from ExecutionInstructions, so only its constants or null can be
     * stored.
     */
    ExecutionInstructions.SecondaryPricePriority getSecondaryPricePriority();
        
    void setSecondaryPricePriority(ExecutionInstructions.SecondaryPricePriority secondaryPricePriority);

	OrderTrigger.Type getTriggerType();

	void setTriggerType(OrderTrigger.Type triggerType);
    
}
