/*
 * Holds one order's attributes as plain fields behind the OrderManagementObject accessors, and
 * converts them to and from one delimited string. serialize writes the superclass's text first. It
 * then writes this class's fields in a fixed order, each followed by '&', then each order leg
 * followed by '$', a closing '~' and a final '^'. deserialize lets the superclass consume its part
 * first, reads the same fields back by position up to the first '^', and returns the text after
 * it. The two methods share only this positional layout, so a field added, removed or moved in one
 * must change the same way in the other. reset clears every field so an instance can be refilled.
 */
package com.galtaren.management.order;

import com.galtaren.management.ManagementObjectC;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Management object wrapping an order. The order's values are carried as a
 * delimited string through {@link #serialize()} and {@link #deserialize(String)}.
 */
public class OrderManagementObjectC extends ManagementObjectC
        implements OrderManagementObject
{
    private static final long   serialVersionUID          = -7043430043309223784L;

    private double              orderAmount;

    private double              matchedAmount;

    private double              orderRate;

    private double              averageRate;

    private String              orderType;

    private String              timeInForce;

    /**
     * Stored as a JDBC Timestamp. getSubmittedTime wraps it as an IdcDateTime and getSubmittedDate
     * returns it as a Date. serialize writes its epoch milliseconds, or an empty token when it is
     * null.
     */
    private Timestamp           submittedTime;

    /**
     * Kept the same way as submittedTime: exposed as IdcDateTime or Date, written as epoch
     * milliseconds, and written as an empty token when unset.
     */
    private Timestamp           lastEventTime;

    private String              status;

    /**
     * Declared near the top but serialized after fixingDate. deserialize reads it only when
     * another '&' follows its position, so a shorter body leaves the current value in place.
     */
    private boolean             isSuspended               = false;

    private String              customer;

    private String              user;

    private String              currencyPair;

    private boolean             bidOffer;

    private String              marketSnapshot;

    private boolean             hasDealtBase;

    private boolean             isMakerTaker;

    private String              eventSnapshot;

    private double              nearDealtAmount;

    private double              farDealtAmount;

    private double              farFwdPoint;

    private String              dealtCcyProperty;

    private String              classification;

    private int                 nearBidOfferMode;

    private int                 farBidOfferMode;

    private String              provider;

    private String              tenor;

    private Timestamp           expiryTime;

    private String              orderTxnId;

    /**
     * Written and parsed as a plain long with no null marker, so its token must always be numeric
     * for deserialize to get past it.
     */
    private long                orderSubmitted;

    /**
     * Boxed so an unset range can be told apart from 0.0. serialize writes the text null for it,
     * and deserialize leaves the field as it was when it meets that token.
     */
    private Double              marketRange;

    private String              requestClassification;

    private String              orderExcnStrategy;

    private String              tradeChannel;

    private double              triggerRate;

    private int                 triggerType;

    private boolean             maker;

    private String              externalRequestId;

    private boolean             broadcastOrder;

    private String              salesDealerOrg;

    private String              triggerMatch;

    private String              coveredDealId;

    private String              customerFillType;

    private String              coverExecutionMethod;

    private String              OCOOrders;

    private int                 contingencyType;

    private String              state;

    private String              originatingUser;

    private String              originatingCpty;

    private String              streamId;

    private String              cptyAOrg;

    private String              brokerForCptyA;

    private String              failureReason;

    private boolean             serverManaged;

    private String              customerCounterparty;

    private String              coveredOrderId;

    /**
     * Nullable code read by getPriceDisplay. Null, and any value other than the three it
     * recognises, displays as N/A.
     */
    private Short			    priceDisplayFlag;

    private double				maxShowAmount;

    private double				minFillQty;

    private boolean				isPersistent;

    private double				orderAmountInUSD;

    private String              originatingOrderId;

    /**
     * Protected rather than private, so subclasses and classes in the same package can read and
     * set these execution-strategy values directly. They still travel through serialize and reset
     * like the private fields.
     */
    protected String            orderExecutionStrategyName;

    protected Timestamp         orderExecutionStartTime;

    protected Timestamp         orderExecutionEndTime;

    protected long				sliceInterval;

    protected double			pegTime;

    protected long				minimumSliceInterval;

    protected boolean			randomizeSliceInterval;

    protected double			sliceSize;

    protected double			sliceRegularSize;

    protected boolean			randomizeSliceSize;

    protected String			actionOnOrderExpiration;

    protected double			sliceTopOfBookPercent;

    protected boolean				isStrategyOrder;

    protected String            coveredTradeLE;

    protected String            coveredTradeUser;

    /**
     * -1 is the starting value here and also the value reset restores. It is written as a plain
     * long and is replaced on deserialize only when its token is not the text null.
     */
    protected long            expPeriod = -1;

    private boolean fokSlice;

    /** see #setPegType */
    private char                pegType;

    /** see #setPegOffset */
    private double              pegOffset;

    /** see #setPegOffsetIncrement */
    private double              pegOffsetIncrement;

    /** see #setPegOffsetIncrementInterval */
    private long                pegOffsetIncrementInterval;

    /** see #setRandomizePegOffsetIncrement */
    private boolean             randomizePegOffsetIncrement;

    /** see #setOrderAmendTime */
    private Timestamp           orderAmendTime;

    /** see #setCancellationReasonCode */
    private int                 cancellationReasonCode;

    private String 				fixingTenor;

    /**
     * Serialized as the epoch milliseconds of asJdkDate(), or the text null when unset, and
     * rebuilt on deserialize through DateTimeFactory.newDate.
     */
    private IdcDate 			fixingDate;

    private IdcDate nearValueDate;

    private IdcDate farValueDate;

    private String prefProviders;

    private String             sessionId;
    private String             corelationId;

    private String spotSpread;
    private String nearLegSpread;
    private String farLegSpread;

    private boolean						fsr;
    private boolean						SEF;
    private String						UPI;

    private String portfolioId;
    private String executionInstruction;

    private boolean stopLossTriggered =false;

    /**
     * Order legs travel at the end of the serialized body, after every scalar field.
     * serializeOrderLegs writes them and populateOrderLegs builds a new list from them.
     */
    private List<OrderLeg> orderLegs;

    /**
     * Kept as a String rather than a boolean. It is round-tripped verbatim as the last
     * '&'-terminated token before the legs.
     */
    private String isPassive;

    @Override
    public ManagementObjectFactory getObjectFactory()
    {
        // Delegates to OrderFactory.instance() instead of holding a factory reference, so nothing
        // about the factory needs serializing or resetting here.
        return OrderFactory.instance();
    }

    @Override
    public ObjectIdentifier anonymousObjectIdentifier()
    {
        // Delegates to a static OrderFactory method on every call; nothing is cached in this
        // object.
        return OrderFactory.anonymousObjectIdentifier();
    }

    public OrderManagementObjectC()
    {
        // no arg constructor
    }

    /**
     * Creates an order management object with the given order ID.
     * @param orderID         - identifier of the order.
     */
    public OrderManagementObjectC(String orderID)
    {
        // The order ID becomes the superclass's name, which getOrderID returns and serialize
        // writes as the first token of this class's part. The fixed string ORDER is passed along
        // with it.
        super(orderID, "ORDER");
    }

    @Override
    public String getOrderID()
    {
        // Reads the inherited name field, so the ID comes either from the constructor or from the
        // first token deserialize parses.
        return name;
    }

    @Override
    public IdcDateTime getSubmittedTime()
    {
        // A new IdcDateTime is built from the Timestamp on every call. An unset time returns null
        // rather than a default value.
        if (submittedTime == null)
        {
            return null;
        }
        return DateTimeFactory.newDateTime(submittedTime);
    }

    @Override
    public void setSubmittedTime(IdcDateTime submittedTime)
    {
        // Copies only the epoch milliseconds into a new Timestamp, so the stored value is a
        // separate object from the argument. A null argument throws NullPointerException at
        // asJdkDate().
        this.submittedTime = new Timestamp(submittedTime.asJdkDate().getTime());
    }

    @Override
    public Date getSubmittedDate()
    {
        // Returns the stored Timestamp itself, typed as Date, so the caller holds the same
        // instance this object keeps. Returns null when unset.
        return submittedTime;
    }

    @Override
    public void setSubmittedDate(Date submittedTime)
    {
        // Wraps the Date's milliseconds in a new Timestamp. A null argument throws
        // NullPointerException at getTime().
        this.submittedTime = new Timestamp(submittedTime.getTime());
    }

    @Override
    public IdcDateTime getLastEventTime()
    {
        // Applies the same null-preserving conversion as getSubmittedTime to the last event time.
        if (lastEventTime == null)
        {
            return null;
        }
        return DateTimeFactory.newDateTime(lastEventTime);
    }

    @Override
    public void setLastEventTime(IdcDateTime lastEventTime)
    {
        // Stores a new Timestamp built from the argument's milliseconds. The argument must not be
        // null.
        this.lastEventTime = new Timestamp(lastEventTime.asJdkDate().getTime());
    }

    @Override
    public Date getLastEventDate()
    {
        // Returns the stored Timestamp instance directly, or null when no event time has been set
        // or deserialized.
        return lastEventTime;
    }

    @Override
    public void setLastEventDate(Date lastEventTime)
    {
        // Copies the milliseconds into a new Timestamp, so later changes to the passed Date do not
        // reach this object.
        this.lastEventTime = new Timestamp(lastEventTime.getTime());
    }

    @Override
    public String getStatus()
    {
        return status;
    }

    @Override
    public void setStatus(String status)
    {
        this.status = status;
    }

    @Override
    public String getCustomer()
    {
        return customer;
    }

    @Override
    public void setCustomer(String customer)
    {
        this.customer = customer;
    }

    @Override
    public String getUser()
    {
        return user;
    }

    @Override
    public void setUser(String user)
    {
        this.user = user;
    }

    @Override
    public String getCurrencyPair()
    {
        return currencyPair;
    }

    @Override
    public void setCurrencyPair(String currencyPair)
    {
        this.currencyPair = currencyPair;
    }

    @Override
    public boolean isBidOffer()
    {
        return bidOffer;
    }

    @Override
    public void setBidOffer(boolean bidOffer)
    {
        this.bidOffer = bidOffer;
    }

    @Override
    public double getOrderAmount()
    {
        return orderAmount;
    }

    @Override
    public void setOrderAmount(double orderAmount)
    {
        this.orderAmount = orderAmount;
    }

    @Override
    public double getMatchedAmount()
    {
        return matchedAmount;
    }

    @Override
    public void setMatchedAmount(double matchedAmount)
    {
        this.matchedAmount = matchedAmount;
    }

    @Override
    public double getOrderRate()
    {
        return orderRate;
    }

    @Override
    public void setOrderRate(double orderRate)
    {
        this.orderRate = orderRate;
    }

    @Override
    public double getAverageRate()
    {
        return averageRate;
    }

    @Override
    public void setAverageRate(double averageRate)
    {
        this.averageRate = averageRate;
    }

    @Override
    public String getOrderType()
    {
        return orderType;
    }

    @Override
    public void setOrderType(String orderType)
    {
        this.orderType = orderType;
    }

    @Override
    public String getTimeInForce()
    {
        return timeInForce;
    }

    @Override
    public void setTimeInForce(String timeInForce)
    {
        this.timeInForce = timeInForce;
    }

    /**
     * The snapshot text goes through escape in serialize and unescape in deserialize, so it may
     * hold characters that the plain string fields cannot.
     */
    @Override
	public String getMarketSnapshot() {
		return marketSnapshot;
	}

    @Override
	public void setMarketSnapshot(String marketSnapshot) {
		this.marketSnapshot = marketSnapshot;
	}

    /**
     * Unlike marketSnapshot, this snapshot is written and read verbatim, with no escape step.
     */
    @Override
	public String getEventSnapshot() {
		return eventSnapshot;
	}

    @Override
	public void setEventSnapshot(String eventSnapshot) {
		this.eventSnapshot = eventSnapshot;
	}

    @Override
    public String getServer()
    {
        // Returns the server field inherited from the superclass. This class has no setter for it
        // and does not write it in its own part of serialize.
        return server;
    }

    @Override
    public boolean isMakerTaker()
    {
        return isMakerTaker;
    }

    @Override
    public void setMakerTaker(boolean isMakerTaker)
    {
        this.isMakerTaker = isMakerTaker;
    }

    @Override
    public boolean hasDealtBase()
    {
        return hasDealtBase;
    }

    @Override
    public void setDealtBase(boolean hasDealtBase)
    {
        this.hasDealtBase = hasDealtBase;
    }

    @Override
    public double getNearDealtAmount()
    {
        return nearDealtAmount;
    }

    @Override
    public void setNearDealtAmount(double nearDealtAmount)
    {
        this.nearDealtAmount = nearDealtAmount;
    }

    @Override
    public double getFarDealtAmount()
    {
        return farDealtAmount;
    }

    @Override
    public void setFarDealtAmount(double farDealtAmount)
    {
        this.farDealtAmount = farDealtAmount;
    }

    @Override
    public double getFarFwdPoint()
    {
        return farFwdPoint;
    }

    @Override
    public void setFarFwdPoint(double farFwdPoint)
    {
        this.farFwdPoint = farFwdPoint;
    }

    @Override
    public String getDealtCcyProperty()
    {
        return dealtCcyProperty;
    }

    @Override
    public void setDealtCcyProperty(String dealtCcyProperty)
    {
        this.dealtCcyProperty = dealtCcyProperty;
    }

    @Override
    public String getClassification()
    {
        return classification;
    }

    @Override
    public void setClassification(String classification)
    {
        this.classification = classification;
    }

    @Override
    public int getNearBidOfferMode()
    {
        return nearBidOfferMode;
    }

    @Override
    public void setNearBidOfferMode(int nearBidOfferMode)
    {
        this.nearBidOfferMode = nearBidOfferMode;
    }

    @Override
    public int getFarBidOfferMode()
    {
        return farBidOfferMode;
    }

    @Override
    public void setFarBidOfferMode(int farBidOfferMode)
    {
        this.farBidOfferMode = farBidOfferMode;
    }

    @Override
    public String getProvider()
    {
        return provider;
    }

    @Override
    public void setProvider(String provider)
    {
        this.provider = provider;
    }

    @Override
    public String getTenor()
    {
        return tenor;
    }

    @Override
    public void setTenor(String tenor)
    {
        this.tenor = tenor;
    }

    @Override
    public Timestamp getExpiryTime()
    {
        return expiryTime;
    }

    @Override
    public void setExpiryTime(Timestamp expiryTime)
    {
        // Keeps the given Timestamp reference as is. The submitted and last-event setters copy the
        // milliseconds instead.
        this.expiryTime = expiryTime;
    }

    @Override
    public Double getMarketRange()
    {
        return marketRange;
    }

    @Override
    public void setMarketRange(Double marketRange)
    {
        // Accepts null, which serialize writes as the text null and deserialize then skips.
        this.marketRange = marketRange;
    }

    @Override
    public String getRequestClassification()
    {
        return requestClassification;
    }

    @Override
    public void setRequestClassification(String requestClassification)
    {
        this.requestClassification = requestClassification;
    }

    @Override
    public String getOrderExcnStrategy()
    {
        return orderExcnStrategy;
    }

    @Override
    public void setOrderExcnStrategy(String orderExcnStrategy)
    {
        this.orderExcnStrategy = orderExcnStrategy;
    }

    @Override
    public String getTradeChannel()
    {
        return tradeChannel;
    }

    @Override
    public void setTradeChannel(String tradeChannel)
    {
        this.tradeChannel = tradeChannel;
    }

    @Override
    public double getTriggerRate()
    {
        return triggerRate;
    }

    @Override
    public void setTriggerRate(double triggerRate)
    {
        this.triggerRate = triggerRate;
    }

    @Override
    public int getTriggerType()
    {
        return triggerType;
    }

    @Override
    public void setTriggerType(int triggerType)
    {
        this.triggerType = triggerType;
    }

    @Override
    public boolean isMaker()
    {
        return maker;
    }

    @Override
    public void setMaker(boolean maker)
    {
        this.maker = maker;
    }

    /**
     * This identifier passes through escape and unescape when serialized, like marketSnapshot and
     * failureReason.
     */
    @Override
    public String getExternalRequestId()
    {
        return externalRequestId;
    }

    @Override
    public void setExternalRequestId(String externalRequestId)
    {
        this.externalRequestId = externalRequestId;
    }

    @Override
    public boolean isBroadcastOrder()
    {
        return broadcastOrder;
    }

    @Override
    public void setBroadcastOrder(boolean broadcastOrder)
    {
        this.broadcastOrder = broadcastOrder;
    }

    @Override
    public String getSalesDealerOrg()
    {
        return salesDealerOrg;
    }

    @Override
    public void setSalesDealerOrg(String salesDealerOrg)
    {
        this.salesDealerOrg = salesDealerOrg;
    }

    @Override
    public String getOrderTxnId()
    {
        return orderTxnId;
    }

    @Override
    public void setOrderTxnId(String orderTxnId)
    {
        this.orderTxnId = orderTxnId;
    }

    @Override
    public long getOrderSubmitted()
    {
        return orderSubmitted;
    }

    @Override
    public void setOrderSubmitted(long orderSubmitted)
    {
        this.orderSubmitted = orderSubmitted;
    }

    @Override
    public String getTriggerMatch()
    {
        return triggerMatch;
    }

    @Override
    public void setTriggerMatch(String triggerMatch)
    {
        this.triggerMatch = triggerMatch;
    }

    @Override
    public String getCoveredDealId()
    {
        return coveredDealId;
    }

    @Override
    public void setCoveredDealId(String coveredDealId)
    {
        this.coveredDealId = coveredDealId;
    }

    @Override
    public String getCustomerFillType()
    {
        return customerFillType;
    }

    @Override
    public void setCustomerFillType(String customerFillType)
    {
        this.customerFillType = customerFillType;
    }

    @Override
    public String getCoverExecutionMethod()
    {
        return coverExecutionMethod;
    }

    @Override
    public void setCoverExecutionMethod(String coverExecutionMethod)
    {
        this.coverExecutionMethod = coverExecutionMethod;
    }

    @Override
    public String getOCOOrders()
    {
        return OCOOrders;
    }

    @Override
    public void setOCOOrders(String OCOOrders)
    {
        this.OCOOrders = OCOOrders;
    }

    @Override
    public int getContingencyType()
    {
        return contingencyType;
    }

    @Override
    public void setContingencyType(int contingencyType)
    {
        this.contingencyType = contingencyType;
    }

    @Override
    public String getState()
    {
        return state;
    }

    @Override
    public void setState(String aState)
    {
        state = aState;
    }

    @Override
    public String getOriginatingUser()
    {
        return originatingUser;
    }

    @Override
    public void setOriginatingUser(String originatingUser)
    {
        this.originatingUser = originatingUser;
    }

    @Override
    public String getOriginatingCpty()
    {
        return originatingCpty;
    }

    @Override
    public void setOriginatingCpty(String originatingCpty)
    {
        this.originatingCpty = originatingCpty;
    }

    @Override
    public String getStreamId()
    {
        return streamId;
    }

    @Override
    public void setStreamId(String streamId)
    {
        this.streamId = streamId;
    }

    @Override
    public String getCptyAOrg()
    {
        return cptyAOrg;
    }

    @Override
    public void setCptyAOrg(String cptyAOrg)
    {
        this.cptyAOrg = cptyAOrg;
    }

    @Override
    public String getBrokerForCptyA()
    {
        return brokerForCptyA;
    }

    @Override
    public void setBrokerForCptyA(String brokerForCptyA)
    {
        this.brokerForCptyA = brokerForCptyA;
    }

    /**
     * The reason text is escaped in serialize, so free text here does not shift the '&'-separated
     * positions.
     */
    @Override
    public void setFailureReason(String reason)
    {
        failureReason = reason;
    }

    @Override
    public String getFailureReason()
    {
        return failureReason;
    }

    @Override
    public boolean isServerManaged()
    {
        return serverManaged;
    }

    @Override
    public void setServerManaged(boolean serverManaged)
    {
        this.serverManaged = serverManaged;
    }

    @Override
    public void setCustomerCounterparty(String customerCounterparty)
    {
        this.customerCounterparty = customerCounterparty;
    }

    @Override
    public String getCustomerCounterparty()
    {
        return customerCounterparty;
    }

    @Override
    public void setCoveredOrderId(String coveredOrderId)
    {
        this.coveredOrderId = coveredOrderId;
    }

    @Override
    public String getCoveredOrderId()
    {
        return coveredOrderId;
    }

    @Override
    public void setIsPersistent(boolean flag)
    {
        isPersistent = flag;
    }

    @Override
    public boolean isPersistent()
    {
        return isPersistent;
    }
    /**
     * Stores the raw code. getPriceDisplay turns it into text only when read.
     */
    @Override
    public void setPriceDisplay(Short flag)
    {
    	priceDisplayFlag = flag;
    }

    /**
     * Maps the stored code to a display label. Null is checked first because calling shortValue()
     * on a null Short would throw.
     */
    @Override
    public String getPriceDisplay()
    {
        if (priceDisplayFlag == null)
            return "N/A";

    	// Only three codes map to labels: 0x00 gives Price @ Depth, 0x100 (256) gives Best Price
    	// and 0x40 (64) gives VWAP. For example, a flag of 64 returns VWAP.
    	if(priceDisplayFlag.shortValue() == 0x00)
    		return "Price @ Depth";
    	else if (priceDisplayFlag.shortValue() == 0x100)
    		return "Best Price";
    	else if (priceDisplayFlag.shortValue() == 0x40)
    		return "VWAP";
    	// Any other code, such as 1, falls through to N/A, the same text a null flag produces.
    	return "N/A";
    }

    @Override
	public double getMaxShowAmount() {
		return maxShowAmount;
	}

    @Override
	public void setMaxShowAmount(double amt) {
		maxShowAmount = amt;
	}

    @Override
	public double getMinFillQty() {
		return minFillQty;
	}

    @Override
	public void setMinFillQty(double amt){
		minFillQty= amt;
	}
    @Override
	public void setOrderAmountInUSD(double amt){
		orderAmountInUSD = amt;
	}
    @Override
	public double getOrderAmountInUSD(){
		return orderAmountInUSD;
	}

    /**
     * A null ID is written as the text null and is skipped on deserialize.
     */
    @Override
    public String getOriginatingOrderId()
    {
        return originatingOrderId;
    }

    @Override
    public void setOriginatingOrderId(String orderId)
    {
        originatingOrderId = orderId;
    }

    @Override
	public String getOrderExecutionStrategyName()
    {
        return orderExecutionStrategyName;
    }

    /**
     * The strategy name is one of the four string fields that serialize escapes.
     */
    @Override
    public void setOrderExecutionStrategyName(String orderExecutionStrategyName) {
        this.orderExecutionStrategyName = orderExecutionStrategyName;
    }

    @Override
    public Timestamp getOrderExecutionStartTime() {
        return orderExecutionStartTime;
    }

    @Override
    public void setOrderExecutionStartTime(Timestamp orderExecutionStartTime) {
        this.orderExecutionStartTime = orderExecutionStartTime;
    }

    @Override
    public Timestamp getOrderExecutionEndTime() {
        return orderExecutionEndTime;
    }

    @Override
    public void setOrderExecutionEndTime(Timestamp orderExecutionEndTime) {
        this.orderExecutionEndTime = orderExecutionEndTime;
    }

    @Override
    public long getSliceInterval() {
        return sliceInterval;
    }

    @Override
    public void setSliceInterval(long sliceInterval) {
        this.sliceInterval = sliceInterval;
    }

    @Override
    public double getPegTime() {
        return pegTime;
    }

    @Override
    public void setPegTime(double pegTime) {
        this.pegTime = pegTime;
    }

    @Override
    public long getMinimumSliceInterval()
     {
         return minimumSliceInterval;
     }

    @Override
     public void setMinimumSliceInterval(long minimumSliceInterval) {
         this.minimumSliceInterval = minimumSliceInterval;
     }

    @Override
     public boolean isRandomizeSliceInterval() {
         return randomizeSliceInterval;
     }

    @Override
     public void setRandomizeSliceInterval(boolean randomizeSliceInterval)
     {
         this.randomizeSliceInterval = randomizeSliceInterval;
     }

    @Override
     public double getSliceSize()
     {
         return sliceSize;
     }

    @Override
     public void setSliceSize(double sliceSize)
     {
         this.sliceSize = sliceSize;
     }

    @Override
     public double getSliceRegularSize()
     {
         return sliceRegularSize;
     }

    @Override
     public void setSliceRegularSize(double sliceRegularSize) {
         this.sliceRegularSize = sliceRegularSize;
     }

    @Override
     public boolean isRandomizeSliceSize() {
         return randomizeSliceSize;
     }

    @Override
     public void setRandomizeSliceSize(boolean randomizeSliceSize) {
         this.randomizeSliceSize = randomizeSliceSize;
     }

    @Override
     public String getActionOnOrderExpiration() {
         return actionOnOrderExpiration;
     }

    @Override
     public void setActionOnOrderExpiration(String actionOnOrderExpiration) {
         this.actionOnOrderExpiration = actionOnOrderExpiration;
     }

    @Override
     public double getSliceTopOfBookPercent() {
         return sliceTopOfBookPercent;
     }

    @Override
     public void setSliceTopOfBookPercent(double sliceTopOfBookPercent) {
         this.sliceTopOfBookPercent = sliceTopOfBookPercent;
     }

    @Override
    public void setSuspended(boolean isSuspended)
    {
        this.isSuspended = isSuspended;
    }

    @Override
    public boolean isSuspended()
    {
        return isSuspended;
    }

    @Override
    public List<OrderLeg> getOrderLegs() {
        // Returns the list reference this object holds, or null when no legs were set or
        // deserialized.
        return orderLegs;
    }

    @Override
    public void setOrderLegs(List<OrderLeg> orderLegs) {
        // Stores the caller's list reference. serializeOrderLegs treats a null list and an empty
        // list alike and writes no legs for either.
        this.orderLegs = orderLegs;
    }

    @Override
    public String toString()
    {
        // Builds a diagnostic string that starts with the superclass's text. The 600-character
        // capacity is only a starting size and the builder grows past it. prefProviders, the two
        // value dates, isSuspended and isPassive are not included, so this text cannot stand in
        // for serialize.
        return new StringBuilder(600)
                .append("OrderManagementObjectC{")
                .append(super.toString())
                .append(" # orderAmount=").append(orderAmount)
                .append(" # matchedAmount=").append(matchedAmount)
                .append(" # orderRate=").append(orderRate)
                .append(" # averageRate=").append(averageRate)
                .append(" # orderType='").append(orderType)
                .append(" # timeInForce='").append(timeInForce)
                .append(" # submittedTime=").append(submittedTime)
                .append(" # lastEventTime=").append(lastEventTime)
                .append(" # status='").append(status)
                .append(" # customer='").append(customer)
                .append(" # user='").append(user)
                .append(" # currencyPair='").append(currencyPair)
                .append(" # bidOffer=").append(bidOffer)
                .append(" # marketSnapshot='").append(marketSnapshot)
                .append(" # hasDealtBase=").append(hasDealtBase)
                .append(" # isMakerTaker=").append(isMakerTaker)
                .append(" # eventSnapshot='").append(eventSnapshot)
                .append(" # nearDealtAmount=").append(nearDealtAmount)
                .append(" # farDealtAmount=").append(farDealtAmount)
                .append(" # farFwdPoint=").append(farFwdPoint)
                .append(" # dealtCcyProperty='").append(dealtCcyProperty)
                .append(" # classification='").append(classification)
                .append(" # nearBidOfferMode=").append(nearBidOfferMode)
                .append(" # farBidOfferMode=").append(farBidOfferMode)
                .append(" # provider='").append(provider)
                .append(" # tenor='").append(tenor)
                .append(" # expiryTime=").append(expiryTime)
                .append(" # orderTxnId='").append(orderTxnId)
                .append(" # orderSubmitted=").append(orderSubmitted)
                .append(" # marketRange=").append(marketRange)
                .append(" # requestClassification='").append(requestClassification)
                .append(" # orderExcnStrategy='").append(orderExcnStrategy)
                .append(" # tradeChannel='").append(tradeChannel)
                .append(" # triggerRate=").append(triggerRate)
                .append(" # triggerType=").append(triggerType)
                .append(" # maker=").append(maker)
                .append(" # externalRequestId='").append(externalRequestId)
                .append(" # broadcastOrder=").append(broadcastOrder)
                .append(" # salesDealerOrg='").append(salesDealerOrg)
                .append(" # triggerMatch='").append(triggerMatch)
                .append(" # coveredDealId='").append(coveredDealId)
                .append(" # coverExecutionMethod='").append(coverExecutionMethod)
                .append(" # customerFillType='").append(customerFillType)
                .append(" # OCOOrders='").append(OCOOrders)
                .append(" # ContingencyType='").append(contingencyType)
                .append(" # state='").append(state)
                .append(" # origCptyId='").append(originatingCpty)
                .append(" # origUserId='").append(originatingUser)
                .append(" # stream='").append(streamId)
                .append(" # cptyAOrg='").append(cptyAOrg)
                .append(" # brokerForCptyA='").append(brokerForCptyA)
                .append(" # serverManaged='").append(serverManaged)
                .append(" # failureReason=").append(failureReason)
                .append(" # customerCounterparty=").append(customerCounterparty)
                .append(" # coveredOrderId=").append(coveredOrderId)
                .append(" # priceDisplayFlag=").append(priceDisplayFlag)
                .append(" # maxShowAmount=").append(maxShowAmount)
                .append(" # minFillQty=").append(minFillQty)
                .append(" # isPersistent=").append(isPersistent)
                .append(" # orderAmountInUSD=").append(orderAmountInUSD)
                .append(" # originatingOrderId=").append(originatingOrderId)
                .append(" # orderExecutionStrategyName ").append(orderExecutionStrategyName)
                .append(" # orderExecutionStartTime ").append(orderExecutionStartTime)
                .append(" # orderExecutionEndTime ").append(orderExecutionEndTime)
                .append(" # sliceInterval ").append(sliceInterval)
                .append(" # pegTime ").append(pegTime)
                .append(" # minimumSliceInterval ").append(minimumSliceInterval)
                .append(" # randomizeSliceInterval ").append(randomizeSliceInterval)
                .append(" # sliceSize ").append(sliceSize)
                .append(" # sliceRegularSize ").append(sliceRegularSize)
                .append(" # randomizeSliceSize ").append(randomizeSliceSize)
                .append(" # actionOnOrderExpitation ")
                .append(actionOnOrderExpiration)
                .append(" # sliceTopOfBookPercent ").append(sliceTopOfBookPercent)
                .append(" # isStrategyOrder ").append(this.isStrategyOrder)
                .append(" # expPeriod ").append(this.expPeriod)
                .append(" # coveredTradeLE ").append(this.coveredTradeLE)
                .append(" # coveredTradeUser ").append(this.coveredTradeUser)
                .append(" # fokSlice ").append(fokSlice)
                .append(" # pegType ").append(pegType)
                .append(" # pegOffset ").append(pegOffset)
                .append(" # pegOffsetIncrement ").append(pegOffsetIncrement)
                .append(" # pegOffsetIncrementInterval ").append(pegOffsetIncrementInterval)
                .append(" # randomizePegOffsetIncrement ").append(randomizePegOffsetIncrement)
                .append(" # orderAmendTime ").append(orderAmendTime)
                .append(" # cancellationReasonCode ").append(cancellationReasonCode)
                .append(" # fixingTenor ").append(fixingTenor)
                .append(" # fixingDate ").append(fixingDate)
                .append(" # spotSpread ").append(spotSpread)
                .append(" # nearLegSpread ").append(nearLegSpread)
                .append(" # farLegSpread ").append(farLegSpread)
                .append(" # sessionId ").append(sessionId)
                .append(" # corelationid ").append(corelationId)
                .append(" # fsr ").append(fsr)
                .append(" # isSEF ").append(SEF)
                .append(" # UPI ").append(UPI)
                .append(" # portfolioId ").append(this.portfolioId)
                .append(" # executionInstruction ").append(this.executionInstruction)
                .append(" # stopLossTriggered  ").append(stopLossTriggered)
                .append(" # sspOrderLegs ").append(this.orderLegs)
                .append("}")
                .toString();
    }

    /**
     * Writes the superclass's text, then this object's fields, each followed by '&'. String fields
     * are appended as they are, so a null becomes the four letters null. Numbers and booleans use
     * their standard text. Time fields become epoch milliseconds, or an empty token when null. For
     * example, name ORD1 with a null customer starts this part as ORD1&null&. Only four strings
     * pass through escape, so every other string must not contain '&' or '^', because deserialize
     * splits on those characters by position.
     */
    @Override
    public String serialize()
    {
        // 3000 characters is only an initial capacity; longer output simply grows the builder.
        final StringBuilder sb = new StringBuilder(3000).append(super.serialize());

        // The order ID leads this part so that deserialize recovers it from the very first token.
        sb.append(name).append('&');
        sb.append(customer).append('&');
        sb.append(user).append('&');
        sb.append(orderAmount).append('&');
        sb.append(matchedAmount).append('&');
        sb.append(orderRate).append('&');
        sb.append(averageRate).append('&');
        sb.append(orderType).append('&');
        sb.append(timeInForce).append('&');
        // A null time writes an empty token rather than null text, which is why deserialize tests
        // these positions with isEmptyString. A set time writes its milliseconds: 5000 ms after
        // the epoch writes 5000.
        sb.append(submittedTime == null ? "" : submittedTime.getTime()).append('&');
        sb.append(lastEventTime == null ? "" : lastEventTime.getTime()).append('&');
        sb.append(status).append('&');
        sb.append(currencyPair).append('&');
        sb.append(bidOffer).append('&');
        // escape here is matched by unescape at the same position in deserialize. Changing one
        // side without the other corrupts the value.
        sb.append(escape(marketSnapshot)).append('&');
        sb.append(hasDealtBase).append('&');
        sb.append(isMakerTaker).append('&');
        sb.append(eventSnapshot).append('&');
        sb.append(nearDealtAmount).append('&');
        sb.append(farDealtAmount).append('&');
        sb.append(farFwdPoint).append('&');
        sb.append(dealtCcyProperty).append('&');
        sb.append(classification).append('&');
        // The bid/offer modes are plain ints, parsed back with Integer.parseInt and no null check,
        // so these tokens are always numeric.
        sb.append(nearBidOfferMode).append('&');
        sb.append(farBidOfferMode).append('&');
        sb.append(provider).append('&');
        sb.append(tenor).append('&');
        // The expiry uses the same milliseconds-or-empty form as the submitted and last-event
        // times.
        sb.append(expiryTime == null ? "" : expiryTime.getTime()).append('&');
        sb.append(orderTxnId).append('&');
        sb.append(orderSubmitted).append('&');
        // The boxed range writes the text null when unset, unlike the Timestamp fields, which
        // write an empty token.
        sb.append(marketRange == null ? "null" : marketRange.doubleValue()).append('&');
        sb.append(requestClassification).append('&');
        sb.append(orderExcnStrategy).append('&');
        sb.append(tradeChannel).append('&');
        sb.append(triggerRate).append('&');
        sb.append(triggerType).append('&');
        sb.append(maker).append('&');
        sb.append(escape(externalRequestId)).append('&');
        sb.append(broadcastOrder).append('&');
        sb.append(salesDealerOrg).append('&');
        sb.append(triggerMatch).append('&');
        sb.append(coveredDealId).append('&');
        sb.append(customerFillType).append('&');
        sb.append(coverExecutionMethod).append('&');
        sb.append(OCOOrders).append('&');
        // contingencyType is an int, so its token is always numeric here, even though deserialize
        // also accepts null text at this position.
        sb.append(contingencyType).append('&');
        sb.append(state).append('&');
        sb.append(originatingCpty).append('&');
        sb.append(originatingUser).append('&');
        sb.append(streamId).append('&');
        sb.append(cptyAOrg).append('&');
        sb.append(brokerForCptyA).append('&');
        sb.append(serverManaged).append('&');
        sb.append(escape(failureReason)).append('&');
        sb.append(customerCounterparty).append('&');
        sb.append(coveredOrderId).append('&');
        // A null Short appends as the text null through append(Object), which deserialize
        // recognises and skips. A flag of 256 writes as 256.
        sb.append(priceDisplayFlag).append('&');
        // isPersistent comes before the three amounts here and is read back in that same order.
        sb.append(isPersistent).append('&');
        sb.append(maxShowAmount).append('&');
        sb.append(minFillQty).append('&');
        sb.append(orderAmountInUSD).append('&');
        sb.append(originatingOrderId).append('&');
        sb.append(escape(orderExecutionStrategyName)).append('&');
        sb.append(orderExecutionStartTime == null ? "" : orderExecutionStartTime.getTime()).append('&');
        sb.append(orderExecutionEndTime == null ? "" : orderExecutionEndTime.getTime()).append('&');
        sb.append(sliceInterval).append('&');
        sb.append(pegTime).append('&');
        sb.append(minimumSliceInterval).append('&');
        sb.append(randomizeSliceInterval).append('&');
        sb.append(sliceSize).append('&');
        sb.append(sliceRegularSize).append('&');
        sb.append(randomizeSliceSize).append('&');
        sb.append(actionOnOrderExpiration).append('&');
        sb.append(sliceTopOfBookPercent).append('&');
        sb.append(isStrategyOrder).append('&');
        sb.append(coveredTradeLE).append('&');
        sb.append(coveredTradeUser).append('&');
        sb.append(expPeriod).append('&');
        sb.append(fokSlice).append('&');
        sb.append(pegType).append('&');
        sb.append(pegOffset).append('&');
        sb.append(pegOffsetIncrement).append('&');
        sb.append(pegOffsetIncrementInterval).append('&');
        sb.append(randomizePegOffsetIncrement).append('&');
        sb.append(orderAmendTime == null ? "" : orderAmendTime.getTime()).append('&');
        sb.append(cancellationReasonCode).append('&');
        // null is written explicitly through a conditional here, which gives the same null text a
        // plain append would.
        sb.append(fixingTenor==null?"null":fixingTenor).append('&');
        // fixingDate becomes the epoch milliseconds of its JDK date, or the text null when unset.
        sb.append(fixingDate==null?"null":fixingDate.asJdkDate().getTime()).append('&');
        // isSuspended sits after the fixing fields in the string even though the field is declared
        // near the top; only the position in this list matters.
        sb.append(isSuspended).append('&');
        sb.append(prefProviders).append('&');
        sb.append(spotSpread).append('&');
        sb.append(nearLegSpread).append('&');
        sb.append(farLegSpread).append('&');
        // Both value dates follow the same milliseconds-or-null form as fixingDate.
        sb.append(nearValueDate==null?"null":nearValueDate.asJdkDate().getTime()).append('&');
        sb.append(farValueDate==null?"null":farValueDate.asJdkDate().getTime()).append('&');
        sb.append(sessionId).append('&');
        sb.append(corelationId).append('&');
        sb.append(fsr).append('&');
        sb.append(SEF).append('&');
        sb.append(UPI).append('&');
        sb.append(portfolioId).append('&');
        sb.append(executionInstruction).append('&');
        sb.append(stopLossTriggered).append('&');
        // isPassive is the last scalar token; everything after it belongs to the order legs.
        sb.append(isPassive).append('&');
        // Legs go after every '&' field, so deserialize can read all the scalars first and then
        // search for the '~' that closes the legs.
        serializeOrderLegs(sb);

        // Always put this one at the last
        sb.append('^');
        return sb.toString();
    }

    /**
     * Each leg serializes itself into the shared builder and is followed by '$'. A '~' then marks
     * the end of the leg list, even when there are no legs. Two legs A and B produce A$B$~, and no
     * legs produce just ~.
     */
    private void serializeOrderLegs(StringBuilder sb) {
        // A null list and an empty list take the same path and write nothing but the closing '~'.
        if(orderLegs != null && orderLegs.size() > 0)
        {
            for(OrderLeg sspOrderLeg : orderLegs) {
                sspOrderLeg.serialize(sb);
                sb.append('$');
            }
        }
        // Always put this one at the last
        sb.append('~');
    }

    /**
     * Reverses serialize. super.deserialize consumes the superclass's part, this method parses its
     * own fields from the rest, and it returns the text after the '^' for the caller to continue
     * from. It advances idxStart past each '&' in turn, so tokens are matched purely by position.
     * A token equal to the text null, or an empty token where isEmptyString is used, leaves the
     * field as it already was, so on a reused instance such fields keep their earlier values.
     */
    @Override
    public String deserialize(String serialized)
    {
        // This must run first: the superclass strips its own leading part and hands back the
        // remainder, which this method indexes from 0.
        serialized = super.deserialize(serialized);

        int idxStart = 0;
        int idxEnd = 0;
        int idxSpare = 0;

        // The body ends at the first '^' in the remainder. If there is none, indexOf returns -1
        // and substring throws StringIndexOutOfBoundsException.
        idxEnd = serialized.indexOf('^');
        final String body = serialized.substring(idxStart, idxEnd);
        // Everything after the '^' is kept aside and returned untouched at the end.
        final String returnStr = serialized.substring(idxEnd + 1);

        // Each block below repeats the same step. It finds the next '&' from idxStart, takes the
        // token between them, converts it, then moves idxStart one past the '&'. A missing '&'
        // makes indexOf return -1, and substring throws.
        idxEnd = body.indexOf('&', idxStart);
        String tempStr = body.substring(idxStart, idxEnd);
        // The text null marks a null string written by serialize; in that case the name is kept as
        // it was.
        if (!"null".equals(tempStr))
        {
            name = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            customer = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            user = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        // Numeric fields have no null check. Double.parseDouble accepts serialize's output, such
        // as 1000000.0 or 1.0E7, and throws NumberFormatException on anything else.
        orderAmount = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        matchedAmount = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        orderRate = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        averageRate = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	orderType = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            timeInForce = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        // Times were written as milliseconds or an empty token. An empty token leaves
        // submittedTime unchanged, while 5000 becomes a Timestamp 5000 ms after the epoch.
        if (!isEmptyString(tempStr))
        {
            submittedTime = new Timestamp(Long.parseLong(tempStr));
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            lastEventTime = new Timestamp(Long.parseLong(tempStr));
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            status = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            currencyPair = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        // Boolean.parseBoolean never throws: only true, ignoring case, gives true. Any other
        // token, including the null text, gives false.
        bidOffer = Boolean.parseBoolean(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            // unescape reverses the escape that serialize applied at this same position.
            marketSnapshot = unescape(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        hasDealtBase = Boolean.parseBoolean(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        isMakerTaker = Boolean.parseBoolean(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            // eventSnapshot was written without escape, so it is taken verbatim.
            eventSnapshot = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        nearDealtAmount = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        farDealtAmount = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        farFwdPoint = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            dealtCcyProperty = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            classification = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        // Integer.parseInt throws NumberFormatException on a non-numeric token, so these modes
        // must always be written as ints.
        nearBidOfferMode = Integer.parseInt(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        farBidOfferMode = Integer.parseInt(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            provider = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            tenor = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            expiryTime = new Timestamp(Long.parseLong(tempStr));
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            orderTxnId = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        // orderSubmitted has no null check; its token must be a valid long.
        orderSubmitted = Long.parseLong(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            // Double.valueOf restores the boxed range, while the null text keeps whatever value
            // was already there.
            marketRange = Double.valueOf(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            requestClassification = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            orderExcnStrategy = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            tradeChannel = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        triggerRate = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        triggerType = Integer.parseInt(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        maker = Boolean.parseBoolean(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            externalRequestId = unescape(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        broadcastOrder = Boolean.parseBoolean(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            salesDealerOrg = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            triggerMatch = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            coveredDealId = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            customerFillType = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            coverExecutionMethod = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            OCOOrders = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            // contingencyType accepts the null text here, even though serialize writes an int at
            // this position.
            contingencyType = Integer.parseInt(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            state = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            originatingCpty = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            originatingUser = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            streamId = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            cptyAOrg = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            brokerForCptyA = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            // Unlike the earlier booleans, serverManaged is skipped on the null text instead of
            // being parsed to false.
            serverManaged = Boolean.parseBoolean(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            failureReason = unescape(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            customerCounterparty = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            coveredOrderId = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	// Short.valueOf rebuilds the flag, for example 256. The null text leaves the flag
        	// unchanged.
        	priceDisplayFlag = Short.valueOf(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        // isPersistent is read before the three amounts, matching the order in serialize.
        isPersistent = Boolean.parseBoolean(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        maxShowAmount = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        minFillQty = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        orderAmountInUSD = Double.parseDouble(tempStr);
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if(!"null".equals(tempStr))
        {
            originatingOrderId = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	orderExecutionStrategyName = unescape(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
        	orderExecutionStartTime = new Timestamp(Long.parseLong(tempStr));
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
        	orderExecutionEndTime = new Timestamp(Long.parseLong(tempStr));
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	// From here on, the strategy fields are parsed only when the token is not the null
        	// text.
        	sliceInterval = Long.parseLong(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	pegTime = Double.parseDouble(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	minimumSliceInterval = Long.parseLong(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	randomizeSliceInterval = Boolean.parseBoolean(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	sliceSize = Double.parseDouble(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	sliceRegularSize = Double.parseDouble(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	randomizeSliceSize = Boolean.parseBoolean(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	actionOnOrderExpiration = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	sliceTopOfBookPercent = Double.parseDouble(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	isStrategyOrder = Boolean.parseBoolean(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
        	coveredTradeLE = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            coveredTradeUser = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            expPeriod = Long.parseLong(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            fokSlice = Boolean.parseBoolean(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            // Only the first character of the token is kept. An empty token would make charAt(0)
            // throw StringIndexOutOfBoundsException.
            pegType = tempStr.charAt(0);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            pegOffset = Double.parseDouble(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            pegOffsetIncrement = Double.parseDouble(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            pegOffsetIncrementInterval = Long.parseLong(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            randomizePegOffsetIncrement = Boolean.parseBoolean(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        // orderAmendTime uses the empty-token convention that serialize applies to Timestamps.
        if (!isEmptyString(tempStr))
        {
        	orderAmendTime = new Timestamp(Long.parseLong(tempStr));
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        // The int code is parsed only when isEmptyString does not report the token as empty.
        if (!isEmptyString(tempStr))
        {
        	cancellationReasonCode = Integer.parseInt(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            fixingTenor = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            // fixingDate is rebuilt from epoch milliseconds through a JDK Date handed to
            // DateTimeFactory.newDate.
            fixingDate = DateTimeFactory.newDate(new Date(Long.parseLong(tempStr)));
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        // isSuspended is read only when a further '&' exists. Either way, idxStart then moves to
        // one past idxEnd.
        if (idxEnd != -1)
        {
            tempStr = body.substring(idxStart, idxEnd);
            isSuspended = Boolean.parseBoolean(tempStr);
        }

        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            prefProviders = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            spotSpread = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            nearLegSpread = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            farLegSpread = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            // Both value dates are rebuilt from milliseconds in the same way as fixingDate.
            nearValueDate = DateTimeFactory.newDate(new Date(Long.parseLong(tempStr)));
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            farValueDate = DateTimeFactory.newDate(new Date(Long.parseLong(tempStr)));
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            sessionId = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        // corelationId is read only when indexOf found an '&' beyond position 0.
        if(idxEnd > 0)
        {
            tempStr = body.substring(idxStart, idxEnd);
            if (!isEmptyString(tempStr))
            {
                corelationId = tempStr;
            }
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            // fsr and SEF are parsed only when their tokens are not the null text.
            fsr = Boolean.parseBoolean(tempStr);
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            SEF = Boolean.parseBoolean(tempStr);
        }

        idxStart = idxEnd + 1;
        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!"null".equals(tempStr))
        {
            UPI = tempStr;
        }

        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            portfolioId = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            executionInstruction = tempStr;
        }
        idxStart = idxEnd + 1;

        idxEnd = body.indexOf('&', idxStart);
        // stopLossTriggered is read only when the next '&' lies after idxStart. An empty or
        // missing token therefore leaves it unchanged.
        if(idxEnd > idxStart){
            tempStr = body.substring(idxStart, idxEnd);
            if (!isEmptyString(tempStr))
            {
                stopLossTriggered = Boolean.parseBoolean(tempStr);
            }
        }

        idxStart = idxEnd + 1;
        idxEnd = body.indexOf('&', idxStart);
        tempStr = body.substring(idxStart, idxEnd);
        if (!isEmptyString(tempStr))
        {
            // isPassive is stored as the raw token text, matching the String field.
            isPassive = tempStr;
        }
        idxStart = idxEnd + 1;
        // The legs run from here to the '~' that serializeOrderLegs always writes. With no legs,
        // the '~' sits at idxStart, so idxEnd equals idxStart and orderLegs is left untouched.
        idxEnd = body.indexOf('~', idxStart);
        if(idxEnd > idxStart)
        {
            tempStr = body.substring(idxStart, idxEnd);
            // Only a non-empty stretch, such as A$B$, reaches populateOrderLegs.
            populateOrderLegs(tempStr);
        }
        // keep this one as the last
        return returnStr;
    }

    /**
     * Splits on '$', escaped because split takes a regular expression, and deserializes every
     * token into a new list that replaces the old one. String.split drops trailing empty strings,
     * so A$B$ yields A and B with no empty third leg.
     */
    private void populateOrderLegs(final String legs){
        String tokens[] = legs.split("\\$");
        orderLegs = new ArrayList<OrderLeg>();
        for(String token:tokens){
            OrderLeg sspOrderLeg = new OrderLeg();
            // Each OrderLeg parses its own token; this method only separates the tokens.
            sspOrderLeg.deserialize(token);
            orderLegs.add(sspOrderLeg);
        }
    }



    @Override
	public boolean isStrategyOrder()
    {
    	return isStrategyOrder;
    }

    @Override
	public void setStratgyOrder(boolean value)
    {
    	// Sets the same flag that isStrategyOrder returns and that serialize writes after
    	// sliceTopOfBookPercent.
    	isStrategyOrder = value;
    }

    @Override
    public void setCoveredTradeLE(String coveredTradeLE) {
        this.coveredTradeLE = coveredTradeLE;
    }

    @Override
    public String getCoveredTradeLE() {
        return coveredTradeLE;
    }

    @Override
    public void setCoveredTradeUser(String coveredTradeUser) {
        this.coveredTradeUser = coveredTradeUser;
    }

    @Override
    public String getCoveredTradeUser() {
        return coveredTradeUser;
    }

    @Override
    public void setExpPeriod(long expPeriod) {
        // Overwrites the -1 starting value; the number is serialized as a plain long.
        this.expPeriod = expPeriod;
    }

    @Override
    public long getExpPeriod() {
        return expPeriod;
    }

    @Override
    public void setFokSlice(boolean fokSlice) {
        this.fokSlice = fokSlice;
    }

    @Override
    public boolean isFokSlice() {
        return fokSlice;
    }

    /**
     * Any char is accepted. serialize writes it as one character and deserialize keeps only the
     * first character of its token.
     */
    @Override
    public void setPegType(char pegType) {
        this.pegType = pegType;
    }

    @Override
    public char getPegType() {
        return pegType;
    }

    @Override
    public void setPegOffset(double pegOffset) {
        this.pegOffset = pegOffset;
    }

    @Override
    public double getPegOffset() {
        return pegOffset;
    }

    @Override
    public void setPegOffsetIncrement(double pegOffsetIncrement) {
        this.pegOffsetIncrement = pegOffsetIncrement;
    }

    @Override
    public double getPegOffsetIncrement() {
        return pegOffsetIncrement;
    }

    @Override
    public void setPegOffsetIncrementInterval(long pegOffsetIncrementInterval) {
        this.pegOffsetIncrementInterval = pegOffsetIncrementInterval;
    }

    @Override
    public long getPegOffsetIncrementInterval() {
        return pegOffsetIncrementInterval;
    }

    @Override
    public void setRandomizePegOffsetIncrement(boolean randomizePegOffsetIncrement) {
        this.randomizePegOffsetIncrement = randomizePegOffsetIncrement;
    }

    @Override
    public boolean isRandomizePegOffsetIncrement() {
        return randomizePegOffsetIncrement;
    }

    /**
     * Keeps the caller's Timestamp reference; serialize later writes its milliseconds, or an empty
     * token when null.
     */
    @Override
    public void setOrderAmendTime(Timestamp orderAmendTime) {
        this.orderAmendTime = orderAmendTime;
    }

    @Override
    public Timestamp getOrderAmendTime() {
        return orderAmendTime;
    }

    @Override
    public void setCancellationReasonCode(int cancellationReasonCode) {
        this.cancellationReasonCode = cancellationReasonCode;
    }

    @Override
    public int getCancellationReasonCode() {
        return cancellationReasonCode;
    }
	@Override
	public String getFixingTenor() {
		return fixingTenor;
	}

	@Override
	public void setFixingTenor(String fixingTenor) {
		this.fixingTenor = fixingTenor;
	}

    @Override
    public IdcDate getFixingDate()
    {
        return fixingDate;
    }

    /**
     * Stores the IdcDate reference; serialize converts it to milliseconds through asJdkDate().
     */
    @Override
    public void setFixingDate(IdcDate fixingDate)
    {
        this.fixingDate = fixingDate;
    }



    @Override
    public String getPreferredProviders() {
        return prefProviders;
    }

    /**
     * Stored as one string and written unescaped by serialize, so its text must not contain '&' or
     * '^'.
     */
    @Override
    public void setPreferredProviders(final String providers)
    {
        this.prefProviders = providers;
    }

	/**
     * @return the spotSpread
     */
	@Override
    public String getSpotSpread()
    {
        return spotSpread;
    }

    /**
     * @param spotSpread the spotSpread to set
     */
	@Override
    public void setSpotSpread(String spotSpread)
    {
        this.spotSpread = spotSpread;
    }

    /**
     * @return the nearLegSpread
     */
	@Override
    public String getNearLegSpread()
    {
        return nearLegSpread;
    }

    /**
     * @param nearLegSpread the nearLegSpread to set
     */
	@Override
    public void setNearLegSpread(String nearLegSpread)
    {
        this.nearLegSpread = nearLegSpread;
    }

    /**
     * @return the farLegSpread
     */
	@Override
    public String getFarLegSpread()
    {
        return farLegSpread;
    }

    /**
     * @param farLegSpread the farLegSpread to set
     */
	@Override
    public void setFarLegSpread(String farLegSpread)
    {
        this.farLegSpread = farLegSpread;
    }

    @Override
    public IdcDate getNearValueDate()
    {
        return nearValueDate;
    }

    @Override
    public void setNearValueDate(IdcDate valueDate)
    {
        this.nearValueDate = valueDate;
    }

    @Override
    public IdcDate getFarValueDate()
    {
        return farValueDate;
    }

    @Override
    public void setFarValueDate(IdcDate valueDate)
    {
        this.farValueDate = valueDate;
    }

	/**
	 * The session ID is written unescaped, so it must not contain the '&' or '^' delimiters.
	 */
	@Override
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /* (non-Javadoc)
	 * @see com.galtaren.management.order.OrderManagementObject#getSessionId()
	 */
    @Override
    public String getSessionId()
    {
        return this.sessionId;
    }

	@Override
	public String getCorelationId() {
		return corelationId;
	}

	@Override
	public void setCorelationId(final String corelationId) {
		this.corelationId = corelationId;
	}

	/**
	 * Calls super.reset first, then clears every field declared here to null, zero or false. This
	 * lets the instance be refilled, for example by deserialize, which otherwise keeps old values
	 * on null tokens. Two fields differ: expPeriod returns to -1, matching its declaration, and
	 * pegType becomes Character.MAX_VALUE.
	 */
	@Override
    public void reset()
    {
        // Clears the superclass's part before this class's own fields.
        super.reset();
        orderAmount = 0;
        matchedAmount = 0;
        orderRate = 0;
        averageRate = 0;
        orderType        = null;
        timeInForce      = null;
        submittedTime    = null;
        lastEventTime    = null;
        status           = null;
        // isSuspended goes back to false, the same value as its field initialiser.
        isSuspended      = false;
        customer         = null;
        user             = null;
        currencyPair     = null;
        bidOffer         = false;
        marketSnapshot   = null;
        hasDealtBase     = false;
        isMakerTaker     = false;
        eventSnapshot    = null;
        nearDealtAmount  = 0;
        farDealtAmount   = 0;
        farFwdPoint      = 0;
        dealtCcyProperty = null;
        classification   = null;
        nearBidOfferMode = 0;
        farBidOfferMode  = 0;
        provider         = null;
        tenor            = null;
        expiryTime       = null;
        orderTxnId       = null;
        orderSubmitted   = 0;
        marketRange      = null;
        requestClassification = null;
        orderExcnStrategy     = null;
        tradeChannel          = null;
        triggerRate           = 0.0;
        triggerType           = 0;
        maker                 = false;
        externalRequestId     = null;
        broadcastOrder        = false;
        salesDealerOrg        = null;
        triggerMatch          = null;
        coveredDealId         = null;
        customerFillType      = null;
        coverExecutionMethod  = null;
        OCOOrders             = null;
        contingencyType       = 0;
        state                 = null;
        originatingUser       = null;
        originatingCpty       = null;
        streamId              = null;
        cptyAOrg              = null;
        brokerForCptyA        = null;
        failureReason         = null;
        serverManaged         = false;
        customerCounterparty  = null;
        coveredOrderId        = null;
        priceDisplayFlag      = null;
        isPersistent          = false;
        maxShowAmount         = 0;
        minFillQty            = 0;
        orderAmountInUSD      = 0;
        originatingOrderId    = null;
        orderExecutionStrategyName = null;
        orderExecutionStartTime = null;
        orderExecutionEndTime = null;
        sliceInterval = 0;
        pegTime = 0;
        minimumSliceInterval = 0;
        randomizeSliceInterval = false;
        sliceSize = 0;
        sliceRegularSize = 0;
        randomizeSliceSize = false;
        actionOnOrderExpiration = null;
        sliceTopOfBookPercent = 0;
        isStrategyOrder = false;
        coveredTradeLE = null;
        coveredTradeUser = null;
        // -1 rather than 0, matching the field's declared starting value.
        expPeriod = -1;
        fokSlice = false;
        // Character.MAX_VALUE rather than the zero char a newly constructed object holds, so a
        // reset instance and a new one serialize different pegType text.
        pegType = Character.MAX_VALUE;
        pegOffset = 0;
        pegOffsetIncrement = 0;
        pegOffsetIncrementInterval = 0;
        randomizePegOffsetIncrement = false;
        orderAmendTime = null;
        cancellationReasonCode = 0;
        fixingTenor = null;
        fixingDate = null;
        nearValueDate = null;
        farValueDate = null;
        prefProviders = null;
        spotSpread = null;
        nearLegSpread = null;
        farLegSpread = null;
        sessionId = null;
        corelationId = null;
        fsr = false;
        portfolioId = null;
        SEF = false;
        UPI = null;
        stopLossTriggered = false;
        executionInstruction = null;
        isPassive = null;
        // Drops the leg list reference entirely, so serializeOrderLegs then writes only '~'.
        orderLegs = null;
    }

	@Override
	public boolean isFSR() {
		return this.fsr;
	}

	@Override
	public void setFSR(final boolean isFSR) {
		// fsr is serialized after corelationId and parsed only when its token is not the null
		// text.
		this.fsr = isFSR;
	}

    @Override
    public boolean isSEF()
    {
        return SEF;
    }

    @Override
    public void setSEF(boolean sef)
    {
        // SEF follows fsr in the serialized string and uses the same null-text guard.
        SEF = sef;
    }

    @Override
    public String getUPI()
    {
        return UPI;
    }

    @Override
    public void setUPI(String aUPI)
    {
        // UPI is written unescaped and restored verbatim unless its token is the null text.
        UPI = aUPI;
    }

    @Override
    public String getPortfolioId() {
        return portfolioId;
    }

    @Override
    public void setPortfolioId(String portfolioId) {
        this.portfolioId = portfolioId;
    }

    @Override
    public String getExecutionInstruction() {
        return executionInstruction;
    }

    @Override
    public void setExecutionInstruction(String executionInstruction) {
        this.executionInstruction = executionInstruction;
    }

    @Override
    public boolean isStopLossTriggered() {
        return stopLossTriggered;
    }

    @Override
    public void setStopLossTriggered(boolean stopLossTriggered) {
        this.stopLossTriggered = stopLossTriggered;
    }

    @Override
    public void setISPassive(String isPassive) {
        // isPassive stays a String, not a boolean, both here and in the serialized form.
        this.isPassive = isPassive;
    }

    @Override
    public String getISPassive() {
        return isPassive;
    }
}
