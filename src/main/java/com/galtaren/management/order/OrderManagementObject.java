package com.galtaren.management.order;

import com.galtaren.management.ManagementObject;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Interface for order management object.
 */
public interface OrderManagementObject extends ManagementObject {
	/**
	 * Display mode names for the order book price column; the default shows the price at the
	 * configured depth rather than best price or VWAP.
	 */
	public static final String	PRICE_DISPLAY_DEFAULT	= "Price @ Depth";
	public static final String	PRICE_DISPLAY_BP		= "Best Price";
	public static final String	PRICE_DISPLAY_VWAP		= "VWAP";

	/**
	 * The ID to uniquely identify this order.
	 * 
	 * @return the order ID.
	 */
	public String getOrderID();

	/**
	 * @return Timestamp of submitting time for order.
	 */
	public IdcDateTime getSubmittedTime();

	/**
	 * Set Timestamp for submitting time for order.
	 * 
	 * @param submittedTime
	 *            the Submitted Time.
	 */
	public void setSubmittedTime(IdcDateTime submittedTime);

	/**
	 * @return the Submitted date
	 */
	public Date getSubmittedDate();

	/**
	 * Set Date for submitting time for order.
	 * 
	 * @param submittedDate
	 *            the Submitted Date.
	 */
	public void setSubmittedDate(Date submittedDate);

	/**
	 * @return the last event time.
	 */
	public IdcDateTime getLastEventTime();

	/**
	 * Set the last event time. Last Event time is the time of last change in the
	 * state of the order.
	 * 
	 * @param lastEventTime
	 *            the last event time.
	 */
	public void setLastEventTime(IdcDateTime lastEventTime);

	/**
	 * @return the Last Event date
	 */
	public Date getLastEventDate();

	/**
	 * Set the last event date. Last Event date is the time of last change in the
	 * state of the order.
	 * 
	 * @param lastEventDate
	 *            the last event date.
	 */
	public void setLastEventDate(Date lastEventDate);

	/**
	 * @return the status of the order
	 */
	public String getStatus();

	/**
	 * Set the status of the order.
	 * 
	 * @param status
	 *            the status of the order. For instance, "NEW", "PARTIALLY_FILLED",
	 *            "FILLED", "CANCELED", "PENDING_CANCEL", etc.
	 */
	public void setStatus(String status);

	/**
	 * @return the order's client.
	 */
	public String getCustomer();

	/**
	 * Sets order's customer.
	 * 
	 * @param customer
	 *            the customer.
	 */
	public void setCustomer(String customer);

	/**
	 * @return the order's oldest owner user.
	 */
	public String getUser();

	/**
	 * Set the order's oldest owner. NOTE: this may not be the current owner. This
	 * would be used, for instance, for PnL calculations.
	 * 
	 * @param user
	 *            the user.
	 */
	public void setUser(String user);

	/**
	 * @return the fx currency pair for order.
	 */
	public String getCurrencyPair();

	/**
	 * Sets the order's currency pair. In general, this will be set in the pattern
	 * ccy1ccy2. For instance, to set USD as the "first currency" and SGD as the
	 * "second currency, the call would be setCurrencyPair("USDSGD").
	 * 
	 * @param currencyPair
	 *            the currency pair.
	 */
	public void setCurrencyPair(String currencyPair);

	/**
	 * @return true if the order is bid, false if the order is offer.
	 */
	public boolean isBidOffer();

	/**
	 * Set the whether the order is a bid (true) or an offer (false). NOTE: bid and
	 * offer are identified from the order's perspective. Thus, a bid would imply a
	 * trade to buy the "primary currency" and sell the "secondary currency".
	 * 
	 * @param bidOffer
	 *            true if order is bid, false otherwise.
	 */
	public void setBidOffer(boolean bidOffer);

	/**
	 * @return the order amount
	 */
	public double getOrderAmount();

	/**
	 * Set the order amount
	 * 
	 * @param orderAmount
	 *            the order amount.
	 */
	public void setOrderAmount(double orderAmount);

	/**
	 * @return the amount of the order that has been matched. For instance, a FILLED
	 *         order will have orderAmount and matchedAmount be identical.
	 */
	public double getMatchedAmount();

	/**
	 * Set the amount of the order that has been matched.
	 * 
	 * @param matchedAmount
	 *            the amount matched.
	 */
	public void setMatchedAmount(double matchedAmount);

	/**
	 * @return the order's specified rate. Note that this will be the rate the order
	 *         is to match at (in the case of a LIMIT order) or zero (in the case of
	 *         all MARKET orders).
	 */
	public double getOrderRate();

	/**
	 * Set the order's specified rate. Note that this will be the rate the order is
	 * to match at (in the case of a LIMIT order) or zero (in the case of all MARKET
	 * orders).
	 * 
	 * @param orderRate
	 *            the rate of the order.
	 */
	public void setOrderRate(double orderRate);

	/**
	 * @return the order's average matched rate. If no orders have been matched, the
	 *         return value will be zero.
	 */
	public double getAverageRate();

	/**
	 * Set the order's average matched rate. If no orders have been matched, the
	 * return value will be zero.
	 * 
	 * @param averageRate
	 *            the averag rate matched.
	 */
	public void setAverageRate(double averageRate);

	/**
	 * @return the order type.
	 */
	public String getOrderType();

	/**
	 * Set the order type. For instance, "SPOT", "NDS", "FUTURES", or "OPTION"
	 * 
	 * @param orderType
	 *            the order type.
	 */
	public void setOrderType(String orderType);

	/**
	 * @return the time in force.
	 */
	public String getTimeInForce();

	/**
	 * Set the time in force. For instance, "GTC", "DAY", "TMS", "GTD", "IOC", or
	 * "FF_OK"
	 * 
	 * @param timeInForce
	 *            the time in force.
	 */
	public void setTimeInForce(String timeInForce);

	/**
	 * @return the market snapshot JSON.
	 */
	public String getMarketSnapshot();

	/**
	 * Set the market snapshot JSON
	 * 
	 * @param json
	 *            the JSON
	 */
	public void setMarketSnapshot(String json);

	/**
	 * 
	 * Sets the event snapshot Json. The event snapshot is a string which contains
	 * all the parameters of an order. What the trader entered in the ticket. This
	 * snapshot can be used later to replay the order.
	 * 
	 * @param eventSnapshot
	 */
	public void setEventSnapshot(String eventSnapshot);

	/**
	 * 
	 * Gets the event snapshot
	 * 
	 * @return
	 */
	public String getEventSnapshot();

	/**
	 * Redeclared from ManagementObject so order objects expose the server that holds the order
	 * alongside the other order fields.
	 */
	@Override
	public String getServer();

	public boolean isMakerTaker();

	public void setMakerTaker(boolean makerTaker);

	// DealCaptureDisposition fields
	public boolean hasDealtBase();

	/**
	 * Tells whether the dealt amounts below are in the base currency; the name of the dealt
	 * currency itself is kept in the dealt currency property.
	 */
	public void setDealtBase(boolean dealtBase);

	public double getNearDealtAmount();

	/**
	 * Amount dealt on the near leg; the far leg amount is set separately and only applies to
	 * two-leg orders.
	 */
	public void setNearDealtAmount(double nearDealtAmount);

	public double getFarDealtAmount();

	public void setFarDealtAmount(double farDealtAmount);

	public String getDealtCcyProperty();

	public void setDealtCcyProperty(String dealtCcyProperty);

	public double getFarFwdPoint();

	/**
	 * Forward points applied to the far leg rate.
	 */
	public void setFarFwdPoint(double farFwdPoint);

	public String getClassification();

	public void setClassification(String classification);

	/**
	 * Bid or offer mode for the near leg, held as an int code rather than the boolean used by the
	 * order-level bid/offer flag.
	 */
	public int getNearBidOfferMode();

	public void setNearBidOfferMode(int nearBidOfferMode);

	public int getFarBidOfferMode();

	public void setFarBidOfferMode(int farBidOfferMode);

	public String getProvider();

	public void setProvider(String provider);

	public String getTenor();

	public void setTenor(String tenor);

	// for RFS order life span timers.
	public Timestamp getExpiryTime();

	/**
	 * Point at which the RFS order's life span timer ends, as a JDBC timestamp rather than an
	 * IdcDateTime.
	 */
	public void setExpiryTime(Timestamp expiryTime);

	// for RFS order.
	public Double getMarketRange();

	/**
	 * Boxed so that null can stand for no market range set on the RFS order, which a primitive
	 * zero could not express.
	 */
	public void setMarketRange(Double marketRange);

	public String getRequestClassification();

	public void setRequestClassification(String requestClassification);

	public String getOrderExcnStrategy();

	public void setOrderExcnStrategy(String orderExcnStrategy);

	public String getTradeChannel();

	public void setTradeChannel(String tradeChannel);

	public double getTriggerRate();

	/**
	 * Rate at which a triggered order fires; the trigger type below picks the rule as an int code.
	 */
	public void setTriggerRate(double triggerRate);

	public int getTriggerType();

	public void setTriggerType(int triggerType);

	public boolean isMaker();

	public void setMaker(boolean maker);

	public String getExternalRequestId();

	public void setExternalRequestId(String externalRequestId);

	public boolean isBroadcastOrder();

	public void setBroadcastOrder(boolean broadcastOrder);

	public String getSalesDealerOrg();

	public void setSalesDealerOrg(String salesOrg);

	public String getOrderTxnId();

	public void setOrderTxnId(String orderTxnId);

	/**
	 * Submission time held as a long, next to the IdcDateTime and Date forms of the submitted time
	 * above.
	 */
	public long getOrderSubmitted();

	public void setOrderSubmitted(long orderSubmitted);

	public String getTriggerMatch();

	public void setTriggerMatch(String triggerMatch);

	public String getCoveredDealId();

	public void setCoveredDealId(String coveredDealId);

	public String getCustomerFillType();

	public void setCustomerFillType(String customerFillType);

	public String getCoverExecutionMethod();

	public void setCoverExecutionMethod(String coverExecutionMethod);

	public String getOCOOrders();

	/**
	 * Related one-cancels-other orders, held together in a single string.
	 */
	public void setOCOOrders(String ocoOrders);

	public int getContingencyType();

	/**
	 * Contingency kind as an int code, read together with the OCO orders string.
	 */
	public void setContingencyType(int contingencyType);

	public String getState();

	public void setState(String state);

	public String getOriginatingUser();

	public void setOriginatingUser(String origUser);

	public String getOriginatingCpty();

	public void setOriginatingCpty(String origCptyName);

	public String getStreamId();

	public void setStreamId(String streamId);

	public String getCptyAOrg();

	public void setCptyAOrg(String orgCode);

	public String getBrokerForCptyA();

	public void setBrokerForCptyA(String brokerCode);

	public String getFailureReason();

	public void setFailureReason(String failureReason);

	public boolean isServerManaged();

	/**
	 * Parameter named isServerManaged shadows nothing here but reads as a getter name; the value
	 * is the flag itself.
	 */
	public void setServerManaged(boolean isServerManaged);

	void setCustomerCounterparty(String customerCounterparty);

	String getCustomerCounterparty();

	void setCoveredOrderId(String orderId);

	String getCoveredOrderId();

	/**
	 * Marks whether the order is persisted; a boolean parameter named state, not the order state
	 * string.
	 */
	void setIsPersistent(boolean state);

	boolean isPersistent();

	// order book setting - index, quantity, bestprice, VWAP
	void setPriceDisplay(Short depth);

	/**
	 * Takes a Short depth but returns a String, so implementations map the depth to one of the
	 * PRICE_DISPLAY names.
	 */
	String getPriceDisplay();

	// order book setting - max show amount
	public double getMaxShowAmount();

	/**
	 * Sets the maximum Fx show amount setting
	 * 
	 * @param amount
	 */
	public void setMaxShowAmount(double amount);

	// order book setting - min fill quantity
	double getMinFillQty();

	/**
	 * Smallest fill quantity the order book setting accepts for this order.
	 */
	void setMinFillQty(double minQty);

	void setOrderAmountInUSD(double amountInUSD);

	/**
	 * Order amount converted to USD, kept beside the order amount in its own currency.
	 */
	double getOrderAmountInUSD();

	public void setOriginatingOrderId(String originatingOrderId);

	public String getOriginatingOrderId();

	public String getOrderExecutionStrategyName();

	public void setOrderExecutionStrategyName(String strategyName);

	public Timestamp getOrderExecutionStartTime();

	public void setOrderExecutionStartTime(Timestamp orderExecutionStartTime);

	public Timestamp getOrderExecutionEndTime();

	public void setOrderExecutionEndTime(Timestamp orderExecutionEndTime);

	/**
	 * Gets duration between slice child orders in milliseconds.
	 * 
	 * @return
	 */
	public long getSliceInterval();

	/**
	 * Sets duration between slice child orders in milliseconds.
	 * 
	 * @param sliceInterval
	 */
	public void setSliceInterval(long sliceInterval);

	/**
	 * Gets peg time.
	 * 
	 * @return
	 */
	public double getPegTime();

	/**
	 * Sets peg time.
	 * 
	 * @param pegTime
	 */
	public void setPegTime(double pegTime);

	public long getMinimumSliceInterval();

	/**
	 * Lower bound in milliseconds for the gap between slice child orders when the slice interval
	 * is randomized.
	 */
	public void setMinimumSliceInterval(long minimumSliceInterval);

	public boolean isRandomizeSliceInterval();

	public void setRandomizeSliceInterval(boolean randomizeSliceInterval);

	public double getSliceSize();

	public void setSliceSize(double sliceSize);

	/**
	 * Regular slice size, kept apart from the slice size so randomization has a base value to vary
	 * from.
	 */
	public double getSliceRegularSize();

	public void setSliceRegularSize(double sliceRegularSize);

	public boolean isRandomizeSliceSize();

	public void setRandomizeSliceSize(boolean randomizeSliceSize);

	public String getActionOnOrderExpiration();

	public void setActionOnOrderExpiration(String actionOnOrderExpiration);

	public double getSliceTopOfBookPercent();

	/**
	 * Slice size as a percentage of the top-of-book amount.
	 */
	public void setSliceTopOfBookPercent(double sliceTopOfBookPercent);

	/**
	 * Setter spelling differs from the getter isStrategyOrder, so bean tooling will not pair them
	 * as one property.
	 */
	public void setStratgyOrder(boolean stratgyOrder);

	public boolean isStrategyOrder();

	public void setCoveredTradeLE(String coveredTradeLE);

	public String getCoveredTradeLE();

	public void setCoveredTradeUser(String coveredTradeUser);

	public String getCoveredTradeUser();

	public void setExpPeriod(long expPeriod);

	/**
	 * Expiry period held as a long; the unit is not given here.
	 */
	public long getExpPeriod();

	public void setFokSlice(boolean fokSlice);

	public boolean isFokSlice();

	public boolean isRandomizePegOffsetIncrement();

	public void setRandomizePegOffsetIncrement(boolean peg_increment_randomize);

	public long getPegOffsetIncrementInterval();

	/**
	 * Interval between steps of the peg offset increment.
	 */
	public void setPegOffsetIncrementInterval(long peg_increment_interval);

	public double getPegOffsetIncrement();

	public void setPegOffsetIncrement(double peg_increment);

	public double getPegOffset();

	public void setPegOffset(double peg_offset);

	public char getPegType();

	/**
	 * Peg type is a single char code.
	 */
	public void setPegType(char peg_type);

	public void setOrderAmendTime(Timestamp orderAmendTime);

	public Timestamp getOrderAmendTime();

	public void setCancellationReasonCode(int cancellationReasonCode);

	/**
	 * Reason for cancellation as an int code, apart from the free-text failure reason.
	 */
	public int getCancellationReasonCode();

	public String getFixingTenor();

	public void setFixingTenor(String fixingTenor);

	public IdcDate getFixingDate();

	public void setFixingDate(IdcDate fixingDate);

	public void setSuspended(boolean isSuspended);

	public boolean isSuspended();

	public String getPreferredProviders();

	public void setPreferredProviders(String preferredProviders);

	public String getSpotSpread();

	public void setSpotSpread(String spotSpread);

	public String getNearLegSpread();

	public void setNearLegSpread(String nearLegSpread);

	public String getFarLegSpread();

	public void setFarLegSpread(String farLegSpread);

	public IdcDate getNearValueDate();

	public void setNearValueDate(IdcDate nearValueDate);

	public IdcDate getFarValueDate();

	public void setFarValueDate(IdcDate farValueDate);

	public String getSessionId();

	public void setSessionId(String sessionId);

	void setCorelationId(String string);

	/**
	 * Spelled Corelation; callers must use this exact name.
	 */
	String getCorelationId();

	void setFSR(boolean isFSR);

	boolean isFSR();

	public String getPortfolioId();

	public void setPortfolioId(String portfolioId);

	public List<OrderLeg> getOrderLegs();

	/**
	 * Legs of a multi-leg order, replacing the whole list rather than adding to it.
	 */
	public void setOrderLegs(List<OrderLeg> orderLegs);

	public String getExecutionInstruction();

	public void setExecutionInstruction(String executionInstruction);

	public boolean isSEF();

	public void setSEF(boolean isSEF);

	public String getUPI();

	public void setUPI(String upi);

	/**
	 * Returns true for stop loss triggered sub orders.
	 *
	 * @return
	 */
	boolean isStopLossTriggered();

	/**
	 * Sets stopLossTriggered for stop loss triggered sub orders.
	 * 
	 */
	void setStopLossTriggered(boolean stopLossTriggered);

	/**
	 * Passive indicator held as a String, not a boolean, with both methods named ISPassive.
	 */
	public void setISPassive(String ispassive);

	public String getISPassive();

}
