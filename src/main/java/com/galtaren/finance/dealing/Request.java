package com.galtaren.finance.dealing;

import com.galtaren.SEF.USIInfo;
import com.galtaren.aggregation.AggregationMethod;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.liquidityProvision.LiquidityProvision;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.scheduler.Expiration;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <code>Request</code> represents a dealing request.
 * </p>
 */
public interface Request extends Entity{

  /**
   * This method returns the request classification of this request.
   *
   * @return the request classification
   */
  public RequestClassification getRequestClassification ();

  /**
   * This method sets the (type) of this request.
   *
   * @param requestClassification the request classification to be set
   */
  public void setRequestClassification (RequestClassification requestClassification);

  /**
   * Returns the Expiration scheduled for this request. It is a separate value from getExpiryTime,
   * getExpiryPeriod and getExpirationTime.
   */
  public Expiration getExpiration ();

  /**
   * Sets the Expiration for this request; this does not change expiryTime, expiryPeriod or
   * expirationTime.
   */
  public void setExpiration (Expiration expiration);

  /**
   * Gets the note associated with this request. A note allows a customer user
   * to attach some message to the underlying <code>Request</code>.
   * 
   * @return the note
   */
  public String getNotes ();

  /**
   * Sets the note associated with this request. A note allows a customer user
   * to attach some message to the underlying <code>Request</code>.
   * 
   * @param value the note
   */
  public void setNotes (String value);

  /**
   * This method returns the user who created this request.
   * 
   * @return the user
   */
  public User getUser ();

  /**
   * This method sets the user who created this request.
   * 
   * @param user to whom to set
   */
  public void setUser (User user);

  /**
   * This method returns the organization who created this request.
   * 
   * @return the organization
   */
  public Organization getOrganization ();

  /**
   * This method sets the organization who created this request.
   * 
   * @param organization to which to set
   */
  public void setOrganization (Organization organization);

  /**
   * @return the quotes associated with this request
   */
  public Collection<Quote> getQuotes ();

  /**
   * Returns the quote stored for the given organization, as opposed to getQuotes, which returns
   * every quote on this request.
   */
  public Quote getQuote (Organization organization);

  /**
   * Stores a quote for the given organization; getQuote reads it back with that organization as
   * the key.
   */
  public void setQuote (Organization organization, Quote quote);

  /**
   * Sets the collection of quotes associated with this request.
   * 
   * @param quotes
   */
  public void setQuotes (Collection<Quote> quotes);

  /**
   * This method returns the dealing prices associated with this request.
   * 
   * @return Collection
   * @see DealingPrice
   */
  public Collection<DealingPrice> getRequestPrices ();

  /**
   * This method sets the collection of dealing prices for this request.
   * 
   * @param prices
   * @see DealingPrice
   */
  public void setRequestPrices (Collection<DealingPrice> prices);

  /**
   * This method returns the trade or deal associated to this request.
   * 
   * @return the trade that is resulting from this request
   * @see Trade
   */
  public Trade getTrade ();

  /**
   * This method sets the trade or deal that is resulting after the request has been accepted/filled.
   * 
   * @param trade the trade to set
   * @see Trade
   */
  public void setTrade (Trade trade);

  /**
   * An outright, currency-swap request can lead to two deals getting executed.
   * This method returns the original Trade object that was set before the
   * currency leg was executed.
   * 
   * @return original trade
   */
  public Trade getOriginalFirstTrade ();

  /**
   * An outright, currency-swap request can lead to two deals getting executed.
   * This method sets the original Trade object before the currency leg was
   * executed.
   * 
   * @param originalFirstTrade
   */
  public void setOriginalFirstTrade (Trade originalFirstTrade);

  /**
   * <code>getTrades</code> provide the collection all the trades associated with this request. For single dealer request
   * there would be only one trade back. For OR request there could be more then one trades.
   * 
   * @see Trade
   *
   * @return trades
   */
  public Collection<Trade> getTrades ();

  /**
   * <code>setTrades</code> sets the trades that are resulting after the request has been accepted/filled. For single dealer 
   * request there would be only one trade back. For OR request there could be more then one trades.
   *
   * @param trades to set
   */
  public void setTrades (Collection<Trade> trades);

  /**
   * Retrieves all the trades on this request, which are confirmed.
   * 
   * @return done trades
   */
  public Collection<Trade> getDoneTrades ();

  /**
   * This method returns the <code>Trade</code> with given <code>orderID</code> from this request's trades.
   *
   * @param orderID
   * @return the matching trade
   */
  public Trade getTrade (long orderID);

  /**
   * This method returns the number of times the request was sent out.
   * 
   * @return the sent count
   */
  public int getSentCount ();

  /**
   * This method sets the number of times the request was sent out.
   * 
   * @param sentCount
   */
  public void setSentCount (int sentCount);

  /**
   * This method returns the time when the request was sent.
   * 
   * @return the sent time
   * @deprecated Use getSentDate()
   */
  @Deprecated
  public IdcDateTime getSentDateTime ();
	
  /**
   * This method returns the time when the request was sent.
   * @return the sent time
   */
  public Date getSentDate ();

  /**
   * This method sets the time when the request was sent.
   * 
   * @param sentDateTime
   * @deprecated Use setSentDate
   */
  @Deprecated
  public void setSentDateTime (IdcDateTime sentDateTime);
	
  /**
   * This method sets the time when the request was sent.
   * @param sentDate
   */
  public void setSentDate (Date sentDate);

  /**
   * This method sets the accepted quote.
   * 
   * @param acceptedQuote
   */
  public void setAcceptedQuote (Quote acceptedQuote);

  /**
   * This method returns the original request. If a new request was created
   * from an original request, then this method returns the original request. Else
   * it returns a null.
   * 
   * @return the original request
   */
  public Request getOriginalRequest ();

  /**
   * If a new request was created from an original request, then this method
   * sets the original request.
   * 
   * @param originalRequest
   */
  public void setOriginalRequest (Request originalRequest);

  /**
   * In an auto-sizing scenario, requests may get resized, thus we maintain the entire
   * request hierarchy.
   *
   * @return this method returns the predecessor request of this,
   * if there is one else it returns null
   */
  public Request getPreviousRequest ();

  /**
   * In an auto-sizing scenario, a previous request may get resized, so we need some way 
   * to connect a sequence of requests. We make connections through this and the
   * {@link #getPreviousRequest()} method.
   *
   * @param previousRequest to set
   */
  public void setPreviousRequest (Request previousRequest);

  /**
   * This method returns the Request Portfolio associated to this request
   *
   * @return the request portfolio
   * @see RequestPortfolio
   */
  public RequestPortfolio getRequestPortfolio ();

  /**
   * This method sets the request portfolio associated to this request
   *
   * @param requestPortfolio
   * @see RequestPortfolio
   */
  public void setRequestPortfolio (RequestPortfolio requestPortfolio);

  /**
   * This method returns the time when the request was accepted/filled.
   * 
   * @return the time at which this request was accepted
   * @deprecated use getAcceptedDate()
   */
  @Deprecated
  public IdcDateTime getAcceptedDateTime ();
	
  /**
   * This method returns the time when the request was accepted/filled.
   */
  public Date getAcceptedDate ();

  /**
   * This method returns the quote (from provider) that was accepted/filled.
   * 
   * @return accepted quote
   */
  public Quote getAcceptedQuote ();

  /**
   * This method sets the time when the request was accepted/filled.
   * 
   * @param acceptedDateTime
   * @deprecated use setAcceptedDate(Date)
   */
  @Deprecated
  public void setAcceptedDateTime (IdcDateTime acceptedDateTime);
	
  /**
   * This method sets the time when the request was accepted/filled.
   * @param acceptedDate
   */
  public void setAcceptedDate ( Date acceptedDate);


  /**
   * This method returns <code>true</code> if the request is an anonymous request.
   * 
   * @return <code>true</code> if the request is an anonymous request
   */
  public boolean isAnonymous ();

  /**
   * This method can be used to set the anonymous property on this request.
   * 
   * @param anonymous the property to set
   * @see #isAnonymous()
   */
  public void setAnonymous (boolean anonymous);

  /**
   * This method returns the version number of this request.
   * 
   * @return version number
   */
  public long getVersionNumber ();

  /**
   * This method sets the version number.
   * 
   * @param versionNumber
   */
  public void setVersionNumber (long versionNumber);

  /**
   * Deprecated. It returns a Counterparty, not a LegalEntity, despite its name. getCounterparty
   * returns the same type and is the accessor that is not deprecated.
   */
  @Deprecated
  public Counterparty getLegalEntity ();

  /**
   * Deprecated counterpart of getLegalEntity. It takes a Counterparty, the same type that
   * setCounterparty takes.
   */
  @Deprecated
  public void setLegalEntity (Counterparty legalEntity);

  /**
   * This method returns the {@link Counterparty} of this Request
   * @return the counterparty
   */
  public Counterparty getCounterparty ();

  /**
   * This method sets the {@link Counterparty} of this Request
   * @param legalEntity
   */
  public void setCounterparty (Counterparty legalEntity);
    
  /**
   * This method sets the next request.
   * 
   * @param nextRequest
   */
  public void setNextRequest (Request nextRequest);

  /**
   * This method returns all the Requests that have this request as their
   * previous request.
   * 
   * @return historical requests
   */
  public Collection<Request> getHistoricalRequests ();

  /**
   * @param side
   * @return the request price for the given side
   */
  public DealingPrice getRequestPrice (String side);

  /**
   * Sets the <code>DealingPrice</code> as the request price for the <code>side</code>.
   * 
   * @param side
   * @param sidePrice
   */
  public void setRequestPrice (String side, DealingPrice sidePrice);

  /**
   * @return the owning quote of this request
   */
  public Quote getOwningQuote ();

  /**
   * Sets the quote that owns this request; getOwningQuote reads it back.
   */
  public void setOwningQuote (Quote owningQuote);

  /**
   * Returns the set of organizations to whom this request is sent. Organizations 
   * can be providers or end users.
   * 
   * @return the target organizations
   */
  public Collection<Organization> getToOrganizations ();

  /**
   * Sets the set of organizations to whom this request is sent. Organizations 
   * can be providers or end users.
   * 
   * @param toOrganizations
   */
  public void setToOrganizations (Collection<Organization> toOrganizations);

  /**
   * gets the external reference identifier associated to this request
   * 
   * @return the ID associated to this request in external system
   */
  public String getExternalRequestId();

  /**
   * sets the external reference identifier associated to this request
   * 
   * @param externalRequestId
   */
  public void setExternalRequestId(String externalRequestId);

  /**
   * gets the external trade reference identifier associated to this request
   * 
   * @return the ID associated to trade on this request in an external system
   */
  public String getExternalTradeId ();

  /**
   * sets the external trade reference identifier associated to this request
   * 
   * @param externalTradeId 
   *        the ID associated to trade on this request in an external system
   */
  public void setExternalTradeId (String externalTradeId);

  /**
   * gets the channel through which this request came from an external system
   * 
   * @return the channel
   */
  public ExternalSystem getChannel ();

  /**
   * sets the channel through which this request came from an external system
   * 
   * @param channel
   */
  public void setChannel(ExternalSystem channel);

  /**
   * returns <code>true</code> if the request is OR request
   * @return <code>true</code> if the request is OR request
   */
  public boolean isInCompetition ();

  /**
   * Sets whether a request is an OR request or simple market request
   * @param isInCompetition
   */
  public void setInCompetition (boolean isInCompetition);

  /**
   * Increment the sent count of this Request, for every outgoing copy of this Request
   */
  public void incrementSentCount ();

  /**
   * Returns the execution instructions attached to this request.
   */
  public Collection<ExecutionInstruction> getExecutionInstructions ();

  /**
   * Replaces the execution instructions attached to this request.
   */
  public void setExecutionInstructions (Collection<ExecutionInstruction> executionInstructions);

  /**
   * Returns the booking classification of this request.
   */
  public BookingClassification getBookingClassification ();

  /**
   * Sets the booking classification of this request.
   */
  public void setBookingClassification (BookingClassification bookingClassification);

  /**
   * <code>getActiveQuotes</code> gets all active quotes associated to this request.
   *
   * @return  Collection of active Quotes associated to this request
   */
  public Collection<Quote> getActiveQuotes();

  /**
   * Retrieves the transaction ID of this request
   * @return the transaction ID
   */
  public String getTransactionID ();

  /**
   * Sets the transaction ID of this request
   * @param transactionID
   */
  public void setTransactionID (String transactionID);

  /**
   * Get the Time in Force for this Request Order
   * @return the Time in Force for this Request Order
   */
  public int getTimeInForce ();

  /**
   * Set the Time in Force for this Request Order
   * @param timeInForce
   */
  public void setTimeInForce (int timeInForce);

  /**
   * This is the ID of the Counterparty that originates the request through a virtual CP.
   * @return the originating counterparty ID
   */
  public Long getOriginatingCptyId ();

  /**
   * Sets the originating counterparty Id.
   * @param origCptyId the originating counterparty ID
   */
  public void setOriginatingCptyId (Long origCptyId);

  /**
   * Retrieves the ID of the {@link User} that created this request through a virtual CP.
   * @return the originating user ID
   */
  public Long getOriginatingUserId ();

  /**
   * Sets the ID of the {@link User} who created this request through a virtual CP.
   * @param origUserId
   */
  public void setOriginatingUserId (Long origUserId);

  /**
   * Returns the order ID of this request.
   * @return the order ID
   */
  public String getOrderId ();

  /**
   * Sets the order ID of this request.
   * @param origOrderId 
   */
  public void setOrderId (String origOrderId);

  /**
   * This method returns all the Requests that have this request as their parent request. 
   * Multi leg request will have single(or master) root request. All the legs of the root 
   * request are called child requests.
   * 
   * @return child requests of the root
   */
  public Collection<Request> getChildrenRequests ();

  /**
   * This can be used to add a child request to the collection 
   * of child requests
   * @param requests
   * @see #getChildrenRequests()
   */
  public void addChildRequest (Request requests);

  /**
   * This can be used to set the collection of the child requests
   * @param childrenRequest the collection of the child requests
   *  that needs to be set as the children of this request
   */
  public void setChildrenRequests (Collection<Request> childrenRequest);

  /**
   * Each child request will have a parent request. This 
   * identifies a parent of a request once its 
   * a child request. 
   * 
   * @see #getChildrenRequests
   * @return Parent Request
   */
  public Request getParentRequest ();

  /**
   * Sets the parent of this request; getParentRequest reads it back. Keep it consistent with the
   * parent's getChildrenRequests, which is filled through addChildRequest or setChildrenRequests.
   */
  public void setParentRequest (Request parentRequest);

  /**
   * Sets the trade channel
   * @param value of trade channel on the request
   */
  public void setTradeChannel (String value);

  /**
   * Gets the trade channel
   * 
   * @return trade channel
   */
  public String getTradeChannel ();

  /**
   * Gets the group oco requests. If this request is a parent of 
   * the group oco orders, i.e. it is master for other requests where
   * these other requests are slave to this request, then this method 
   * gives all the orders for which this req is master.
   * 
   * @return child requests of the parent
   */
  public Collection<Request> getGroupOCORequests ();

  /**
   * This can be used to add a child request to the collection 
   * of child requests in a group oco request family
   * 
   * @param request
   */
  public void addGroupOCORequest (Request request);

  /**
   * This can be used to set the collection of the child requests
   * in a group oco request family.
   * 
   * @param oocRequests
   */
  public void setGroupOCORequests (Collection<Request> oocRequests);

  /**
   * Returns the parent OCO request, which is distinct from the group OCO parent reached through
   * getGroupOCORequests and from the OCO request group returned by getParentOCORequestGroup.
   */
  public Request getParentOCORequest ();

  /**
   * Returns the OCO requests linked to this request; setParentOCORequest sets the parent side of
   * that link.
   */
  public Collection<Request> getOCORequests ();

  /**
   * Sets the parent OCO request that getParentOCORequest returns.
   */
  public void setParentOCORequest (Request parentOCORequest);

  /**
   * This can be used to set the trade classification
   * @param classification
   */
  public void setTradeClassification (TradeClassification classification);

  /**
   * getTradeClassification
   * @return the trade classification
   */
  public TradeClassification getTradeClassification ();

  /**
   * Sets the effective date.
   * @param date
   */
  public void setEffectiveDate (Date date);

  /**
   * Gets the effective date.
   * @return the effective date
   */
  public Date getEffectiveDate ();

  /**
   * getPriceType
   * @return the price type
   */
  public int getPriceType ();

  /**
   * setPriceType
   * @param priceType
   */
  public void setPriceType (int priceType);

  /**
   * Returns the execution flags associated with this request.
   * 
   * @return the execution flags
   */
  public short getExecutionFlags();
	
  /**
   * Sets the execution flags for this request.
   * 
   * @param executionFlags
   */
  public void setExecutionFlags(short executionFlags);

  /**
   * For unsolicited cancel request it represents the {@link User} cancelling the request.
   * @return {@link User} cancelling the request
   */
  public User getUnsolicitedCancelBy ();

  /**
   * For unsolicited cancel request it represents the {@link User} cancelling the request.
   * @param unsolicitedCancelBy - set this to the {@link User} cancelling the request
   */
  public void setUnsolicitedCancelBy (User unsolicitedCancelBy);

  /**
   * Get the MarketSnapshot for this Request
   * @return the MarketSnapshot for this Request
   */
  public String getMarketSnapshot ();

  /**
   * Set the MarketSnapshot for this Request
   * @param marketSnapshot 
   */
  public void setMarketSnapshot (String marketSnapshot);

  /**
   * Flags a request that is intended to take a specific price.
   * @return true if it is price taking specific request
   */
  public boolean isPriceTakingIntended ();

  /**
   * Flags a request that is intended to take a specific price.
   * @param priceTakingIntended : set to true, if it is price taking specific request
   */
  public void setPriceTakingIntended (boolean priceTakingIntended);

  /**
   * Gets the time when the trigger for this order was reached.
   * 
   * @return timestamp when trigger was reached
   */
  public Timestamp getTriggerReachedAt();
	
  /**
   * Sets the time when the trigger for this order was reached.
   * 
   * @param triggerReachedAt the timestamp when trigger was reached
   */
  public void setTriggerReachedAt(final Timestamp triggerReachedAt);
	
  /**
   *  Get the {@link Organization} that triggered this request
   *  @return {@link Organization} that triggered this request
   */
  public Organization getTriggeredBy ();
	
  /**
   *  Set the {@link Organization} that triggered this request
   *  @param triggeredBy (provider {@link Organization})
   */
  public void setTriggeredBy (Organization triggeredBy);

  /**
   * @return the originating order ID
   */
  public String getOriginatingOrderId ();

  /**
   * @param originatingOrderId the originating order ID to set
   */
  public void setOriginatingOrderId (String originatingOrderId);

  /**
   * Returns the Virtual server node on which this Request is launched
   * @return the name of the server node
   */
  public String getVirtualServer ();

  /**
   * Sets the virtual server name on which this Request was launched
   * @param virtualServer the name of the server node
   */
  public void setVirtualServer (String virtualServer);

  /**
   * Returns the timestamp when this request would expire
   * @return Timestamp the time stamp when this request expires
   */
  public Timestamp getExpiryTime ();

  /**
   * Sets the time when this request will expire if no action taken in between
   * @param expiryTime the {@link Timestamp} of expiry time
   */
  public void setExpiryTime (Timestamp expiryTime);

  /**
   * Retrieves the period in milliSeconds to the timeout of this request
   * @return number of milliSeconds to the timeout of this request
   */
  public long getExpiryPeriod ();

  /**
   * @param expiryPeriod set the number of milliSeconds to the timeout of this request
   */
  public void setExpiryPeriod (long expiryPeriod);

  /**
   * The OCO request group to which this request belongs, used for OTOCO orders.
   * @return the parent OCO request group
   */
  public ContingentRequestGroup getParentOCORequestGroup ();

  /**
   * The OCO request group to which this request belongs, used for OTOCO orders.
   * 
   * @param parentOCORequestGroup
   */
  public void setParentOCORequestGroup (ContingentRequestGroup parentOCORequestGroup);

  /**
   * The OTO request group to which this request belongs, used for OTOCO orders.
   * @return the parent OTO request group
   */
  public ContingentRequestGroup getParentOTORequestGroup ();

  /**
   * The OTO request group to which this request belongs, used for OTOCO orders.
   * 
   * @param parentOTORequestGroup
   */
  public void setParentOTORequestGroup (ContingentRequestGroup parentOTORequestGroup);

  /**
   * The OTO request group of this request, used for OTOCO orders.
   * @return the OTO request group
   */
  public ContingentRequestGroup getOTORequestGroup ();

  /**
   * The OTO request group of this request, used for OTOCO orders.
   * 
   * @param otoRequestGroup
   */
  public void setOTORequestGroup (ContingentRequestGroup otoRequestGroup);

  /**
   * Returns the method used to determine the dealability of covered orders.
   * 
   * @return the cover execution method.
   */
  public String getCoverExecutionMethod ();

  /**
   * Sets the method used to determine the dealability of covered orders.
   * 
   * @param coverExecutionMethod the cover execution method.
   */
  public void setCoverExecutionMethod (String coverExecutionMethod);

  /**
   * Gets the external spread given along with the external quote for this request
   * 
   * @return the external spread
   */
  public Double getExternalSpread ();

  /**
   * Sets the external spread given along with the external quote for this request
   * 
   * @param externalSpread the external spread
   */
  public void setExternalSpread (Double externalSpread);

  /**
   * Gets the external forward spread given along with the external quote for this request
   * 
   * @return the external forward spread
   */
  public Double getExternalForwardSpread ();

  /**
   * Sets the external forward spread given along with the external quote for this request
   * 
   * @param externalForwardSpread the external forward spread
   */
  public void setExternalForwardSpread (Double externalForwardSpread);

  /**
   * Gets the external far forward spread given along with the external quote for this request
   * 
   * @return the external far forward spread
   */
  public Double getExternalFarForwardSpread ();

  /**
   * Sets the external far forward spread given along with the external quote for this request
   * 
   * @param externalFarForwardSpread the external far forward spread
   */
  public void setExternalFarForwardSpread (Double externalFarForwardSpread);

  /**
   * getClientSentDateTime - time stamp at which the original client request was sent
   * 
   * @return the client sent time
   */
  public Date getClientSentDateTime ();

  /**
   * setClientSentDateTime - set the timestamp at which the original client request was sent
   * 
   * @param effectiveDateTime
   */
  public void setClientSentDateTime (Date effectiveDateTime);

  /**
   * @return the prime broker
   */
  public TradingParty getPrimeBrokerTradingParty ();

  /**
   * @param primeBroker the prime broker party to set
   */
  public void setPrimeBrokerTradingParty (TradingParty primeBroker);

  /**
   * @param primeBroker the prime broker counter party to set
   */
  public void setPrimeBrokerTradingParty (Counterparty primeBroker);

  /**
   * @return ISExtSys 
   */
  public String getISExtSys ();

  /**
   * Sets the value returned by getISExtSys.
   */
  public void setISExtSys (String isExtSys);

  /**
   * @return the customer Stream Id
   */
  public String getCustomerStreamId ();

  /**
   * @param customerStreamId the value to set
   */
  public void setCustomerStreamId (String customerStreamId);

  /**
   * @return the preferredProviders list
   */
  public String getPreferredProviders ();

  /**
   * @param preferredProviders the value to set
   */
  public void setPreferredProviders (String preferredProviders);

  /**
   * @return <code>true</code> if it is persistent order
   */
  public boolean isPersistentOrder ();

  /**
   * Sets whether this order is persistent.
   * 
   * @param recurringOrder <code>true</code> if the flag needs to be set
   */
  public void setPersistentOrder (boolean recurringOrder);

  /**
   * @return the secondary sort priority
   */
  public String getSecondarySortPriority ();

  /**
   * Sets the Secondary sort priority - used when selecting equivalent providers
   * 
   * @param secondarSortPriority
   */
  public void setSecondarySortPriority(String secondarSortPriority);

  /**
   * Business date on which this request was created.
   * @return createdBusinessDate
   */
  public IdcDate getCreatedBusinessDate ();

  /**
   * Business date on which this request was created.
   * @param createdBusinessDate
   */
  public void setCreatedBusinessDate (IdcDate createdBusinessDate);

  /**
   * This would contain the id of the primary order which the children order (usually coverage order) is 
   * supposed to cover.
   * @return coveredId 
   */
  public String getCoveredOrderId ();

  /**
   * This would contain the id of the primary order which the children order (usually coverage order) is 
   * supposed to cover.
   * @param coveredId
   */
  public void setCoveredOrderId (String coveredId);

  /**
   * This would contain the ids of all the coverage orders (children orders) that
   * the primary order has to have a coverage over.
   * @return the cover order ids
   */
  public String getCoverOrderIds ();

  /**
   * This would contain the ids of all the coverage orders (children orders) that
   * the primary order has to have a coverage over.
   * @param coveredOrderIds
   */
  public void setCoverOrderIds (String coveredOrderIds);

  /**
   * Date when Request should execute..
   * used for request that are sent in future.
   * 
   * @param executionDateTime
   */
  public void setExecutionDateTime (Date executionDateTime);

  /**
   * Date when Request should execute..
   * used for request that are sent in future.
   */
  public Date getExecutionDateTime ();

  /**
   * Correlation ID of this request.
   * 
   * @return the corelationId
   */
  public String getCorelationId ();

  /**
   * Correlation ID of this request.
   * 
   * @param corelationId
   *            the corelationId to set
   */
  public void setCorelationId (String corelationId);

  /**
   * Flag to indicate that this request is requested by some strategy.
   * 
   * @return status
   */
  public boolean isServerManagedOrder ();

  /**
   * Sets the flag that isServerManagedOrder returns, marking this request as requested by a
   * strategy.
   */
  public void setServerManagedOrder (boolean serverManagedOrder);

  /**
   * @return the {@link User} of the covered request
   */
  public User getCoveredRequestUser ();

  /**
   * @param user the {@link User} of the covered request
   */
  public void setCoveredRequestUser (User user);

  /**
   * getSubmissionTime
   * 
   * @return submission time
   */
  public Timestamp getSubmissionTime ();

  /**
   * setSubmissionTime
   * 
   * @param submissionTime
   */
  public void setSubmissionTime (Timestamp submissionTime);

  /**
   * getCancellationTime
   * 
   * @return cancellation time
   */
  public Timestamp getCancellationTime ();

  /**
   * setCancellationTime
   * 
   * @param cancellationTime
   */
  public void setCancellationTime (Timestamp cancellationTime);

  /**
   * getExpirationTime
   * 
   * @return expiration time
   */
  public Timestamp getExpirationTime ();

  /**
   * setExpirationTime
   * 
   * @param expirationTime
   */
  public void setExpirationTime (Timestamp expirationTime);

  /**
   * isOrderTimedout
   * 
   * @return time out flag
   */
  public boolean isOrderTimedout ();

  /**
   * setOrderTimedout
   * 
   * @param orderTimedout
   */
  public void setOrderTimedout (boolean orderTimedout);

  /**
   * @return reference ID of Taker request
   */
  public String getTakerReferenceId ();

  /**
   * to set reference ID of Taker request
   * 
   * @param takerReferenceID
   */
  public void setTakerReferenceId (String takerReferenceID);

  /**
   * @param immediateCustomer
   *            the immediateCustomer to set
   */
  public void setImmediateCustomer (LegalEntity immediateCustomer);

  /**
   * @return the immediateCustomer
   */
  public LegalEntity getImmediateCustomer ();

  /**
   * @return the external request classification
   */
  public char getExternalRequestClassification ();

  /**
   * Counterpart of getExternalRequestClassification. The value is a single char, and the parameter
   * keeps the name isRequestClassification even though it is not a boolean.
   */
  public void setExternalRequestClassification(char isRequestClassification);

  /**
   * @return ResponseType of Internalize request.
   */
  public int getResponseType ();

  /**
   * Counterpart of getResponseType; the value is a plain int code.
   */
  public void setResponseType (int responseType);

  /**
   * Retrieves if Cancel Request is received for this order or not.
   * 
   * @return isCancelReceived
   */
  public boolean isCancelReceived ();

  /**
   * Sets if Cancel Request is received for this order or not.
   * 
   * @param isCancelReceived
   */
  public void setCancelReceived (boolean isCancelReceived);

  /**
   * Gets the CurrencyPair of the request
   * 
   * @return CurrencyPair
   */
  public CurrencyPair getCurrencyPair ();

  /**
   * Sets the CurrencyPair of this Request
   *
   * @param currencyPair
   */
  public void setCurrencyPair (CurrencyPair currencyPair);

  /**
   * @return trueMultiFillEnabled of this Request
   */
  public boolean isTrueMultiFillEnabled ();

  /**
   * Sets the flag that isTrueMultiFillEnabled returns.
   */
  public void setTrueMultiFillEnabled (boolean trueMultiFillEnabled);

  /**
   * Increments the count of trade IDs generated for covered trades of this request.
   * 
   * @return the updated count
   */
  public int incrementCoveredTrdIdsGeneratedCount ();

  /**
   * Getting read lock before getting request details during a ongoing coverage computation.
   */
  public void acquireRead ();

  /**
   * @param timoutPeriod 
   * Getting write lock before setting request state during a ongoing coverage computation.
   * Returns false if timeout elapsed before locking the write lock.
   * @return true if the write lock was acquired
   */
  public boolean acquireWrite (long timoutPeriod) throws InterruptedException;

  /**
   * To release read lock
   */
  public void releaseRead ();

  /**
   * To release write lock
   */
  public void releaseWrite ();


  /**
   * @return true if the risk position of this request has been generated
   */
  public boolean isRiskPositionGenerated ();

  /**
   * Marks whether the risk position of this request has been generated.
   * @param riskPositionGenerated true if it is generated otherwise false
   */
  public void setRiskPositionGenerated (boolean riskPositionGenerated);
	
  /**
   * Returns the organization to which this request is sent.
   * 
   * @return the target organization
   */
  public Organization getToOrganization ();
	
  /**
   * Sets the taker trade IDs of the request
   *
   * @param tradeIds
   */
  public void setTakerTradeIds (String tradeIds);
	
  /**
   * @return the taker trade IDs
   */
  public String getTakerTradeIds ();

  /** 
   * @return the request attributes
   */
  public RequestAttributes getRequestAttributes ();

  /**
   * Replaces the RequestAttributes that getRequestAttributes returns.
   */
  public void setRequestAttributes(RequestAttributes requestAttributes);

  /**
   * Adaptor organization of this request
   * @param adaptorOrganization
   */
  public void setAdaptorOrganization (Organization adaptorOrganization);

  /**
   * Adaptor organization of this request
   * @return Adaptor Organization 
   */
  public Organization getAdaptorOrganization ();
	
  /**
   * gets the price display level for the request
   * @return display level
   */
  public Short getPriceDisplay ();
	
  /**
   * Sets the display level for the request
   * @param level
   */
  public void setPriceDisplay (Short level);
	
  /**
   * This method sets who cancelled this order.
   * @param cancelledBy 
   */
  public void setCancelledBy (String cancelledBy);

  /**
   * This method returns who cancelled this order.
   * @return cancelledBy 
   */
  public String getCancelledBy ();

  /**
   * Legal Entity to which request is related.
   * @return LegalEntity of request. 
   */
  public LegalEntity getRequestLegalEntity ();

  /**
   * Legal Entity to which request is related.
   * @param requestLegalEntity 
   */
  public void setRequestLegalEntity (LegalEntity requestLegalEntity);

  /**
   * @return the volumeWeightedQuotePrice
   */
  public Double getVolumeWeightedQuotePrice ();

  /**
   * @param volumeWeightedQuotePrice the volumeWeightedQuotePrice to set
   */
  public void setVolumeWeightedQuotePrice (Double volumeWeightedQuotePrice);  

  /**
   * returns the starting time for an execution strategy
   * for passive orders this may be the time to passivity
   *
   * @return the start time to execution strategy
   */
  public Timestamp getOrderExecutionStartTime ();

  /**
   * sets the starting time for an execution strategy
   * for passive orders this may be the time to passivity
   *
   * @param orderExecutionStartTime the start time to execution strategy
   */
  public void setOrderExecutionStartTime (Timestamp orderExecutionStartTime);

  /**
   * returns the ending time for an execution strategy
   * for passive orders this may be the time to cancellation
   * 
   * @return the end time to execution strategy
   */
  public Timestamp getOrderExecutionEndTime ();

  /**
   * sets the ending time for an execution strategy
   * for passive orders this may be the time to cancellation
   *
   * @param orderExecutionEndTime the end time ot execution strategy 
   */
  public void setOrderExecutionEndTime (Timestamp orderExecutionEndTime);

  /**
   * returns the interval (in milliseconds) at which next slice of this
   * order is fired, used for an execution strategy
   *
   * @return the interval between Twap slices
   */
  public long getTwapSliceInterval ();

  /**
   * sets the interval (in milliseconds) at which next slice of this
   * order should be fired, used for an execution strategy
   *
   * @param twapSliceInterval the interval between Twap slices
   */
  public void setTwapSliceInterval (long twapSliceInterval);

  /**
   * returns if the randomization of slice interval is set or not
   *
   * @return true if the interval between slices is randomized
   */
  public boolean isRandomizeTwapSliceInterval ();

  /**
   * sets if the randomization of slice interval is set or not
   *
   * @param randomizeTwapSliceInterval set true to randomize the interval between slices
   */
  public void setRandomizeTwapSliceInterval (boolean randomizeTwapSliceInterval);

  /**
   * returns the size of a slice
   *
   * @return the slice size
   */
  public double getTwapSliceSize ();

  /**
   * sets the size of a slice
   *
   * @param twapSliceSize the slice size
   */
  public void setTwapSliceSize (double twapSliceSize);

  /**
   * returns true if the size of slice is random, false otherwise
   * 
   * @return whether the slice size is random
   */
  public boolean isRandomizeTwapSliceSize ();

  /**
   * sets true if the size of slice is random, false otherwise
   * 
   * @param randomizeTwapSliceSize
   */
  public void setRandomizeTwapSliceSize (boolean randomizeTwapSliceSize);

  /**
   * returns the action taken on order expiration
   *
   * @return the action on order expiration
   */
  public int getActionOnOrderExpitation ();

  /**
   * sets the action taken on order expiration
   *
   * @param actionOnOrderExpitation
   */
  public void setActionOnOrderExpitation (int actionOnOrderExpitation);

  /**
   * Sets the ID linking this order to related orders.
   * 
   * @param linkedOrderId
  */
  public void setLinkedOrderId (String linkedOrderId);
  
  /**
   * Returns the ID linking this order to related orders.
   * 
   * @return the linked order ID
  */
  public String getLinkedOrderId ();
  
  /**
   * @return the passiveTime
   */
  public double getPassiveTime ();

  /**
   * @param passiveTime the passiveTime to set
   */
  public void setPassiveTime (double passiveTime);
  
  /**
   * returns the regular slice size, if the size of slice is random
   * 
   * @return the regular slice size
   */
  public double getTwapSliceRegularSize ();
  
  /**
   * sets the regular slice size, if the size of slice is random
   *
   * @param twapSliceRegularSize the regular slice size
   */
  public void setTwapSliceRegularSize (double twapSliceRegularSize);
  
  /**
   * returns the execution strategy name used for this order.
   * 
   * @return the execution strategy name
   */
  public String getOrderExecutionStrategyName ();
  
  /**
   * sets the execution strategy name used for this order. 
   * 
   * @param orderExecutionStrategyName the execution strategy name
   */
  public void setOrderExecutionStrategyName (String orderExecutionStrategyName);

  /**
   * Sets the originating deal ID. It is a separate value from getOriginatingOrderId.
   */
  public void setOriginatingDealId (String originatingDealId);
  
  /**
   * Returns the originating deal ID set through setOriginatingDealId.
   */
  public String getOriginatingDealId ();

  /**
   * @return the twapSliceTopOfBookPercent
   */
  public double getTwapSliceTopOfBookPercent ();

  /**
   * @param twapSliceTopOfBookPercent the twapSliceTopOfBookPercent to set
   */
  public void setTwapSliceTopOfBookPercent (double twapSliceTopOfBookPercent);

  /**
   * @return the twapMinimumSliceInterval
   */
  public long getTwapMinimumSliceInterval ();

  /**
   * @param twapMinimumSliceInterval the twapMinimumSliceInterval to set
   */
  public void setTwapMinimumSliceInterval (long twapMinimumSliceInterval);

  /**
   * returns true if this is a FOK slice sent by a twap request, false otherwise
   *
   * @return the TWAP FOK slice flag
   */
  public boolean isTwapFOKSlice ();

  /**
   * sets true if this is a FOK slice sent by a twap request, false otherwise
   * 
   * @param nextSliceConsumed the TWAP FOK slice flag to set
   */
  public void setTwapFOKSlice (boolean nextSliceConsumed);
  
  /**
   * returns the peg type used in this order.
   *
   * @return the peg type
   */
  public char getPegType ();

  /**
   * sets the peg type used in this order.
   *
   * @param pegType defines the type of peg
   */
  public void setPegType (char pegType);

  /**
   * Sets the peg offset used with the peg type from getPegType. getPegOffsetIncrement and
   * getPegOffsetIncrementInterval hold its increment settings.
   */
  public void setPegOffset (double pegOffset);
  
  /**
   * Returns the peg offset set through setPegOffset.
   */
  public double getPegOffset ();

  /**
   * Gets the peg offset increment
   * 
   * @return offset increment
   */
  public double getPegOffsetIncrement ();
  
  /**
   * Sets the peg offset increment
   * 
   * @param pegOffsetIncrement
   */
  public void setPegOffsetIncrement (double pegOffsetIncrement);
  
  /**
   * Gets whether the pegOffsetIncrement is randomized
   * 
   * @return true if randomized
   */
  public boolean isRandomizePegOffsetIncrement ();
  
  /**
   * Sets whether the pegOffsetIncrement is randomized
   * 
   * @param randomizePegOffsetIncrement
   */
  public void setRandomizePegOffsetIncrement (boolean randomizePegOffsetIncrement);
  
  /**
   * Gets the time interval for pegOffsetIncrement
   * 
   * @return intervalTime
   */
  public long getPegOffsetIncrementInterval ();
  
  /**
   * Sets the time interval for pegOffsetIncrement
   * 
   * @param pegOffsetIncrementInterval
   */
  public void setPegOffsetIncrementInterval (long pegOffsetIncrementInterval);
 
  /**
   * Suspends or resumes the execution strategy of this order
   *
   * @param strategyExecutionSuspended true if the strategy given to this order
   * is to be suspended, otherwise false
   */
  public void setStrategyExecutionSuspended (boolean strategyExecutionSuspended);
  
  /**
   * finds if the execution strategy given to this order is at present suspended
   *
   * @return true if the execution strategy of this order is suspended
   */
  public boolean isStrategyExecutionSuspended ();
  
  /**
   * flag if this request is amendment or not
   * 
   * @return true if amended
   */
  public boolean isAmended();
  
  /**
   * Sets the amendment flag that isAmended returns.
   */
  public void setAmended (boolean amended);
  
  /** 
   * @return the request events
   */
  public Collection<RequestEvent> getRequestEvents();
  
  /** 
   * @return the new request events
   */
  public Collection<RequestEvent> getNewRequestEvents();
  
  /**
   * @param newRequestEvents
   */
  public void setNewRequestEvents (Collection<RequestEvent> newRequestEvents);
  
  /**
   * Counterpart of getCancellationCode; the value is a plain int code.
   */
  public void setCancellationCode (int cancellationCode);
  
  /**
   * Returns the int cancellation code set through setCancellationCode.
   */
  public int getCancellationCode ();
  
  /** 
   * sets the flag that this order is an aggregation request
   * @param isAggregationRequest whether this request is an aggregate request
   */
  public void setIsAggregationRequest (boolean isAggregationRequest);
  
  /**
   * returns true if this was an aggregate request
   * @return whether this request is an aggregate request
   */
  public boolean isAggregationRequest ();
  
  /**
   * returns the aggregation request size
   * 
   * @return the aggregation request size
   */
  public double getAggregationRequestSize ();

  /**
   * sets the aggregation request size
   * 
   * @param aggregationRequestSize the require size to aggregate
   */
  public void setAggregationRequestSize (double aggregationRequestSize);

  /**
   * returns the list of aggregation multi tier sizes
   *
   * @return the multi tier sizes
   */
  public List<Double> getAggregationMultiTierSizes ();

  /**
   * sets the list of aggregation multi tier sizes
   *
   * @param aggregationMultiTierSizes 
   */
  public void setAggregationMultiTierSizes (List<Double> aggregationMultiTierSizes);

  /**
   * adds a size to the aggregation multi tier sizes
   *
   * @param multiTierSize the size value to add
   */
  public void addAggregationMultiTierSize (double multiTierSize);

  /**
   * defines how aggregation of slice happens
   *
   * @param aggregationMethod the scheme to aggregate slice
   * */
  public void setAggregationMethod (AggregationMethod aggregationMethod);

  /**
   * return the scheme by which an aggregation engine aggregates its slice
   * 
   * @return the aggregation method
   */
  public AggregationMethod getAggregationMethod ();
  
  /**
   * @return the clientVersion
   */
  public String getClientVersion ();

  /**
   * @param clientVersion the clientVersion to set
   */
  public void setClientVersion (String clientVersion);

  /**
   * Returns the chain of trading party IDs of this request.
   *
   * @return list of trading party IDs
   */
  public List<Long> getTradingPartyIDChain ();

  /**
   * @param newTradingPartyID the trading party ID to add to the chain
   */
  public void addTradingPartyIDToChain (long newTradingPartyID);
    
  /**
   * @return the order cancel reason
   */
  public String getOrderCancelReason();

  /**
   * @param _orderCancelReason the order cancel reason
   */
  public void setOrderCancelReason(String _orderCancelReason);


  /**
   * Strategy metadata what was parsed
   * @return returns the Strategy metadata what was parsed
   */
  public String getStrategyMetaData();

  /**
   * @param strategyMetaData set the Strategy metadata what was parsed
   */
  public void setStrategyMetaData(String strategyMetaData);

  /**
   * Order metadata what was parsed
   * @return returns the order metadata that was parsed
   */
  public String getOrderMetaData();

  /**
   * @param orderMetaData sets the order metadata that was parsed
   */
  public void setOrderMetaData(String orderMetaData);

  /**
   * Used to determine whether it is a SEF workflow or not.
   */
  public boolean isSEFWorkflow();

  /**
   * @return the list of orgs subscribed for SEF
   */
  public List<String> getOrgsToBeSubscribedForSEF();

  /**
   * @param orgsToBeSubscribedForSEF set the list of orgs subscribed for SEF
   */
  public void setOrgsToBeSubscribedForSEF(List<String> orgsToBeSubscribedForSEF);

  /**
   * @return Map of org name and workflow message for messages received from
   *         SEF.
   */
  public Map<String, WorkflowMessage> getSEFValidationMessages();

  /**
   * @param sefValidationMessages: Map of org name and workflow messages
   */
  public void setSEFValidationMessages(
      Map<String, WorkflowMessage> sefValidationMessages);
  
  /**
   * Retrieves the index for message received from SEF of specified org
   * 
   * @param orgName name of organization
   * @return index of the organization for SEF
   */
  public int getOrgIndexForSEF(String orgName);
  
  /**
   * @param sef A flag to set if request to trade on SEF.
   */
  public void setSEF(boolean sef);
  
  /**
   * Used to determine if SEF fields should be populated for this request.
   */
  public boolean isSEF();
  
  /* The setter and getter for UPI
   * @param upi
   */
  public void setUPI(String upi);

  /**
   * @return UPI of taker request
   */
  public String getUPI();

  /**
   * Gets the limit order customer liquidity provision.
   *
   * @return the limit order customer liquidity provision
   */
  public LiquidityProvision getCustomerLiquidityProvision();

  /**
   * Sets the limit order customer liquidity provision.
   *
   * @param customerLiquidityProvision the limit order customer liquidity provision
   */
  public void setCustomerLiquidityProvision(LiquidityProvision customerLiquidityProvision);

  /**
   * Gets the limit order liquidity discount/rebate.
   *
   * @return the limit order liquidity discount/rebate.
   */
  public LiquidityProvision getSDLiquidityProvision();

  /**
   * Sets the limit order liquidity discount/rebate.
   *
   * @param sdLiquidityProvision the limit order liquidity discount/rebate.
   */
  public void setSDLiquidityProvision(LiquidityProvision sdLiquidityProvision);    

  /**
   * @return true if this is an FSR request
   */
  public boolean isFSRRequest();

  /**
   * @return the portfolio reference ID
   */
  public String getPortfolioRefId();
  
  /**
   * @param portfolioRefId the portfolio reference ID
   */
  public void setPortfolioRefId(String portfolioRefId);

  /**
   * Sets whether this is an FSR request.
   * @param fsrRequest
   */
  public void setFSRRequest(boolean fsrRequest);

  /**
   * Initializes the USI maps.
   */
  public void initUSIMaps();

  /**
   * Updates the external USIs of this request.
   * @param usiInfos
   */
  public void updateExternalUSIs(Map<String, USIInfo> usiInfos);

  /**
   * Returns the external trade USIs as a map from a string key to USIInfo. updateExternalUSIs and
   * initUSIMaps are the declared ways to fill and prepare these maps, so code that reads the map
   * should expect their rules.
   */
  public Map<String, USIInfo> getExternalTradeUSIs();

  /**
   * @return Preferred providers in Derived Requests
   */
  public String getDerivedPreferredProviders();

  /**
   * Sets the preferred provider in the Derived Requests
   * @param derivedPreferredProviders
   */
  public void setDerivedPreferredProviders(String derivedPreferredProviders);
  /**
   * @return true if the request is only for Net Request otherwise false.
   */
  public boolean isNetRequest();
  /**
   * The derived NetRequests will be tagged for distinguishing.
   * @param netRequest
   */
  public void setNetRequest(boolean netRequest);

  /**
   * @return Space prefix flag in Request
   */
  public boolean isSpaces();

  /**
   * @param isSpaces Sets the space prefix flag
   */
  public void setSpaces(boolean isSpaces);
  
  /** 
   * Sets the reference id for USI derivation.
   * @param usiLinkId Sets the USI link id
   */
  public void setUSILinkId(String usiLinkId);
  
  /**
   * Returns the link id used for USI generation
   * @return Returns the link id used for USI generation
   */
  public String getUSILinkId();
  
  /**
   * @return Outright FX Limit Order Flag
   */
  public boolean isOutrightLimitOrder();

  /**
   * @param isOutrightLimitOrder Sets the Outright FX Limit Order Flag
   */
  public void setOutrightLimitOrder(boolean isOutrightLimitOrder);

  /**
   * @param takerUSIPrefix Sets taker USI Prefix used in USI generation
   */
  public void setTakerUSIPrefix(String takerUSIPrefix);

  /**
   * @return String takerUSIPrefix
   */
  public String getTakerUSIPrefix();

  /**
   * @param takerUSIPrefixFar Sets the Taker USI Prefix used in USI generation
   */
  public void setTakerUSIPrefixFar(String takerUSIPrefixFar);

  /**
   * @return String takerUSIPrefixFar
   */
  public String getTakerUSIPrefixFar();

  /**
   * @param takerUSI Sets the Taker USI identifier
   */
  public void setTakerUSI(String takerUSI);

  /**
   * @return String takerUSI
   */
  public String getTakerUSI();

  /**
   * @param takerUSIFar Sets the Taker USI Far
   */
  public void setTakerUSIFar(String takerUSIFar);

  /**
   * @return takerUSIFar token
   */
  public String getTakerUSIFar();

  /**
   * Sets the TakerMidRate.
   *
   * @param takerMidRate
   */
  public void setTakerMidRate(Double takerMidRate);

  /**
   * Gets the takerMidRate field.
   *
   * @return takerMidRate
   */
  public Double getTakerMidRate();

  /**
   * Sets the takerMidRateFar field.
   *
   * @param takerMidRateFar
   */
  public void setTakerMidRateFar(Double takerMidRateFar);

  /**
   * Gets the takerMidRateFar field.
   *
   * @return takerMidRateFar
   */
  public Double getTakerMidRateFar();
  
  /**
   * Returns <code>true</code> if this is a block trade request, <code>false</code> otherwise
   * 
   * @return is block trade request
   */
  public boolean isBlockTradeRequest ();

  /** 
   * Sets this request as block trade or not
   * @param blockTradeRequest <code>true</code> if this is a block trade request, <code>false</code> otherwise
   */
  public void setBlockTradeRequest (boolean blockTradeRequest);
  
  /**
   * Returns <code>true</code> if this is a large size trade, <code>false</code> otherwise.
   * 
   * @return is a large size trade
   */
  public boolean isLargeSizeTrade ();

  /**
   * Sets this request as large size trade or not.
   * @param largeSizeTrade <code>true</code> if this is a large size trade, <code>false</code> otherwise
   */
  public void setLargeSizeTrade (boolean largeSizeTrade);
  
  /**
   * Returns contingency parameters for this request.
   * 
   * @return contingency parameters
   */
  public List<ContingencyParameter> getContingencyParameters ();

  /**
   * sets the contingency parameters on this request.
   * 
   * @param contingencyParameters
   */
  public void setContingencyParameters (List<ContingencyParameter> contingencyParameters);

  /**
   * Adds a contingency parameter to the list of contingency parameters on this request.
   * @param contingencyParameter
   */
  public void addContingencyParameter (ContingencyParameter contingencyParameter);
  
  /**
   * Return true if the request positions have been shared with customers.
   * @return true if the request positions have been shared with customers
   */
  public boolean isShowFills ();
  
  /**
   * Should the request positions be shared with customers. 
   * @param showFills true if the request positions should be shared with customers.
   */
  public void setShowFills (boolean showFills);

  /**
   * True if the downstream counterparty has enabled netting.
   *
   * @return true if the downstream counterparty has enabled netting, otherwise false.
   */
  public boolean isNettingEnabled ();

  /**
   * Set whether the downstream counterparty has netting enabled.
   *
   * @param nettingEnabled netting enabled
   */
  public void setNettingEnabled (boolean nettingEnabled);

  /**
   * String representation of the net TradeID.
   *
   * @return net tradeID string representation
   */
  public String getNetTradeId ();

  /**
   * Set the net TradeID.
   * @param netTradeId net tradeID
   */
  public void setNetTradeId (String netTradeId);
  
  /** 
   * True if RFS broadcast is required on this order.
   * @return the RFS broadcast flag
   */
  public boolean isRFSBroadcast();

  /** 
   * Set true if RFS broadcast is required on this order.
   * @param rfsBroadcast
   */
  public void setRFSBroadcast(boolean rfsBroadcast);
  
  /**
   * Id of the underlying Contract(derivative product).
   * @return id of the underlying CONTRACT.
   */
  public  String getContractId();
  
  /**
   * Id of the underlying Contract(derivative product).
   * @param contarctId of the underlying CONTRACT.
   */
  public void setContractId(String contarctId);
  
  /**
   * Returns whether this request is an order session request.
   */
  public boolean isOrderSession();
  
  /**
   * Sets whether this request is an order session request.
   * @param orderSession
   */
  public void setOrderSession(boolean orderSession);
  
  /**
   * @return the allocation flag
   */
  public boolean isAllocation();

  /**
   * @param allocation the allocation flag
   */
  public void setAllocation(boolean allocation);
  
  /** Captures the market price at which this order is accepted.
   * @return the accepted price
   */
  public double getAcceptedPrice();

  /**  Captures the market price at which this order is accepted.
   * @param acceptedPrice for this order
   */
  public void setAcceptedPrice (double acceptedPrice);
  
  /**
   * @return the historical match flag
   */
  public boolean isHistoricalMatch();
  
  /**
   * Sets the flag that isHistoricalMatch returns.
   */
  public void setHistoricalMatch(boolean historicalMatch);
  
  /**
   * Sets the passive order flag of this request.
   * 
   * @param isOrderPassive
   */
  public void setIsOrderPassive(char isOrderPassive);
  
  /**
   * Returns the passive order flag of this request.
   * @return the passive order flag
   */
  public char getIsOrderPassive();

}
