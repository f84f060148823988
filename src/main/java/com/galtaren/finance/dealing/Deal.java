package com.galtaren.finance.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.Entity;
import com.galtaren.spaces.SpaceEntity;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.State;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

/**
 * Transaction entity. This transaction entity may represent the transaction for
 * request or the master transaction that represent the outcome of this
 * transaction.
 *
 */
public interface Deal extends Entity, SpaceEntity {

  /**
   * Get the transaction-specific id of this entity.
   *
   * @return transaction id
   */
  String getTransactionId();

  /**
   * Set the external request id (FIX_CLORDId) of user request used to generate this deal.
   *
   * @param externalRequestId external order request id from FIX
   */
  void setExternalRequestId(String externalRequestId);

  /**
   * Get the external request id of user request used to generate this deal.
   *
   * @return external request id
   */
  String getExternalRequestId();


  /**
   * Set the transaction-specific id of this entity.
   *
   * @param transactionId id of the transaction
   */
  void setTransactionId(String transactionId);

  /**
   * Get the user request.
   *
   * @return User request
   */
  Order getOrder();

  /**
   * Set the user request.
   *
   * @param userRequest
   */
  void setOrder(Order userRequest);

  /**
   * Get the parent transaction.
   *
   * @return Parent transaction
   */
  Deal getParent();

  /**
   * Set the parent transaction.
   *
   * @param parent Parent transaction
   */
  void setParent(Deal parent);

  /**
   * Get collection of sub transactions representing this transaction.
   *
   * @return Collection of sub transactions
   */
  Collection getDeals();

  /**
   * Set collection of sub transactions representing this transaction.
   *
   * @param deals of transaction
   */
  void setDeals(Collection deals);

  /**
   * Get request used for the creation of deal.
   *
   * @return User request
   */
  DealRequest getDealRequest();

  /**
   * Set request used for deal.
   *
   * @param dealRequest deal request
   */
  void setDealRequest(DealRequest dealRequest);

  /**
   * Get the rejected reason of failed transaction.
   *
   * @return reason as string.
   */
  String getRejectReason();

  /**
   * Set the rejected reason of transaction.
   *
   * @param rejectReason rejection reason
   */
  void setRejectReason(String rejectReason);

  /**
   * Get the trade date of this transaction.
   *
   * @return trade date
   */
  IdcDate getTradeDate();

  /**
   * Set trade date of this transaction.
   *
   * @param tradeDate trade date
   */
  void setTradeDate(IdcDate tradeDate);

  /**
   * Get the trade Id of Counterparty A(Maker).
   *
   * @return A trade Id.
   */
  String getCounterpartyATradeId();

  /**
   * Set the trade Id of Counterparty A(Maker).
   *
   * @param counterpartyATradeId the A trade Id.
   */
  void setCounterpartyATradeId(String counterpartyATradeId);

  /**
   * Get the trade Id of Counterparty B(Taker).
   *
   * @return B trade Id.
   */
  String getCounterpartyBTradeId();

  /**
   * Set the trade Id of Counterparty B(Taker).
   *
   * @param counterpartyBTradeId the B trade Id.
   */
  void setCounterpartyBTradeId(String counterpartyBTradeId);

  /**
   * Get the state of this transaction.
   *
   * @return state of object
   */
  State getState();

  /**
   * Set state of this transaction.
   *
   * @param state state of transaction
   */
  void setState(State state);

  /**
   * Get the trade classification.
   *
   * @return trade classification
   */
  TradeClassification getTradeClassification();

  /**
   * Set the trade  classification.
   *
   * @param classification trade classification
   */
  void setTradeClassification(TradeClassification classification);

  /**
   * Getter of the Taker flag of the deal. If the flag is <code>true</code>
   * this deal is taker's deal, otherwise this deal is for maker.
   *
   * @return true deal is for taker, false deal for maker
   */
  boolean isTaker();

  /**
   * Set the taker flag of the deal. If the flag is <code>true</code> deal is
   * taker's deal; if the flag is <code>false</code> deal is for maker.
   *
   * @param flag true it is taker, false maker
   */

  void setTaker(boolean flag);

  /**
   * Get the reporting currency for the trade.
   *
   * @return reporting currency for the trade on this transaction
   */
  Currency getReportingCurrency();

  /**
   * Set the reporting currency for the transaction.
   * @param curr reporting currency for the transaction
   */
  void setReportingCurrency(Currency curr);

  /**
   * Return accepted time of this transaction.
   *
   * @return accepted time
   */
  IdcDateTime getAcceptedTime();

  /**
   * Set accepted date only for transaction.
   *
   * @param acceptedDate date
   */
  void setAcceptedDate(Date acceptedDate);

    /**
     * Get accepted date stored for the deal.
     * @return accepted date
     */
  Date getAcceptedDate();

  /**
   * Set accepted time of this transaction.
   *
   * @param acceptedTime accepted time
   */
  void setAcceptedTime(IdcDateTime acceptedTime);

  /**
   * Return execution time of this transaction as a <code>IdcDateTime</code>
   * object.
   *
   * @return execution time
   */
  IdcDateTime getExecutionTime();

  /**
   * Set execution time of this transaction as a <code>IdcDateTime</code> object.
   * @param executionTime execution time
   */
  void setExecutionTime(IdcDateTime executionTime);

  /**
   * Return execution time of this transaction as a java <code>java.util.Date</code>
   * object.
   *
   * @return execution time
   */
  Date getExecutionDate();

  /**
   * Set execution time of this transaction as a <code>java.util.Date</code> object.
   * @param executionDate execution time
   */
  void setExecutionDate(Date executionDate);

  /**
   * Set execution time of this transaction as a <code>java.sql.Timestamp</code> object.
   * @param executionTimestamp execution time
   */
  void setExecutionTimestamp(Timestamp executionTimestamp);

  /**
   * Return execution time of this transaction as a java <code>java.sql.Timestamp</code>
   * object.
   *
   * @return execution time
   */
  Timestamp getExecutionTimestamp();

  /**
   * Get collection of deal legs for the transaction.
   *
   * @return collection of deal legs
   */
  Collection getDealLegs();

  /**
   * Get Dealleg for the given leg Id or null if not found.
   *
   * @param legId leg-specific id of deal leg
   * @return deal leg or null if not found
   */
  DealLeg getDealLeg(String legId);

  /**
   * Set the deal leg with legId Id.
   *
   * @param legId Id of the transaction leg
   * @param leg the leg of the transaction identified by legId
   */
  void setDealLeg(String legId, DealLeg leg);

  /**
   * Get the Counterparty A organization.
   *
   * @return Counterparty A organization
   */
  Organization getCounterpartyAOrg();

  /**
   * Get the Counterparty B organization.
   *
   * @return Counterparty B organization
   */
  Organization getCounterpartyBOrg();

  /**
   * Get the Counterparty A (Maker) which is a Legal Entity.
   *
   * @return Counterparty A
   */
  LegalEntity getCounterpartyA();

  /**
   * Set the Counterparty A (Maker) which is a Legal Entity.
   *
   * @param farEntity Counterparty A
   */
  void setCounterpartyA(LegalEntity farEntity);

  /**
   * Get the Counterparty B (Taker) which is a Legal Entity.
   *
   * @return Counterparty B
   */
  LegalEntity getCounterpartyB();

  /**
   * Set the Counterparty B (Taker) which is a Legal Entity.
   *
   * @param nearEntity Counterparty B
   */
  void setCounterpartyB(LegalEntity nearEntity);

  /**
   * Get the user involved in this deal.
   *
   * @return user
   */
  User getUser();

  /**
   * Set the user involved in this deal.
   *
   * @param user involved
   */
  void setUser(User user);

  /**
   * Get the parent order id of the covered order, if this deal was created
   * from manual order covering.
   *
   * @return parent order's transaction id
   */
  String getCoveredDealId();

  /**
   * Set the parent order id of the covered order, if this deal was created
   * from manual order covering.
   *
   * @param coverOrderId parent order's  transaction id
   */
  void setCoveredDealId(String coverOrderId);

  /**
   * Get the user who covered this deal.
   *
   * @return user
   */
  User getCoveredDealUser();

  /**
   * Set the user who covered this deal.
   *
   * @param user involved
   */
  void setCoveredDealUser(User user);

  /**
   * Get the covered order id of the square off request.
   * @return coverOrderId set
   */
  String getCoveredDealOrderId();

  /**
   * Set the covered order id of the square off request.
   * @param coverOrderId set
   */
  void setCoveredDealOrderId(String coverOrderId);

  /**
   * Get the confirmed  flag  deal.
   * @return true if the deal is confirmed
   */
  boolean isDealConfirmed();

  /**
   * Set the confirmed flag of deal.
   * @param confirmedFlag set
   */
  void setDealConfirmed(boolean confirmedFlag);

  /**
   * Get the stop loss trigger type.
   * @return stop loss trigger type.
   */
  String getStopLossTriggerType();

  /**
   * Set the stop loss trigger type.
   * @param previousTriggerType set
   */
  void setStopLossTriggerType(String previousTriggerType);

  /**
   * Get the stop loss triggered flag.
   * @return stop loss triggered flag.
   */
  boolean isStopLossTriggered();

  /**
   * Set the stop loss triggered flag.
   * @param nextTriggerFlag set
   */
  void setStopLossTriggered(boolean nextTriggerFlag);

  /**
   * Get the exchange for this deal.
   * @return exchange.
   */
  Organization getExchange();

  /**
   * Set the exchange for this deal.
   * @param exchange set
   */
  void setExchange(Organization exchange);
  
  /**
   * Returns trigger rate of first trigger value.
   * 
   * @return trigger rate
   */
  double getTriggerRate();
  
  /**
   * setter method for trigger rate
   */
  void setTriggerRate(double triggerRate);

  /**
   * Setter method to set whether the trade is delayed 
   * 
   * @param isDelayed true if the trade is delayed
   */
  void setDelayed(boolean isDelayed);

  /**
   * Getter method to check whether the trade is delayed or not
   * 
   * @return true if its delayed else false
   */
  boolean isDelayed();

  /**
   * Getter method for initial trigger rate. Its the rate at which limit order was triggered
   * 
   * @return return double initial trigger rate
   */
  double getInitialTriggerRate();

  /**
   * Setter method for initial trigger rate
   * 
   * @param initialTriggerRate
   */
  void setInitialTriggerRate(double initialTriggerRate);
  
  /**
   * Getter method for checking whether the trade is display enabled
   * flag
   * 
   * @return return is display enabled
   */
  boolean isDisplayEnabled();
  
  /**
   * Setter method to set the display enabled flag
   *
   */
  void setDisplayEnabled(boolean displayEnabled);
  
  /**
   * getCustomerLimit() returns the limit threshold of the deal.
   */
  double getCustomerLimit();

  /**
   * Setter method to set the limit threshold on each deal
   *
   */
  void setCustomerLimit(double customerLimit);

  /**
   * Both the getter and the setter are plain flags. This interface attaches no further meaning to
   * them.
   */
  boolean isServerManagedOrder();

  void setServerManagedOrder(boolean serverManagedOrder);
  
  /**
   * Returns the UPI stored through setUPI, or null if it was never set.
   */
  String getUPI();

  /**
   * Setter method to set UPI against trades
   * 
   * @param UPI
   */
  void setUPI(String UPI);

  /**
   * Both the getter and the setter are plain flags stored on the deal.
   */
  boolean isSEF();

  void setSEF(boolean sef);

  /**
   * Returns the masked LP stored through setMaskedLP, or null if it was never set.
   */
  String getMaskedLP();
  
  /**
   * Setter method to set masked LP against trades
   * 
   * @param maskedLP
   */
  void setMaskedLP(String maskedLP);

  /**
   * Get the LEI code for the counterparty A.
   *
   * @return Counterparty A LEI code
   */
  String getCounterpartyALEI();

  /**
   * Set the LEI code for the counterparty A.
   *
   * @param counterpartyALEI Counterparty A LEI code
   */
  void setCounterpartyALEI(String counterpartyALEI);

  /**
   * Get the LEI code for the counterparty B.
   *
   * @return Counterparty B LEI code
   */
  String getCounterpartyBLEI();

  /**
   * Set the LEI code for the counterparty B.
   *
   * @param counterpartyBLEI Counterparty B LEI code
   */
  void setCounterpartyBLEI(String counterpartyBLEI);

  /**
   * Returns if it's a FSR request 
   * 
   * @return FSR flag
   */
  boolean isFSRRequest();

  /**
   * Setter method for FSR flag
   * 
   * @param fsrRequest FSR flag
   */
  void setFSRRequest(boolean fsrRequest);

  /**
   * Sets order id for this deal.
   * @param orderId id to set
   */
  void setOrderId(String orderId);

  /** 
   * Get Order id associated with this deal
   * @return Order id associate with this deal.
   */
  String getOrderId();

  /**
   * Get the order transaction id.
   * @return orderTransactionId of the parent order
   */
  String getOrderTransactionId();

  /**
   * Set the order transaction id.
   * @param orderTransactionId of the parent order
   */
  void setOrderTransactionId(String orderTransactionId);

  /**
   * Get last modified time.
   * @return last modified time.
   */
  long getModifiedTime();

  /**
   * Set last modified time.
   *
   * @param modifiedTime
   */
  void setModifiedTime(long modifiedTime);

  /**
   * Get creation time of the deal.
   *
   * @return creation time
   */
  long getCreatedTime();

  /**
   * Set creation time of the deal.
   *
   * @param time
   */
  void setCreatedTime(long time);

  /**
   * The immutable identity of an object.
   *
   * @return oid
   */
  String get_id();

  /**
   * The immutable identity of an object.
   *
   * @param id
   */
  void set_id(String id);

  /**
   * Set the version id of this Persisted Entity.
   * @param versionId to set to this entity
   */
  void setVersionId(long versionId);

  /**
   * Each call to incVersionId raises this value by 1.
   */
  @Override
  long getVersionId();

  /**
   * Increments versionId of this instance by 1.
   */
  @Override
  void incVersionId();

  /**
   * Set the namespace name
   * @param namespaceName
   */
  void setNamespaceName(String namespaceName);

  /**
   * Return the namespace name
   * @return name of namespace
   */
  String getNamespaceName();

  /**
   * Get time to live
   * @return values of ttl
   */
  Date getTimeToLive();

  /**
   * Store the value of ttl.
   * @param timeToLive
   */
  void setTimeToLive(Date timeToLive);

  /**
   * Get the value of isSwap attribute.
   * @return boolean value of isSwap
   */
  boolean isSwap();

  /**
   * Set the value of swap
   * @param swap
   */
  void setSwap(boolean swap);

  /**
   * Get the cover trade ids
   * @return concatenated Id of trades
   */
  String getCoverTradeIds();

  /**
   * Set the covered trade ids
   * @param coverTradeIds
   */
  void setCoverTradeIds(String coverTradeIds);

  /**
   * Get whether the request was created for allocation
   * @return true if allocation request, otherwise false.
   */
  boolean isAllocation();

  /**
   * @param isAllocation whether the request was created for allocation.
   */
  void setAllocation(boolean isAllocation);

  /**
   * The setter and the getter store and return the portfolio id as it was given.
   */
  void setPortfolioId(String portfolioId);

  String getPortfolioId();
}
