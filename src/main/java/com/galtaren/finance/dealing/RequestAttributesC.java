/*
 * Holds the optional attributes of one request, mostly as plain get and set pairs, plus a few
 * methods that work out the request's kind from its parent. The constructor binds the parent
 * request. The classification checks (order, RFQ, subscription, trade request, single leg, swap,
 * SSP, outright, spot, NDF) read the parent's classification short name or its keyed request
 * prices on every call instead of caching them. Lazily created maps hold prime broker trading
 * parties, RFS provider names, provider account ids, account id data and per-step processing
 * times. getEffectiveExpiryTime builds an absolute expiry from the parent's times and a relative
 * period, then caches it. clone copies a fixed subset of fields onto a new instance bound to
 * another parent, and the copy shares object references with the original.
 */
package com.galtaren.finance.dealing;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.user.Organization;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Additional attributes of a {@link Request}.
 */
public class RequestAttributesC implements RequestAttributes
{
	/**
	 * Separator that addVerifiedTradeId places between ids. Adding a char to a String appends the
	 * character itself, not its numeric code, so the joined value looks like "T1,T2".
	 */
	private static char COMMA = ',';
	/** Reference to parent Request for this attribute object */
	private Request parent;
	/**
	 * Stored as a primitive, so it reads 0 until set and getOrderReceivedTime never returns null
	 * even though it returns a boxed Long. Both setOrderReceivedTime overloads write here, and
	 * clone copies it.
	 */
	private long orderReceivedTime;
	/**
	 * Like the other primitive long times below, this is 0 until set and is copied by clone.
	 */
	private long orderPublished;
	private long orderReloadTime;
	private long orderMatchingBeginTime;
	/**
	 * Package-private, so clone can copy it directly. It starts false, is switched on by
	 * setFailedRequest() and can be reset only through the boolean overload.
	 */
	boolean failedRequest;
	private boolean isOAMatchedRequest;
	/**
	 * Boolean wrappers in this group have three states: null means never set, which callers see
	 * apart from an explicit false. clone copies these three together with isCancellationDone and
	 * isValidateMinimumOrderAmtCncl.
	 */
	private Boolean isOrderPriceFromSDK;
	private Boolean isUnsolicitedCancel;
	private Boolean isVerifiedAmountMisMatch;
	/**
	 * Double wrappers here are null until set. clone copies every one of them listed here by
	 * reference.
	 */
	private Double cancelledAmountInStatusMessage;
	private Double coverMarketRange;
	private Double coverOrderRate;
	private Double hiddenProvidersPrice;
	private Double limitPriceQuoted;
	private Double marketRangeQuoted;
	private Double OARequestPrice;
	private Double PBLimitRate;
	private Double PBMarketRange;
	private Double verifiedAmountInStatusMessage;
	private Double vwapPrice;
	/**
	 * Event timestamps held as Long, so null means the event was not recorded rather than time 0.
	 * clone copies all of this group, including the acceptance sweep time that has its own
	 * differently named accessor pair.
	 */
	private Long eventTimeDispJMSWaittime;
	private Long eventTimeDisp_CLIENT_ACC_USER;
	private Long eventTimeDisp_CLIENT_DISP_RATE;
	private Long eventTimeDisp_CLIENT_QUERIED_RATE;
	private Long eventTimeDisp_CLIENT_REC_RATE;
	private Long eventTimeDisp_CLIENT_SENT_ACC;
	private Long eventTimeDisp_IS_REC_ACC;
	private Long eventTimeDisp_JMS_REC_RATE;
	private Long eventTimeDisp_JMS_SENT;
	private Long eventTimeDisp_JMS_WAITTIME;
	private Long eventTimeDisp_OA_ORDER_MATCHED;
	private Long eventTimeDisp_OrderAcceptanceSweep;
	private Long eventTimeDisp_OA_ORDER_PUBLISHED;
	private Long eventTimeDisp_OA_ORDER_REC;
	private Long eventTimeDisp_OA_REC_ACC;
	private Long eventTimeDisp_OA_SENT_ACC;
	private Long eventTime_ORDER_MATCHED_BY_SERVER;
	private Long eventTime_ORDER_RECIVED_BY_SERVER;
	private Long eventTime_RATE_AGGREGATED_BY_SERVER;
	private Long requestSubscriptionTime;
	/**
	 * Object-typed fields accept whatever the caller passes and are never cast here. clone hands
	 * the copy the same references, so a change made through one request's object is visible
	 * through the other.
	 */
	private Object clientLoggedOff;
	private Object dealingPriceNotFound;
	private Object makerUser;
	private Object order;
	private Object PBMakerRequest;
	private Object vwapBidOfferSpread;
	/**
	 * Shared with any clone by reference rather than duplicated.
	 */
	private Quote originalAcceptedQuote;
	private String acceptedQuoteGUID;
	/**
	 * Free-form text values below are stored exactly as passed, with no parsing or trimming. clone
	 * copies nearly all of them; clientOrderAmt, clientFilledAmt and clientFillRate are not
	 * assigned in clone, so a copy starts with null for those three.
	 */
	private String attempts;
	private String bestQuoteStrategy;
	private String bidRate;
	private String cancelledByUser;
	private String clientOrderCount;
	private String clientOrderId;
	private String clientOrderAmt;
	private String clientFilledAmt;
	private String clientFillRate;
	private String coverExecutionMethod;
	private String coveredTradeId;
	private String cpuUsage;
	private String customerFillType;
	private String delayedResponse;
	private String directFXTradeRejectedMessage;
	private String executionMethod;
	private String executionType;
	private String extCoverTrade;
	private String fresherQuoteUsed;
	private String intraFloorTradeId;
	private String lastPollLatancy;
	private String marketRange;
	private String memoryUsage;
	private String messageId;
	private String nextRate;
	private String offerRate;
	private String orderExecutionStrategy;
	private String orderSnapshot;
	private String orderTransactionId;
	private String orderType;
	private String rateSentForAcceptance;
	private String rejectByISRFS;
	private String rejectedByAdaptor;
	private String SLTriggerType;
	private String settlementInstruction;
	private String strBid;
	private String strOffer;
	private String temporaryRequestClsf;
	private String userAcceptedRate;
	/**
	 * Primitive flags start false. clone copies the seven flags declared here, but many flags
	 * declared further down are left out of clone and are false on a copy.
	 */
	private boolean isAutoSubscriptionRequest;
	private boolean isBroadcastOrder;
	private boolean isManualIntervention;
	private boolean isOARequest;
	private boolean isRejectByIS;
	private boolean isSkipPersistence;
	private boolean isValidateSpread;
	/**
	 * Primitive doubles read 0.0 until set. Unlike the Double wrappers, a caller cannot tell unset
	 * from an explicit zero.
	 */
	private double brokerPublishedRate;
	private double limitPriceBABA;
	/**
	 * Numeric deadline, separate from the String verificationTimeout declared further down. Each
	 * has its own accessor pair, and clone copies both.
	 */
	private long verificationTimeoutTime;
	private String subscriptionFailedMsg;
	private Boolean isCancellationDone;
	private Boolean isValidateMinimumOrderAmtCncl;
	private Double expiryMessageAmt;
	private Double orderAmt;
	private Double orderAvgFillPrice;
	private Double orderFilledAmt;
	private Double orderUnfilledAmt;
	private Double origDealtAmt;
	private Long eventTimeDisp_OA_ORDER_RELOADED;
	private Long ordCnclMillis;
	private Object batchSequenceNo;
	private Object ordCnclNano;
	private Object replaceRequest;
	private boolean fillAtMarketOrder;
	private String counterEntityID;
	private String counterOrderID;
	private String orderCancelRequestID;
	private String tradeTransactionID;
	private double auditISCancelledAmt;
	private Double bestMarketPrice;
	private String makerTaker;
	private boolean noCoverSDK;
	private Double PTSpreadedRateSDK;
	private Boolean requestExpiredStatus;
	private Boolean showDealDisabled;
	private Double stopPips;
	private String tradeType;
	private String unsubscriptionFailedMsg;
	private Date valueDate;
	private String verificationTimeout;
	/**
	 * Created on the first setPBTP call. clone passes the same map reference to the copy, so once
	 * the map exists, parties added through either request appear in both.
	 */
	private Map<String, TradingParty> primeBrokerTPs;
	/**
	 * Created under a lock on this object on the first setRFSProviderMapping call. clone does not
	 * assign it, so a copy starts with no mappings and getRFSProvider on it returns null.
	 */
	private ConcurrentMap<String, String> rfsProviderMapping;
	private String replacedOrderId;
	private boolean clientCrossReqSent;
	private String exclusionListToBA;
	private List<Organization> exclusionList;
	/**
	 * Explicitly false, the same as the default. clone does not copy it, so a copy is false
	 * whatever the original holds.
	 */
	private boolean isReloadAsInactive = false;
	private Double worstMatchedPrice;
	private boolean orderAmountValidationsDisabled;
	private String primeBrokerOrgName;
	/**
	 * Created and stored by the first getProviderAccountIds call, so that method never returns
	 * null. It is not copied by clone.
	 */
	private Map<String, String> accountIdMap;
	private Map<String, Serializable> tradeRequestProperties;
	private boolean isValidated;
	private String coveredTradeLE;
	private String coveredTradeUser;
	private String coveredTradeOrganization;
	/**
	 * Starts at -1 and keeps that value until setAcceptedQuoteVersion is called. A clone also
	 * reports -1, because clone does not copy it.
	 */
	private long acceptedQuoteV = -1L;
	private int loginChannel;
	private int pendingReqCount;
	/**
	 * Relative period added to a reference time in getEffectiveExpiryTime. At 0, the default, or
	 * below, no expiry is derived from it. It is not copied by clone.
	 */
	private long expPeriod;
	private Double riskPositionTotalAmount;
	private Double riskPositionAvgRate;
	/**
	 * Cache for the derived expiry. It is filled once by getEffectiveExpiryTime and never cleared,
	 * so later changes to expPeriod or the parent's times do not change it.
	 */
	private Timestamp effExpTime;
	/**
	 * Processing time per function name, created on the first addProcessingTime call. It stays
	 * null until then, and getProcessingTimeMap returns that null.
	 */
	private Map<String, Long> processingTimes;
	private boolean isLiftOrderRequest;
	private double pegPriceOnSubmission;
	private boolean isUseAverageRateAsOrderRate;
	private boolean isOnlyOrderProvider;
	private boolean isPureMarketOrderExecution;
	private double defaultRangeForMkt;
	private int subscriptionChannel;
	private int ndfPriority;
	private boolean execSuspended;
	private boolean isRFSSpreadsApplied;
	private boolean isOptFOKFullBookExec;
	private boolean quoteManuallyRFQ;
	private boolean persistRFSQuotes;
	private boolean isOptOrdCnclRplExec;
	private boolean isIgnoreTradesEnabledCheck;
	private String sessionId;
	private boolean isIgnoreOrderExecutionEnabledCheck;
	private boolean isIgnoreLiquidityRulesValidations;
	private Map<String, AccountIDData> accountIDDataMap;
	private boolean directOrder;
	private double netDealtAmt;
	private int netBidOfferMode;
	private boolean isListenerRegistrationForDisplayOrder;
	private boolean useAdjustedMatchPrice;
	private double adjustedMatchPrice;
	/**
	 * Stored exactly as the caller passes it, so it may be null. It is not copied by clone.
	 */
	private Map<Integer, Double> tierMatchedAmount;
	private String verifiedTradeIds;
	private double nettedAmount;
	private AcceptedSpreads acceptedSpreads;
	private String batchNumber;
	/**
	 * totalInBatch starts at 1 and seqNo at 0. clone copies neither, so a copy always has these
	 * starting values whatever the original held.
	 */
	private short totalInBatch = 1;
	private short seqNo = 0;



	/**
	 * Package-private, so instances are made within this package, clone among them. Every
	 * classification check and getEffectiveExpiryTime dereference the parent given here, so a null
	 * parent makes them throw NullPointerException.
	 */
	RequestAttributesC(Request parent)
	{
		// Keep reference to parent request
		this.parent = parent;
	 }

    /**
     * Reads the field eventTimeDisp_OrderAcceptanceSweep even though the accessor name differs.
     * The setter below writes the same field.
     */
    public Long getEventTime_ORDER_ACCEPTANCE_SWEEP() {
        return eventTimeDisp_OrderAcceptanceSweep;
    }

    public void setEventTime_ORDER_ACCEPTANCE_SWEEP(Long eventTimeDisp_OrderAcceptanceSweep) {
        this.eventTimeDisp_OrderAcceptanceSweep = eventTimeDisp_OrderAcceptanceSweep;
    }

    /**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getAcceptedQuoteGUID()
	 */
	public String getAcceptedQuoteGUID() 
	{
		return acceptedQuoteGUID;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getAttempts()
	 */
	public String getAttempts() 
	{
		return attempts;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getBestQuoteStrategy()
	 */
	public String getBestQuoteStrategy() 
	{
		return bestQuoteStrategy;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getBidRate()
	 */
	public String getBidRate() 
	{
		return bidRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getBrokerPublishedRate()
	 */
	public double getBrokerPublishedRate() 
	{
		return brokerPublishedRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCancelledAmountInStatusMessage()
	 */
	public Double getCancelledAmountInStatusMessage() 
	{
		return cancelledAmountInStatusMessage;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCancelledByUser()
	 */
	public String getCancelledByUser() 
	{
		return cancelledByUser;
	}

	public Object getClientLoggedOff()
	{
		// Returns the same reference that setClientLoggedOff stored, with no conversion.
		return clientLoggedOff ;
	}


	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getClientOrderCount()
	 */
	public String getClientOrderCount() 
	{
		return clientOrderCount;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getClientOrderId()
	 */
	public String getClientOrderId() 
	{
		return clientOrderId;
	}

	@Override
	public String getClientOrderAmount()
	{
		// Kept as text. It is one of the three client amount fields that clone leaves null on a
		// copy.
		return clientOrderAmt;
	}

	@Override
	public String getClientFilledAmount()
	{
		return clientFilledAmt;
	}

	@Override
	public String getClientFillRate()
	{
		return clientFillRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCoveredTradeId()
	 */
	public String getCoveredTradeId() 
	{
		return coveredTradeId;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCoverExecutionMethod()
	 */
	public String getCoverExecutionMethod() 
	{
		return coverExecutionMethod;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCoverMarketRange()
	 */
	public Double getCoverMarketRange() 
	{
		return coverMarketRange;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCoverOrderRate()
	 */
	public Double getCoverOrderRate() 
	{
		return coverOrderRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCpuUsage()
	 */
	public String getCpuUsage() 
	{
		return cpuUsage;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCustomerFillType()
	 */
	public String getCustomerFillType() 
	{
		return customerFillType;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getDealingPriceNotFound()
	 */
	public Object getDealingPriceNotFound()
	{
		return dealingPriceNotFound ;
	}

	/**
     * @see com.galtaren.finance.dealing.RequestAttributes#getDelayedResponse()
     */
	public String getDelayedResponse() 
	{
		return delayedResponse;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getDirectFXTradeRejectedMessage()
	 */
	public String getDirectFXTradeRejectedMessage() 
	{
		return directFXTradeRejectedMessage;
	}
	
	public Long getEventTime_ORDER_MATCHED_BY_SERVER(){
		return eventTime_ORDER_MATCHED_BY_SERVER ;
	}
	
	public Long getEventTime_ORDER_RECIVED_BY_SERVER(){
		return eventTime_ORDER_RECIVED_BY_SERVER ;
	}
	
	public Long getEventTime_RATE_AGGREGATED_BY_SERVER(){
		return eventTime_RATE_AGGREGATED_BY_SERVER ;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_CLIENT_ACC_USER()
	 */
	public Long getEventTimeDisp_CLIENT_ACC_USER() 
	{
		return eventTimeDisp_CLIENT_ACC_USER;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_CLIENT_DISP_RATE()
	 */
	public Long getEventTimeDisp_CLIENT_DISP_RATE() 
	{
		return eventTimeDisp_CLIENT_DISP_RATE;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_CLIENT_QUERIED_RATE()
	 */
	public Long getEventTimeDisp_CLIENT_QUERIED_RATE() 
	{
		return eventTimeDisp_CLIENT_QUERIED_RATE;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_CLIENT_REC_RATE()
	 */
	public Long getEventTimeDisp_CLIENT_REC_RATE() 
	{
		return eventTimeDisp_CLIENT_REC_RATE;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_CLIENT_SENT_ACC()
	 */
	public Long getEventTimeDisp_CLIENT_SENT_ACC() 
	{
		return eventTimeDisp_CLIENT_SENT_ACC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_IS_REC_ACC()
	 */
	public Long getEventTimeDisp_IS_REC_ACC() 
	{
		return eventTimeDisp_IS_REC_ACC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_JMS_REC_RATE()
	 */
	public Long getEventTimeDisp_JMS_REC_RATE() 
	{
		return eventTimeDisp_JMS_REC_RATE;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_JMS_SENT()
	 */
	public Long getEventTimeDisp_JMS_SENT() 
	{
		return eventTimeDisp_JMS_SENT;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_JMS_WAITTIME()
	 */
	public Long getEventTimeDisp_JMS_WAITTIME() 
	{
		return eventTimeDisp_JMS_WAITTIME;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_OA_ORDER_MATCHED()
	 */
	public Long getEventTimeDisp_OA_ORDER_MATCHED() 
	{
		return eventTimeDisp_OA_ORDER_MATCHED;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_OA_ORDER_PUBLISHED()
	 */
	public Long getEventTimeDisp_OA_ORDER_PUBLISHED() 
	{
		return eventTimeDisp_OA_ORDER_PUBLISHED;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_OA_ORDER_REC()
	 */
	public Long getEventTimeDisp_OA_ORDER_REC() 
	{
		return eventTimeDisp_OA_ORDER_REC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_OA_REC_ACC()
	 */
	public Long getEventTimeDisp_OA_REC_ACC() 
	{
		return eventTimeDisp_OA_REC_ACC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_OA_SENT_ACC()
	 */
	public Long getEventTimeDisp_OA_SENT_ACC() 
	{
		return eventTimeDisp_OA_SENT_ACC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDispJMSWaittime()
	 */
	public Long getEventTimeDispJMSWaittime() 
	{
		return eventTimeDispJMSWaittime;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getExecutionMethod()
	 */
	public String getExecutionMethod() 
	{
		return executionMethod;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getExecutionType()
	 */
	public String getExecutionType() 
	{
		return executionType;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getExtCoverTrade()
	 */
	public String getExtCoverTrade() 
	{
		return extCoverTrade;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getFresherQuoteUsed()
	 */
	public String getFresherQuoteUsed() 
	{
		return fresherQuoteUsed;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getHiddenProvidersPrice()
	 */
	public Double getHiddenProvidersPrice() 
	{
		return hiddenProvidersPrice;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getIntraFloorTradeId()
	 */
	public String getIntraFloorTradeId() 
	{
		return intraFloorTradeId;
	}

	public Boolean getIsUnsolicitedCancel()
	{
		return isUnsolicitedCancel;
	}
	
	public Boolean getIsVerifiedAmountMisMatch()
	{
		return isVerifiedAmountMisMatch;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getLastPollLatancy()
	 */
	public String getLastPollLatancy() 
	{
		return lastPollLatancy;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getLimitPriceQuoted()
	 */
	public Double getLimitPriceQuoted() 
	{
		return limitPriceQuoted;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getMakerUser()
	 */
	public Object getMakerUser()
	{
		return makerUser ;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getMarketRange()
	 */
	public String getMarketRange() 
	{
		return marketRange;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getMarketRangeQuoted()
	 */
	public Double getMarketRangeQuoted() 
	{
		return marketRangeQuoted;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getMemoryUsage()
	 */
	public String getMemoryUsage() 
	{
		return memoryUsage;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getMessageId()
	 */
	public String getMessageId() 
	{
		return messageId;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getNextRate()
	 */
	public String getNextRate() 
	{
		return nextRate;
	}


	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOARequestPrice()
	 */
	public Double getOARequestPrice() 
	{
		return OARequestPrice;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOfferRate()
	 */
	public String getOfferRate() 
	{
		return offerRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOrder()
	 */
	public Object getOrder()
	{
		return order ;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOrderExecutionStrategy()
	 */
	public String getOrderExecutionStrategy() 
	{
		return orderExecutionStrategy;
	}

	public long getOrderMatchingBeginTime(){
		return orderMatchingBeginTime ;
	}

	public long getOrderPublished(){
		return orderPublished ;
	}

    public Long getOrderReceivedTime()
    {
        // The primitive field is boxed on return. The result is never null and is 0 before any
        // setter has run.
        return orderReceivedTime ;
    }

    public long getOrderReloadTime()
    {
       return orderReloadTime;
    }

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOrderSnapshot()
	 */
	public String getOrderSnapshot() 
	{
		return orderSnapshot;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOrderTransactionId()
	 */
	public String getOrderTransactionId() 
	{
		return orderTransactionId;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOrderType()
	 */
	public String getOrderType() 
	{
		return orderType;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOriginalAcceptedQuote()
	 */
	public Quote getOriginalAcceptedQuote() 
	{
		return originalAcceptedQuote;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getPBLimitRate()
	 */
	public Double getPBLimitRate() 
	{
		return PBLimitRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getPBMakerRequest()
	 */
	public Object getPBMakerRequest()
	{
		return PBMakerRequest ;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getPBMarketRange()
	 */
	public Double getPBMarketRange() 
	{
		return PBMarketRange;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getRateSentForAcceptance()
	 */
	public String getRateSentForAcceptance() 
	{
		return rateSentForAcceptance;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getRejectByISRFS()
	 */
	public String getRejectByISRFS() 
	{
		return rejectByISRFS;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getRejectedByAdaptor()
	 */
	public String getRejectedByAdaptor() 
	{
		return rejectedByAdaptor;
	}

	/**
	 * Returns the parent Request of this RequestAttributesC object. 
	 * @return parent Request
	 */
	private Request getRequest()
	{
		// Used by all the classification checks to reach the parent. getEffectiveExpiryTime reads
		// the parent field directly instead.
		return parent;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getRequestSubscriptionTime()
	 */
	public Long getRequestSubscriptionTime() 
	{
		return requestSubscriptionTime;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getSettlementInstruction()
	 */
	public String getSettlementInstruction() 
	{
		return settlementInstruction;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getSLTriggerType()
	 */
	public String getSLTriggerType() 
	{
		return SLTriggerType;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getStrBid()
	 */
	public String getStrBid() 
	{
		return strBid;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getStrOffer()
	 */
	public String getStrOffer() 
	{
		return strOffer;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getTemporaryRequestClsf()
	 */
	public String getTemporaryRequestClsf() 
	{
		return temporaryRequestClsf;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getUserAcceptedRate()
	 */
	public String getUserAcceptedRate() 
	{
		return userAcceptedRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getVerificationTimeoutTime()
	 */
	public long getVerificationTimeoutTime() 
	{
		return verificationTimeoutTime;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getVerifiedAmountInStatusMessage()
	 */
	public Double getVerifiedAmountInStatusMessage() 
	{
		return verifiedAmountInStatusMessage;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getVwapBidOfferSpread()
	 */
	public Object getVwapBidOfferSpread() 
	{
		return vwapBidOfferSpread;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getVwapPrice()
	 */
	public Double getVwapPrice() 
	{
		return vwapPrice;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isAutoSubscriptionRequest()
	 */
	public boolean isAutoSubscriptionRequest() 
	{
		return isAutoSubscriptionRequest;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isBroadcastOrder()
	 */
	public boolean isBroadcastOrder() 
	{
		return isBroadcastOrder;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isDealingRequest()
	 */
	public boolean isDealingRequest() 
	{
		// isOrder is evaluated first, and isTradeRequest runs only when it is false. Both read the
		// parent's classification short name. For example, "QUOTED" fails the order test, passes
		// the trade test, and the result is true. "RFQ" and "PRICE" give false.
		return (isOrder() || isTradeRequest());
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isFailedRequest()
	 */
	public boolean isFailedRequest() 
	{
		return failedRequest;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isManualIntervention()
	 */
	public boolean isManualIntervention()
	{
		return isManualIntervention;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isOAMatchedRequest()
	 */
	public boolean isOAMatchedRequest() 
	{
		return isOAMatchedRequest;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isOARequest()
	 */
	public boolean isOARequest() 
	{
		return isOARequest;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isOrder()
	 */
	public boolean isOrder() 
	{
		// The parent's classification and its short name must be non-null, or this line throws
		// NullPointerException.
		String reqClsf = getRequest().getRequestClassification().getShortName();
		// Case-insensitive match against five order kinds. "limit" or "StopLimit" give true.
		// "RFQ", "QUOTED" and "PRICE" give false.
		boolean isOrder = (reqClsf.equalsIgnoreCase("LIMIT")
			|| reqClsf.equalsIgnoreCase("STOP")
			|| reqClsf.equalsIgnoreCase("MARKET")
			|| reqClsf.equalsIgnoreCase("TLSTOP")
			|| reqClsf.equalsIgnoreCase("STOPLIMIT")
			);
		return isOrder;
	}

	public boolean isOutright(){
		// The single-leg check guards the lookup below. After it passes, the leg's trade and that
		// trade's classification are dereferenced without null checks.
		if (isSingleLeg()) {
			String legClassification = getRequest().getRequestPrice("singleLeg").getTrade().getTradeClassification().getShortName() ;
			// With the constant on the left, a null short name compares as false instead of
			// throwing.
			if ("FXOutright".equalsIgnoreCase(legClassification)) {
				return true ;
			}
		}
		return false ;
	}

	public boolean isOutrightLimitOrder()
	{
			// Unlike isOutright, this path null-checks the trade, its classification and the
			// request classification, so missing data gives false instead of an exception.
			if (isSingleLeg()) {
				Trade trade = getRequest().getRequestPrice("singleLeg").getTrade();
				// Both FXOutright and FXNDF trades count here. For example, an FXNDF single leg on
				// a LIMIT request returns true, while an FXSpot leg or a MARKET request returns
				// false.
				if(trade != null && trade.getTradeClassification() != null && ("FXOutright".equalsIgnoreCase(trade.getTradeClassification().getShortName()) || "FXNDF".equalsIgnoreCase(trade.getTradeClassification().getShortName()))){
					RequestClassification reqClsf = getRequest().getRequestClassification();

						// Only a LIMIT classification qualifies. The short name itself must still
						// be non-null.
						if(reqClsf != null && reqClsf.getShortName().equalsIgnoreCase("LIMIT")){
							return true ;
						}

				}
			}
			return false ;
	}
        public boolean isNDF() {
		if (isSingleLeg()) {
			// Reads the trade from the parent request itself, not from the single-leg price that
			// isOutright and isSpot use. The single-leg check above still controls whether this
			// line runs.
			String legClassification = getRequest().getTrade().getTradeClassification().getShortName() ;
			if ("FXNDF".equalsIgnoreCase(legClassification)) {
				return true ;
			}
		}
		return false ;
	}
	public boolean isSpot() {
		if (isSingleLeg()) {
			// Same lookup path as isOutright, matched against "FXSpot" case-insensitively. A
			// request without a single-leg price returns false before any dereference.
			String legClassification = getRequest().getRequestPrice("singleLeg").getTrade().getTradeClassification().getShortName() ;
			if ("FXSpot".equalsIgnoreCase(legClassification)) {
				return true ;
			}
		}
		return false ;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isRejectByIS()
	 */
	public boolean isRejectByIS() 
	{
		return isRejectByIS;
	}

	/**
	 * An order request that has already been sent at least once.
	 */
	public boolean isReloadedOrderRequest()
	{
		// The sent count is tested first, so a request never sent returns false without reading
		// its classification. For example, a LIMIT request with sent count 2 gives true, and the
		// same request with count 0 gives false.
		return getRequest().getSentCount() > 0 && isOrder();
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isRFQ()
	 */
	public boolean isRFQ() 
	{
		// Exact case-insensitive match on "RFQ". Like isOrder, it requires a non-null
		// classification and short name.
		String reqClsf = getRequest().getRequestClassification().getShortName();
		if (reqClsf.equalsIgnoreCase("RFQ"))
		{
			return true;
		}
		else
		{
			return false;
		}
        
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isSingleLeg()
	 */
	public boolean isSingleLeg() 
	{
		// A request counts as single-leg only when it has a request price stored under the key
		// "singleLeg". isOutright, isSpot, isNDF and isOutrightLimitOrder all depend on this
		// check.
		return (getRequest().getRequestPrice("singleLeg") != null);
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isSkipPersistence()
	 */
	public boolean isSkipPersistence() 
	{
		return isSkipPersistence;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isSubscriptionRequest()
	 */
	public boolean isSubscriptionRequest() 
	{
		String reqClsf = getRequest().getRequestClassification().getShortName();
		// A subscription is recognised only by the classification short name "PRICE", in any
		// letter case.
		return (reqClsf.equalsIgnoreCase("PRICE"));
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isSwap()
	 */
	public boolean isSwap() 
	{
		// Both the "nearLeg" and "farLeg" prices must be present. A request holding only one of
		// them is not a swap.
		return ((getRequest().getRequestPrice("nearLeg") != null) && (getRequest().getRequestPrice("farLeg") != null));
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isSSP()
	 */
	public boolean isSSP() 
	{
		// True only when the prices collection exists, holds at least two entries, and one of them
		// is keyed "leg1". For example, prices keyed leg1 and leg2 give true; leg1 alone gives
		// false, as do two prices keyed nearLeg and farLeg.
		return ((getRequest().getRequestPrices() != null) && (getRequest().getRequestPrices().size() != 0) && (getRequest().getRequestPrices().size() >= 2) && (getRequest().getRequestPrice("leg1") != null));
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isTradeRequest()
	 */
	public boolean isTradeRequest() 
	{
		String reqClsf = getRequest().getRequestClassification().getShortName();
		// A trade request is recognised only by the classification short name "QUOTED".
		return reqClsf.equalsIgnoreCase("QUOTED");
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isValidateSpread()
	 */
	public boolean isValidateSpread() 
	{
		return isValidateSpread;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setAcceptedQuoteGUID(String)
	 */
	public void setAcceptedQuoteGUID(String acceptedQuoteGUID) 
	{
		this.acceptedQuoteGUID = acceptedQuoteGUID;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setAttempts(String)
	 */
	public void setAttempts(String attempts) 
	{
		this.attempts = attempts;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setAutoSubscriptionRequest(boolean)
	 */
	public void setAutoSubscriptionRequest(boolean isAutoSubscriptionRequest) 
	{
		this.isAutoSubscriptionRequest = isAutoSubscriptionRequest;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setBestQuoteStrategy(String)
	 */
	public void setBestQuoteStrategy(String bestQuoteStrategy) 
	{
		this.bestQuoteStrategy = bestQuoteStrategy;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setBidRate(String)
	 */
	public void setBidRate(String bidRate) 
	{
		this.bidRate = bidRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setBroadcastOrder(boolean)
	 */
	public void setBroadcastOrder(boolean isBroadcastOrder) 
	{
		this.isBroadcastOrder = isBroadcastOrder;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setBrokerPublishedRate(double)
	 */
	public void setBrokerPublishedRate(double brokerPublishedRate) 
	{
		this.brokerPublishedRate = brokerPublishedRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCancelledAmountInStatusMessage(Double)
	 */
	public void setCancelledAmountInStatusMessage(Double cancelledAmountInStatusMessage) 
	{
		this.cancelledAmountInStatusMessage = cancelledAmountInStatusMessage;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCancelledByUser(String)
	 */
	public void setCancelledByUser(String cancelledByUser) 
	{
		this.cancelledByUser = cancelledByUser;
	}

	public void setClientLoggedOff(Object em) {
		this.clientLoggedOff = em ;
 	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setClientOrderCount(String)
	 */
	public void setClientOrderCount(String clientOrderCount) 
	{
		this.clientOrderCount = clientOrderCount;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setClientOrderId(String)
	 */
	public void setClientOrderId(String clientOrderId) 
	{
		this.clientOrderId = clientOrderId;
	}

	@Override
	public void setClientOrderAmount(String clientOrderAmt)
	{
		this.clientOrderAmt = clientOrderAmt;
	}

	@Override
	public void setClientFilledAmount(String clientFilledAmt)
	{
		this.clientFilledAmt = clientFilledAmt;
	}

	@Override
	public void setClientFillRate(String clientFillRate)
	{
		this.clientFillRate = clientFillRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCoveredTradeId(String)
	 */
	public void setCoveredTradeId(String coveredTradeId) 
	{
		this.coveredTradeId = coveredTradeId;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCoverExecutionMethod(String)
	 */
	public void setCoverExecutionMethod(String coverExecutionMethod) 
	{
		this.coverExecutionMethod = coverExecutionMethod;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCoverMarketRange(Double)
	 */
	public void setCoverMarketRange(Double coverMarketRange) 
	{
		this.coverMarketRange = coverMarketRange;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCoverOrderRate(Double)
	 */
	public void setCoverOrderRate(Double coverOrderRate) 
	{
		this.coverOrderRate = coverOrderRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCpuUsage(String)
	 */
	public void setCpuUsage(String cpuUsage) 
	{
		this.cpuUsage = cpuUsage;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCustomerFillType(String)
	 */
	public void setCustomerFillType(String customerFillType) 
	{
		this.customerFillType = customerFillType;
	}

	public void setDealingPriceNotFound(Object em) {
		this.dealingPriceNotFound = em ;	
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setDelayedResponse(String)
	 */
	public void setDelayedResponse(String delayedResponse) 
	{
		this.delayedResponse = delayedResponse;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setDirectFXTradeRejectedMessage(String)
	 */
	public void setDirectFXTradeRejectedMessage(String directFXTradeRejectedMessage) 
	{
		this.directFXTradeRejectedMessage = directFXTradeRejectedMessage;
	}


	public void setEventTime_ORDER_MATCHED_BY_SERVER(Long time){
		eventTime_ORDER_MATCHED_BY_SERVER = time ;
	}

	public void setEventTime_ORDER_RECIVED_BY_SERVER(Long time){
		eventTime_ORDER_RECIVED_BY_SERVER = time ;
	}

	public void setEventTime_RATE_AGGREGATED_BY_SERVER(Long time){
		eventTime_RATE_AGGREGATED_BY_SERVER = time ;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_CLIENT_ACC_USER(Long)
	 */
	public void setEventTimeDisp_CLIENT_ACC_USER(Long eventTimeDisp_CLIENT_ACC_USER) 
	{
		this.eventTimeDisp_CLIENT_ACC_USER = eventTimeDisp_CLIENT_ACC_USER;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_CLIENT_DISP_RATE(Long)
	 */
	public void setEventTimeDisp_CLIENT_DISP_RATE(Long eventTimeDisp_CLIENT_DISP_RATE) 
	{
		this.eventTimeDisp_CLIENT_DISP_RATE = eventTimeDisp_CLIENT_DISP_RATE;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_CLIENT_QUERIED_RATE(Long)
	 */
	public void setEventTimeDisp_CLIENT_QUERIED_RATE(Long eventTimeDisp_CLIENT_QUERIED_RATE) 
	{
		this.eventTimeDisp_CLIENT_QUERIED_RATE = eventTimeDisp_CLIENT_QUERIED_RATE;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_CLIENT_REC_RATE(Long)
	 */
	public void setEventTimeDisp_CLIENT_REC_RATE(Long eventTimeDisp_CLIENT_REC_RATE) 
	{
		this.eventTimeDisp_CLIENT_REC_RATE = eventTimeDisp_CLIENT_REC_RATE;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_CLIENT_SENT_ACC(Long)
	 */
	public void setEventTimeDisp_CLIENT_SENT_ACC(Long eventTimeDisp_CLIENT_SENT_ACC) 
	{
		this.eventTimeDisp_CLIENT_SENT_ACC = eventTimeDisp_CLIENT_SENT_ACC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_IS_REC_ACC(Long)
	 */
	public void setEventTimeDisp_IS_REC_ACC(Long eventTimeDisp_IS_REC_ACC) 
	{
		this.eventTimeDisp_IS_REC_ACC = eventTimeDisp_IS_REC_ACC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_JMS_REC_RATE(Long)
	 */
	public void setEventTimeDisp_JMS_REC_RATE(Long eventTimeDisp_JMS_REC_RATE) 
	{
		this.eventTimeDisp_JMS_REC_RATE = eventTimeDisp_JMS_REC_RATE;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_JMS_SENT(Long)
	 */
	public void setEventTimeDisp_JMS_SENT(Long eventTimeDisp_JMS_SENT) 
	{
		this.eventTimeDisp_JMS_SENT = eventTimeDisp_JMS_SENT;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_JMS_WAITTIME(Long)
	 */
	public void setEventTimeDisp_JMS_WAITTIME(Long eventTimeDisp_JMS_WAITTIME) 
	{
		this.eventTimeDisp_JMS_WAITTIME = eventTimeDisp_JMS_WAITTIME;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_OA_ORDER_MATCHED(Long)
	 */
	public void setEventTimeDisp_OA_ORDER_MATCHED(Long eventTimeDisp_OA_ORDER_MATCHED) 
	{
		this.eventTimeDisp_OA_ORDER_MATCHED = eventTimeDisp_OA_ORDER_MATCHED;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_OA_ORDER_PUBLISHED(Long)
	 */
	public void setEventTimeDisp_OA_ORDER_PUBLISHED(Long eventTimeDisp_OA_ORDER_PUBLISHED) 
	{
		this.eventTimeDisp_OA_ORDER_PUBLISHED = eventTimeDisp_OA_ORDER_PUBLISHED;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_OA_ORDER_REC(Long)
	 */
	public void setEventTimeDisp_OA_ORDER_REC(Long eventTimeDisp_OA_ORDER_REC) 
	{
		this.eventTimeDisp_OA_ORDER_REC = eventTimeDisp_OA_ORDER_REC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_OA_REC_ACC(Long)
	 */
	public void setEventTimeDisp_OA_REC_ACC(Long eventTimeDisp_OA_REC_ACC) 
	{
		this.eventTimeDisp_OA_REC_ACC = eventTimeDisp_OA_REC_ACC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_OA_SENT_ACC(Long)
	 */
	public void setEventTimeDisp_OA_SENT_ACC(Long eventTimeDisp_OA_SENT_ACC) 
	{
		this.eventTimeDisp_OA_SENT_ACC = eventTimeDisp_OA_SENT_ACC;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDispJMSWaittime(Long)
	 */
	public void setEventTimeDispJMSWaittime(Long eventTimeDispJMSWaittime) 
	{
		this.eventTimeDispJMSWaittime = eventTimeDispJMSWaittime;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setExecutionMethod(String)
	 */
	public void setExecutionMethod(String executionMethod) 
	{
		this.executionMethod = executionMethod;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setExecutionType(String)
	 */
	public void setExecutionType(String executionType) 
	{
		this.executionType = executionType;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setExtCoverTrade(String)
	 */
	public void setExtCoverTrade(String extCoverTrade) 
	{
		this.extCoverTrade = extCoverTrade;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setFailedRequest()
	 */
	public void setFailedRequest() 
	{
		// One-way switch to true. Only the boolean overload below can set the flag back to false.
		failedRequest = true;
	}

	/**
	 * Sets the failed request flag.
	 */
	public void setFailedRequest(boolean failedRequest) 
	{
	        this.failedRequest = failedRequest;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setFresherQuoteUsed(String)
	 */
	public void setFresherQuoteUsed(String fresherQuoteUsed) 
	{
		this.fresherQuoteUsed = fresherQuoteUsed;
	}


	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setHiddenProvidersPrice(Double)
	 */
	public void setHiddenProvidersPrice(Double hiddenProvidersPrice) 
	{
		this.hiddenProvidersPrice = hiddenProvidersPrice;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setIntraFloorTradeId(String)
	 */
	public void setIntraFloorTradeId(String intraFloorTradeId) 
	{
		this.intraFloorTradeId = intraFloorTradeId;
	}

	public void setIsOrderPriceFromSDK(Boolean isOrderPriceFromSDK)
	{
		// Delegates to setISOrderPriceFromSDK. Both setters write the same field, which
		// isOrderPriceFromSDK and getIsOrderPriceFromSDK both return.
		setISOrderPriceFromSDK(isOrderPriceFromSDK);
	}
	
	public void setIsUnsolicitedCancel(Boolean isUnsolicitedCancel)
	{
		this.isUnsolicitedCancel = isUnsolicitedCancel;
	}
	
	public void setIsVerifiedAmountMisMatch(Boolean isVerifiedAmountMisMatch)
	{
		this.isVerifiedAmountMisMatch = isVerifiedAmountMisMatch;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setLastPollLatancy(String)
	 */
	public void setLastPollLatancy(String lastPollLatancy) 
	{
		this.lastPollLatancy = lastPollLatancy;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setLimitPriceQuoted(Double)
	 */
	public void setLimitPriceQuoted(Double limitPriceQuoted) 
	{
		this.limitPriceQuoted = limitPriceQuoted;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setMakerUser(Object)
	 */
	public void setMakerUser(Object makerUser) 
	{
		this.makerUser = makerUser;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setManualIntervention(boolean)
	 */
	public void setManualIntervention(boolean isManualIntervention) 
	{
		this.isManualIntervention = isManualIntervention;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setMarketRange(String)
	 */
	public void setMarketRange(String marketRange) 
	{
		this.marketRange = marketRange;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setMarketRangeQuoted(Double)
	 */
	public void setMarketRangeQuoted(Double marketRangeQuoted) 
	{
		this.marketRangeQuoted = marketRangeQuoted;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setMemoryUsage(String)
	 */
	public void setMemoryUsage(String memoryUsage) 
	{
		this.memoryUsage = memoryUsage;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setMessageId(String)
	 */
	public void setMessageId(String messageId) 
	{
		this.messageId = messageId;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setNextRate(String)
	 */
	public void setNextRate(String nextRate) 
	{
		this.nextRate = nextRate;
	}


	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOAMatchedRequest(boolean)
	 */
	public void setOAMatchedRequest(boolean isOAMatchedRequest) 
	{
		this.isOAMatchedRequest = isOAMatchedRequest;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOARequest(boolean)
	 */
	public void setOARequest(boolean isOARequest) 
	{
		this.isOARequest = isOARequest;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOARequestPrice(Double)
	 */
	public void setOARequestPrice(Double oARequestPrice) 
	{
		OARequestPrice = oARequestPrice;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOfferRate(String)
	 */
	public void setOfferRate(String offerRate) 
	{
		this.offerRate = offerRate;
	}

	public void setOrder(Object em) {
		this.order = em ;	
	}


	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOrderExecutionStrategy(String)
	 */
	public void setOrderExecutionStrategy(String orderExecutionStrategy) 
	{
		this.orderExecutionStrategy = orderExecutionStrategy;
	}

	public void setOrderMatchingBeginTime(long time){
		orderMatchingBeginTime = time ;
	}

	public void setOrderPublished(long time){
		orderPublished = time ;
	}

	/**
	 * Sets the order received time.
	 * @param aOrderReceivedTime time at which the order was received
	 */
	public void setOrderReceivedTime( long aOrderReceivedTime)
	{
	     // Chosen by overload resolution for primitive long arguments. A boxed Long argument goes
	     // to the other overload.
	     this.orderReceivedTime = aOrderReceivedTime;
	}


    public void setOrderReloadTime(long orderReloadTime)
    {
       this.orderReloadTime = orderReloadTime;

    }

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOrderSnapshot(String)
	 */
	public void setOrderSnapshot(String orderSnapshot) 
	{
		this.orderSnapshot = orderSnapshot;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOrderTransactionId(String)
	 */
	public void setOrderTransactionId(String orderTransactionId) 
	{
		this.orderTransactionId = orderTransactionId;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOrderType(String)
	 */
	public void setOrderType(String orderType) 
	{
		this.orderType = orderType;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOriginalAcceptedQuote(Quote)
	 */
	public void setOriginalAcceptedQuote(Quote originalAcceptedQuote) 
	{
		this.originalAcceptedQuote = originalAcceptedQuote;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setPBLimitRate(Double)
	 */
	public void setPBLimitRate(Double pBLimitRate) 
	{
		PBLimitRate = pBLimitRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setPBMakerRequest(Object)
	 */
	public void setPBMakerRequest(Object pBMakerRequest) 
	{
		PBMakerRequest = pBMakerRequest;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setPBMarketRange(Double)
	 */
	public void setPBMarketRange(Double pBMarketRange) 
	{
		PBMarketRange = pBMarketRange;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setRateSentForAcceptance(String)
	 */
	public void setRateSentForAcceptance(String rateSentForAcceptance) 
	{
		this.rateSentForAcceptance = rateSentForAcceptance;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setRejectByIS(boolean)
	 */
	public void setRejectByIS(boolean isRejectByIS) 
	{
		this.isRejectByIS = isRejectByIS;
	}

	public void setRejectByISRFS(String errorCode)
	{
		rejectByISRFS = errorCode;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setRejectedByAdaptor(String)
	 */
	public void setRejectedByAdaptor(String rejectedByAdaptor) 
	{
		this.rejectedByAdaptor = rejectedByAdaptor;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setRequestSubscriptionTime(Long)
	 */
	public void setRequestSubscriptionTime(Long requestSubscriptionTime) 
	{
		this.requestSubscriptionTime = requestSubscriptionTime;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setSettlementInstruction(String)
	 */
	public void setSettlementInstruction(String settlementInstruction) 
	{
		this.settlementInstruction = settlementInstruction;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setSkipPersistence(boolean)
	 */
	public void setSkipPersistence(boolean isSkipPersistence)
	{
		this.isSkipPersistence = isSkipPersistence;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setSLTriggerType(String)
	 */
	public void setSLTriggerType(String SLTriggerType) 
	{
		this.SLTriggerType = SLTriggerType;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setStrBid(String)
	 */
	public void setStrBid(String strBid) 
	{
		this.strBid = strBid;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setStrOffer(String)
	 */
	public void setStrOffer(String strOffer) 
	{
		this.strOffer = strOffer;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setTemporaryRequestClsf(String)
	 */
	public void setTemporaryRequestClsf(String temporaryRequestClsf) 
	{
		this.temporaryRequestClsf = temporaryRequestClsf;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setUserAcceptedRate(String)
	 */
	public void setUserAcceptedRate(String userAcceptedRate) 
	{
		this.userAcceptedRate = userAcceptedRate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setValidateSpread(boolean)
	 */
	public void setValidateSpread(boolean isValidateSpread) 
	{
		this.isValidateSpread = isValidateSpread;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setVerificationTimeoutTime(long)
	 */
	public void setVerificationTimeoutTime(long verificationTimeoutTime) 
	{
		this.verificationTimeoutTime = verificationTimeoutTime;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setVerifiedAmountInStatusMessage(Double)
	 */
	public void setVerifiedAmountInStatusMessage(Double verifiedAmountInStatusMessage) 
	{
		this.verifiedAmountInStatusMessage = verifiedAmountInStatusMessage;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setVwapBidOfferSpread(Object)
	 */
	public void setVwapBidOfferSpread(Object vwapBidOfferSpread) 
	{
		this.vwapBidOfferSpread = vwapBidOfferSpread;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setVwapPrice(Double)
	 */
	public void setVwapPrice(Double vwapPrice) 
	{
		this.vwapPrice = vwapPrice;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setLimitPriceBABA(double)
	 */
	public void setLimitPriceBABA(double limitPriceBABA) 
	{
		this.limitPriceBABA = limitPriceBABA;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getLimitPriceBABA()
	 */
	public double getLimitPriceBABA() 
	{
		return limitPriceBABA;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOrderReceivedTime(Long)
	 */
	public void setOrderReceivedTime(Long orderReceivedTime)
	{
		// The Long is unboxed into the primitive field, so passing null throws
		// NullPointerException instead of clearing the time.
		this.orderReceivedTime = orderReceivedTime;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isOrderPriceFromSDK()
	 */
	public Boolean isOrderPriceFromSDK()
	{
		return isOrderPriceFromSDK;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isUnsolicitedCancel()
	 */
	public Boolean isUnsolicitedCancel()
	{
		return isUnsolicitedCancel;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isVerifiedAmountMisMatch()
	 */
	public Boolean isVerifiedAmountMisMatch()
	{
		return isVerifiedAmountMisMatch;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getPBTP(String)
	 */
	public TradingParty getPBTP(String lpShortName)
	{
		// Returns null when no party has ever been added, when the key is null, or when no party
		// is stored for that name. A null key is screened here before the map lookup is tried.
		if(primeBrokerTPs != null && lpShortName != null)
		{
			return primeBrokerTPs.get(lpShortName);
		}
		
		return null;
		
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setPBTP(String,TradingParty)
	 */
	public void setPBTP(String lpShortName,TradingParty pbTP)
	{
		// The map is created on the first call, even when that call's key or party is null and
		// nothing is stored.
		if(primeBrokerTPs == null)
			primeBrokerTPs = new ConcurrentHashMap<String,TradingParty>();
		
		// ConcurrentHashMap rejects null keys and values, so such pairs are skipped silently.
		// Adding again under the same short name replaces the earlier party.
		if(lpShortName!=null && pbTP != null)
		{
			primeBrokerTPs.put(lpShortName,pbTP);
		}	
	}


	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setRFSProviderMapping(java.lang.String, java.lang.String)
	 * This method is used to map adapterName against providerOrgName
	 */
	public void setRFSProviderMapping(String adaptorOrgName, String providerOrgName)
	{
		// The first null test avoids locking once the map exists. The second test, under the lock,
		// keeps two threads that both saw null from each creating a map.
		if(rfsProviderMapping == null) {
			synchronized (this) {
				if(rfsProviderMapping == null)
					rfsProviderMapping = new ConcurrentHashMap<String, String>();
			}
		}
		
		if(adaptorOrgName!=null && providerOrgName != null)
		{
			// putIfAbsent keeps the first mapping for an adaptor. For example, mapping A to P1 and
			// then A to P2 leaves P1, so getRFSProvider("A") returns P1. Null names are skipped.
			rfsProviderMapping.putIfAbsent(adaptorOrgName, providerOrgName);
		}	
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getRFSProvider(String)
	 */
	public String getRFSProvider(String adaptorName)
	{
		if(rfsProviderMapping != null)
		{
			// Once the map exists, a null adaptorName makes ConcurrentHashMap.get throw
			// NullPointerException. Before any mapping is set, null is simply returned.
			return rfsProviderMapping.get(adaptorName);
		}
		
		return null;
	}



	public void setISOrderPriceFromSDK(Boolean isPriceFromSDK)
	{
		// Also reached through setIsOrderPriceFromSDK. A null argument returns the flag to its
		// unset state.
		this.isOrderPriceFromSDK = isPriceFromSDK;
	}

	public void setSubscriptionFailedMsg(String msg){
	   		this.subscriptionFailedMsg = msg ;
	}




	public void setCancellationDone(Boolean isCancellationDone) {
		this.isCancellationDone = isCancellationDone;
		
	}
  
	public void setIsValidateMinimumOrderAmtCncl( Boolean isValidateMinimumOrderAmtCncl){
	  this.isValidateMinimumOrderAmtCncl = isValidateMinimumOrderAmtCncl ;
        }


    /** @see com.galtaren.finance.dealing.RequestAttributes#getExpiryMessageAmt()*/	
    public Double getExpiryMessageAmt()
	{
		return expiryMessageAmt;
	}

	/** @see com.galtaren.finance.dealing.RequestAttributes#setExpiryMessageAmt(Double)*/	
	public void setExpiryMessageAmt(Double expiryMessageAmt)
	{
		this.expiryMessageAmt = expiryMessageAmt;
	}

	/** @see com.galtaren.finance.dealing.RequestAttributes#getOrderAmt()*/	
	public Double getOrderAmt()
	{
		return orderAmt;
	}

	/** @see com.galtaren.finance.dealing.RequestAttributes#setOrderAmt(Double)*/	
	public void setOrderAmt(Double orderAmt)
	{
		this.orderAmt = orderAmt;
	}

	/** @see com.galtaren.finance.dealing.RequestAttributes#getOrderAvgFillPrice()*/	
	public Double getOrderAvgFillPrice()
	{
		return orderAvgFillPrice;
	}

	/** @see com.galtaren.finance.dealing.RequestAttributes#setOrderAvgFillPrice(Double)*/	
	public void setOrderAvgFillPrice(Double orderAvgFillPrice)
	{
		this.orderAvgFillPrice = orderAvgFillPrice;
	}

	/** @see com.galtaren.finance.dealing.RequestAttributes#getOrderFilledAmt()*/	
	public Double getOrderFilledAmt()
	{
		return orderFilledAmt;
	}

	/** @see com.galtaren.finance.dealing.RequestAttributes#setOrderFilledAmt(Double)*/	
	public void setOrderFilledAmt(Double orderFilledAmt)
	{
		this.orderFilledAmt = orderFilledAmt;
	}

	/** @see com.galtaren.finance.dealing.RequestAttributes#getOrderUnfilledAmt()*/	
	public Double getOrderUnfilledAmt()
	{
		return orderUnfilledAmt;
	}

	/** @see com.galtaren.finance.dealing.RequestAttributes#setOrderUnfilledAmt(Double)*/	
	public void setOrderUnfilledAmt(Double orderUnfilledAmt)
	{
		this.orderUnfilledAmt = orderUnfilledAmt;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOrigDealtAmt()
	 */
	public Double getOrigDealtAmt() {
		return origDealtAmt;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOrigDealtAmt(Double)
	 */
	public void setOrigDealtAmt(Double origDealtAmt) {
		this.origDealtAmt = origDealtAmt;
	}
	

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getEventTimeDisp_OA_ORDER_RELOADED()
	 */	
	public Long getEventTimeDisp_OA_ORDER_RELOADED()
	{
		return eventTimeDisp_OA_ORDER_RELOADED;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setEventTimeDisp_OA_ORDER_RELOADED
	 */	
	public void setEventTimeDisp_OA_ORDER_RELOADED(Long eventTimeDisp_OA_ORDER_RELOADED)
	{
		this.eventTimeDisp_OA_ORDER_RELOADED = eventTimeDisp_OA_ORDER_RELOADED;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOrdCnclMillis
	 */	
	public Long getOrdCnclMillis() {
		return ordCnclMillis;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOrdCnclMillis
	 */	
	public void setOrdCnclMillis(Long ordCnclMillis) {
		this.ordCnclMillis = ordCnclMillis;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getBatchSequenceNo
	 */	
	public Object getBatchSequenceNo()
	{
		return batchSequenceNo ;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setBatchSequenceNo
	 */	
	public void setBatchSequenceNo(Object batchNum) 
	{
		this.batchSequenceNo = batchNum;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOrdCnclNano
	 */	
	public Object getOrdCnclNano()
	{
		return ordCnclNano ;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOrdCnclNano
	 */	
	public void setOrdCnclNano(Object ordCnclNano) 
	{
		this.ordCnclNano = ordCnclNano;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getReplaceRequest
	 */	
	public Object getReplaceRequest()
	{
		return replaceRequest ;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isFillAtMarketOrder
	 */	
	public boolean isFillAtMarketOrder()
	{
		return fillAtMarketOrder ;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setReplaceRequest
	 */	
	public void setReplaceRequest(Object replaceRequest) 
	{
		this.replaceRequest = replaceRequest;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setFillAtMarketOrder
	 */	
	public void setFillAtMarketOrder(boolean fillAtMarket) 
	{
		this.fillAtMarketOrder = fillAtMarket;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCounterEntityID()
	 */
	public String getCounterEntityID() {
		return counterEntityID;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCounterEntityID(String)
	 */
	public void setCounterEntityID(String counterEntityID) {
		this.counterEntityID = counterEntityID;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getCounterOrderID()
	 */
	public String getCounterOrderID() {
		return counterOrderID;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setCounterOrderID(String)
	 */
	public void setCounterOrderID(String counterOrderID) {
		this.counterOrderID = counterOrderID;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getOrderCancelRequestID()
	 */
	public String getOrderCancelRequestID() {
		return orderCancelRequestID;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setOrderCancelRequestID(String)
	 */
	public void setOrderCancelRequestID(String orderCancelRequestID) {
		this.orderCancelRequestID = orderCancelRequestID;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getTradeTransactionID()
	 */
	public String getTradeTransactionID() {
		return tradeTransactionID;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setTradeTransactionID(String)
	 */
	public void setTradeTransactionID(String tradeTransactionID) {
		this.tradeTransactionID = tradeTransactionID;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setAuditISCancelledAmt(double)
	 */
	public void setAuditISCancelledAmt(double auditISCancelledAmt) {
		this.auditISCancelledAmt = auditISCancelledAmt;		
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getAuditISCancelledAmt()
	 */
	public double getAuditISCancelledAmt() {
		return this.auditISCancelledAmt;
	}	

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getBestMarketPrice()
	 */
	public Double getBestMarketPrice() {
		return bestMarketPrice;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setBestMarketPrice(Double)
	 */
	public void setBestMarketPrice(Double bestMarketPrice) {
		this.bestMarketPrice = bestMarketPrice;
	}
	
	public String getMakerTaker() {
		return makerTaker;
	}

	public void setMakerTaker(String makerTaker) {
		this.makerTaker = makerTaker;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#isNoCoverSDK()
	 */
	public boolean isNoCoverSDK() {
		return noCoverSDK;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setNoCoverSDK(boolean)
	 */
	public void setNoCoverSDK(boolean noCoverSDK) {
		this.noCoverSDK = noCoverSDK;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getPTSpreadedRateSDK()
	 */
	public Double getPTSpreadedRateSDK() {
		return PTSpreadedRateSDK;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setPTSpreadedRateSDK(Double)
	 */
	public void setPTSpreadedRateSDK(Double pTSpreadedRateSDK) {
		PTSpreadedRateSDK = pTSpreadedRateSDK;
	}

	public Boolean getRequestExpiredStatus() {
		return requestExpiredStatus;
	}

	public void setRequestExpiredStatus(Boolean requestExpiredStatus) {
		this.requestExpiredStatus = requestExpiredStatus;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getShowDealDisabled()
	 */
	public Boolean getShowDealDisabled() {
		return showDealDisabled;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setShowDealDisabled(Boolean)
	 */	
	public void setShowDealDisabled(Boolean showDealDisabled) {
		this.showDealDisabled = showDealDisabled;
	}
	
	public Double getStopPips() {
		return stopPips;
	}

	public void setStopPips(Double stopPips) {
		this.stopPips = stopPips;
	}
	
	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getUnsubscriptionFailedMsg()
	 */
	public String getUnsubscriptionFailedMsg() {
		return unsubscriptionFailedMsg;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setUnsubscriptionFailedMsg(String)
	 */	
	public void setUnsubscriptionFailedMsg(String unsubscriptionFailedMsg) {
		this.unsubscriptionFailedMsg = unsubscriptionFailedMsg;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getValueDate()
	 */
	public Date getValueDate() {
		return valueDate;
	}

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#setValueDate(Date)
	 */	
	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}
	
	public String getVerificationTimeout() {
		return verificationTimeout;
	}

	public void setVerificationTimeout(String verificationTimeout) {
		this.verificationTimeout = verificationTimeout;
	}
	
	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getIsOrderPriceFromSDK()
	 */
	public Boolean getIsOrderPriceFromSDK() {
		return isOrderPriceFromSDK;
	}	

	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#getSubscriptionFailedMsg()
	 */
	public String getSubscriptionFailedMsg(){
		return subscriptionFailedMsg ;
	}
	public Boolean isCancellationDone(){
		return isCancellationDone ;
	}

	public Boolean isValidateMinimumOrderAmtCncl() {
		return this.isValidateMinimumOrderAmtCncl ;
        }
	


	/**
	 * @see com.galtaren.finance.dealing.RequestAttributes#clone(Request)
	 */
	public RequestAttributes clone(Request newParent) 
	{
		// The copy is bound to newParent, so its classification checks and expiry read the new
		// request. The assignments that follow copy values and share references; nothing is
		// deep-copied.
		RequestAttributesC clone = new RequestAttributesC(newParent);
					
		clone.failedRequest = this.failedRequest;	
		
		clone.isCancellationDone = this.isCancellationDone;
		clone.isOrderPriceFromSDK = this.isOrderPriceFromSDK;
		clone.isUnsolicitedCancel = this.isUnsolicitedCancel;	
		clone.isValidateMinimumOrderAmtCncl = this.isValidateMinimumOrderAmtCncl;	
		clone.isVerifiedAmountMisMatch = this.isVerifiedAmountMisMatch ;		
		clone.requestExpiredStatus = this.requestExpiredStatus;
		clone.showDealDisabled = this.showDealDisabled;
		// Date is mutable, and the copy holds the same instance, so changing the date through one
		// request changes it for the other.
		clone.valueDate = this.valueDate ;
	
		clone.OARequestPrice = this.OARequestPrice ;
		clone.PBLimitRate = this.PBLimitRate ;
		clone.PBMarketRange  = this.PBMarketRange ;
		clone.PTSpreadedRateSDK = this.PTSpreadedRateSDK ;
		clone.bestMarketPrice = this.bestMarketPrice ;
		clone.cancelledAmountInStatusMessage = this.cancelledAmountInStatusMessage ;
		clone.coverMarketRange = this.coverMarketRange ; 
		clone.coverOrderRate = this.coverOrderRate ;
		clone.expiryMessageAmt  = this.expiryMessageAmt ;
		clone.hiddenProvidersPrice = this.hiddenProvidersPrice ;
		clone.limitPriceQuoted = this.limitPriceQuoted ;
		clone.marketRangeQuoted  = this.marketRangeQuoted ;
		clone.orderAmt = this.orderAmt ; 
		clone.orderAvgFillPrice = this.orderAvgFillPrice ; 
		clone.orderFilledAmt  = this.orderFilledAmt ;
		clone.orderUnfilledAmt = this.orderUnfilledAmt ;
		clone.origDealtAmt  = this.origDealtAmt ;
		clone.stopPips = this.stopPips ;
		clone.verifiedAmountInStatusMessage = this.verifiedAmountInStatusMessage ;
		clone.vwapPrice = this.vwapPrice 			;


		clone.eventTimeDispJMSWaittime = this.eventTimeDispJMSWaittime;
		clone.eventTimeDisp_CLIENT_ACC_USER = this.eventTimeDisp_CLIENT_ACC_USER;
		clone.eventTimeDisp_CLIENT_DISP_RATE = this.eventTimeDisp_CLIENT_DISP_RATE;
		clone.eventTimeDisp_CLIENT_QUERIED_RATE = this.eventTimeDisp_CLIENT_QUERIED_RATE;
		clone.eventTimeDisp_CLIENT_REC_RATE = this.eventTimeDisp_CLIENT_REC_RATE;
		clone.eventTimeDisp_CLIENT_SENT_ACC = this.eventTimeDisp_CLIENT_SENT_ACC;
		clone.eventTimeDisp_IS_REC_ACC = this.eventTimeDisp_IS_REC_ACC;
		clone.eventTimeDisp_JMS_REC_RATE = this.eventTimeDisp_JMS_REC_RATE;
		clone.eventTimeDisp_JMS_SENT = this.eventTimeDisp_JMS_SENT;
		clone.eventTimeDisp_JMS_WAITTIME = this.eventTimeDisp_JMS_WAITTIME;
		clone.eventTimeDisp_OA_ORDER_MATCHED = this.eventTimeDisp_OA_ORDER_MATCHED;
		clone.eventTimeDisp_OA_ORDER_PUBLISHED = this.eventTimeDisp_OA_ORDER_PUBLISHED;
		clone.eventTimeDisp_OA_ORDER_REC = this.eventTimeDisp_OA_ORDER_REC;
		clone.eventTimeDisp_OA_ORDER_RELOADED = this.eventTimeDisp_OA_ORDER_RELOADED ;
		clone.eventTimeDisp_OA_REC_ACC = this.eventTimeDisp_OA_REC_ACC;
		clone.eventTimeDisp_OA_SENT_ACC = this.eventTimeDisp_OA_SENT_ACC;

                clone.eventTime_ORDER_MATCHED_BY_SERVER = this.eventTime_ORDER_MATCHED_BY_SERVER ;
                clone.eventTime_ORDER_RECIVED_BY_SERVER = this.eventTime_ORDER_RECIVED_BY_SERVER ;
                clone.eventTime_RATE_AGGREGATED_BY_SERVER = this.eventTime_RATE_AGGREGATED_BY_SERVER ;
                clone.eventTimeDisp_OrderAcceptanceSweep = this.eventTimeDisp_OrderAcceptanceSweep;

	        clone.ordCnclMillis = this.ordCnclMillis ;
	        clone.requestSubscriptionTime = this.requestSubscriptionTime;
		// If the original has not created its map yet, both start with null and each creates its
		// own map later. Once the map exists, both share it.
		clone.primeBrokerTPs = this.primeBrokerTPs;

		clone.PBMakerRequest = this.PBMakerRequest;
		clone.batchSequenceNo = this.batchSequenceNo ;
		clone.clientLoggedOff = this.clientLoggedOff ;
                clone.dealingPriceNotFound = this.dealingPriceNotFound ;
		clone.makerUser = this.makerUser ;
		clone.ordCnclNano = this.ordCnclNano ;
		// The order object and the other Object-typed fields are shared by reference, not
		// duplicated.
		clone.order = this.order ;
		clone.replaceRequest = this.replaceRequest ;
		clone.vwapBidOfferSpread = this.vwapBidOfferSpread ;


		clone.originalAcceptedQuote = this.originalAcceptedQuote;	
		clone.SLTriggerType = this.SLTriggerType ;		
		
		clone.acceptedQuoteGUID = this.acceptedQuoteGUID ;
		clone.attempts = this.attempts ;
		clone.bestQuoteStrategy = this.bestQuoteStrategy ;
		clone.bidRate = this.bidRate ;
		clone.cancelledByUser = this.cancelledByUser ;
		clone.clientOrderCount = this.clientOrderCount ;
		clone.clientOrderId = this.clientOrderId ;
		clone.counterEntityID = this.counterEntityID ;
		clone.counterOrderID = this.counterOrderID ;
		clone.coverExecutionMethod = this.coverExecutionMethod ;
		clone.coveredTradeId = this.coveredTradeId ;
		clone.cpuUsage = this.cpuUsage ;
		clone.customerFillType = this.customerFillType ;
		clone.delayedResponse = this.delayedResponse ;
		clone.directFXTradeRejectedMessage = this.directFXTradeRejectedMessage ;
		clone.executionMethod = this.executionMethod ;
		clone.executionType = this.executionType ;
		clone.extCoverTrade = this.extCoverTrade ;
		clone.fresherQuoteUsed = this.fresherQuoteUsed ;
		clone.intraFloorTradeId = this.intraFloorTradeId ;
		clone.lastPollLatancy = this.lastPollLatancy ;
		clone.makerTaker = this.makerTaker ;
		clone.marketRange = this.marketRange ;
		clone.memoryUsage = this.memoryUsage ;
		clone.messageId = this.messageId ;
		clone.nextRate = this.nextRate ;
		clone.offerRate = this.offerRate ;
		clone.orderCancelRequestID = this.orderCancelRequestID ;
		clone.orderExecutionStrategy = this.orderExecutionStrategy ;
		clone.orderSnapshot = this.orderSnapshot ;
		clone.orderTransactionId = this.orderTransactionId ;
		clone.orderType = this.orderType ;
		clone.rateSentForAcceptance = this.rateSentForAcceptance ;
		clone.rejectByISRFS = this.rejectByISRFS ;
		clone.rejectedByAdaptor = this.rejectedByAdaptor ;
		clone.replacedOrderId = this.replacedOrderId ;
		clone.settlementInstruction = this.settlementInstruction ;
		clone.strBid = this.strBid ;
		clone.strOffer = this.strOffer ;
		clone.subscriptionFailedMsg = this.subscriptionFailedMsg ;
		clone.temporaryRequestClsf = this.temporaryRequestClsf ;
		clone.tradeTransactionID = this.tradeTransactionID ;
		clone.tradeType = this.tradeType ;
		clone.unsubscriptionFailedMsg = this.unsubscriptionFailedMsg ;
		clone.userAcceptedRate = this.userAcceptedRate ;
		clone.verificationTimeout = this.verificationTimeout;
		clone.clientCrossReqSent = this.clientCrossReqSent;
		
		clone.isAutoSubscriptionRequest = this.isAutoSubscriptionRequest;	
		clone.isBroadcastOrder = this.isBroadcastOrder;	
		clone.isManualIntervention = this.isManualIntervention;	
		clone.isOAMatchedRequest = this.isOAMatchedRequest ;		
		clone.isOARequest = this.isOARequest;	
		clone.isRejectByIS = this.isRejectByIS;	
		clone.isSkipPersistence = this.isSkipPersistence ;
		clone.isValidateSpread = this.isValidateSpread;	
		clone.noCoverSDK = this.noCoverSDK;
		
		clone.auditISCancelledAmt = this.auditISCancelledAmt;
		clone.brokerPublishedRate = this.brokerPublishedRate ;
		clone.limitPriceBABA = this.limitPriceBABA ;
		clone.orderMatchingBeginTime = this.orderMatchingBeginTime ;
		clone.orderPublished = this.orderPublished ;
		clone.orderReceivedTime = this.orderReceivedTime;
		clone.orderReloadTime = this.orderReloadTime;
		clone.verificationTimeoutTime = this.verificationTimeoutTime ;
		// Fields not assigned in this method keep their initial values in the copy. For example,
		// totalInBatch stays 1, seqNo 0, acceptedQuoteV -1 and expPeriod 0. The copy's expiry
		// therefore comes only from newParent's own expiry time.
		clone.isOnlyOrderProvider = this.isOnlyOrderProvider ;
		
		return clone;
	}

	public void setReplacedOrderId(String replacedOrderID){
		replacedOrderId = replacedOrderID ;
	}

	public String getReplacedOrderId(){
		return replacedOrderId ;
	}
	
	public void setisClientCrossReqSent(boolean value) {
		clientCrossReqSent = value;

	}

	public void setExclusionListToBA(String exclusionListToBA){
		this.exclusionListToBA = exclusionListToBA;
	}

	public String getExclusionListToBA() {
		return exclusionListToBA;
	}

	@Override
	public boolean isReloadAsInactive() {
		return isReloadAsInactive;
	}

	@Override
	public void setReloadAsInactive(boolean value) {
		isReloadAsInactive = value;
	}
	
	public void setExclusionList(List<Organization> exclusionList){
		this.exclusionList = exclusionList;
	}

	public List<Organization> getExclusionList(){
		return exclusionList;
	}
	
	

	public Double getWorstMatchedPrice(){
		return worstMatchedPrice;
	}
	public void setWorstMatchedPrice(Double worstMatchedPrice){
		this.worstMatchedPrice = worstMatchedPrice;
	}

	@Override
	public boolean isOrderAmountValidationsDisabled() {
		return orderAmountValidationsDisabled;
	}

	@Override
	public void setOrderAmountValidationsDisabled(boolean orderAmountValidationsDisabled) {
		this.orderAmountValidationsDisabled = orderAmountValidationsDisabled;
	}

	@Override
	public String getPrimeBrokerOrgName() {
		return primeBrokerOrgName;
	}

	@Override
	public void setPrimeBrokerOrgName(String primeBrokerOrgName) {
		this.primeBrokerOrgName = primeBrokerOrgName;
	}
        
	@Override
	public Map<String, String> getProviderAccountIds() {
		// The map is created on first access and stored, so callers can add entries through the
		// returned map and see them on later calls. It is a plain HashMap and is not copied by
		// clone.
		if(accountIdMap == null) accountIdMap = new HashMap<String, String>();
		return accountIdMap;
	}

	public Map<String, Serializable> getTradeRequestProperties(){
		return tradeRequestProperties ;
	}


	public void setTradeRequestProperties(Map<String, Serializable> properties){
		this.tradeRequestProperties = properties ;
	}

    @Override
    public void setValidated(boolean value)
    {
        this.isValidated = true;        
    }

    @Override
    public boolean isValidated()
    {
        return isValidated;        
    }

	public void setCoveredTradeLE(String coveredTradeLE) {
		this.coveredTradeLE = coveredTradeLE;
	}


	public String getCoveredTradeLE() {
		return coveredTradeLE;
	}

	public void setCoveredTradeUser(String coveredTradeUser) {
		this.coveredTradeUser = coveredTradeUser;
	}

	public String getCoveredTradeUser() {
		return coveredTradeUser;
	}


	public String getCoveredTradeOrganization()
	{
		return coveredTradeOrganization;
	}


	public void setCoveredTradeOrganization(String coveredTradeOrg)
	{
		this.coveredTradeOrganization = coveredTradeOrg;
	}
	
	
	@Override
	public long getAcceptedQuoteVersion(){
		// Returns -1 until a version has been set, including on a clone.
		return acceptedQuoteV ;
	}
	
	@Override
	public void setAcceptedQuoteVersion(long acceptedQV){
		acceptedQuoteV = acceptedQV ;
	}
	
	
	

	@Override
	public void setLoginChannel(int loginChannel) {
		this.loginChannel = loginChannel ;
		
	}

	@Override
	public int getLoginChannel() {
		return loginChannel ;
	}

	@Override
	public void setPendingRequestCount(int pendingReqCount) {
		this.pendingReqCount = pendingReqCount ;
		
	}

	@Override
	public int getPendingRequestCount() {
		return pendingReqCount ;
	}
	
	public void setExpPeriod(long expPeriod){ // Relative expiry
		this.expPeriod = expPeriod ;
	}

	public long getExpPeriod(){
		return expPeriod ;	
	}




	public Double getRiskPositionTotalAmount() {
		return riskPositionTotalAmount;
	}

	public void setRiskPositionTotalAmount(Double riskPositionTotalAmount) {
		this.riskPositionTotalAmount = riskPositionTotalAmount;
	}

	public Double getRiskPositionAvgRate() {
		return riskPositionAvgRate;
	}

	public void setRiskPositionAvgRate(Double riskPositionAvgRate) {
		this.riskPositionAvgRate = riskPositionAvgRate;
	}
	
    public Timestamp getEffectiveExpiryTime(){
        // An expiry time set on the parent always wins, even after a derived value has been
        // cached.
        if(parent.getExpiryTime() != null) return parent.getExpiryTime();
        // The expiry is derived only once, and only when the relative period is positive. With
        // expPeriod 0 and no parent expiry, the method returns null.
        if(effExpTime==null && getExpPeriod()>0){
                Timestamp refPoint ;
		// The execution start time is used only when it is set and falls after submission;
		// otherwise submission time is the reference. Submission time must then be non-null. For
		// example, with submission at 1,000 ms and execution start at 5,000 ms, the reference is
		// 5,000.
		if(parent.getOrderExecutionStartTime() != null && parent.getOrderExecutionStartTime().getTime() > parent.getSubmissionTime().getTime())
		     refPoint= parent.getOrderExecutionStartTime() ;
                else 
        	     refPoint = parent.getSubmissionTime();
             // Continuing the example, an expPeriod of 60,000 gives an expiry at 65,000 ms, which
             // is cached for every later call.
             effExpTime = new Timestamp(refPoint.getTime()+getExpPeriod()) ;
        
         }
        // Null when the parent has no expiry and no period was set. Otherwise this is the cached
        // value from the first derivation.
        return effExpTime ;
      }


	public void addOrderWFProcessingTime(String func, long processingTime){
		 // The order and trade workflow variants both write to the same map with the same key
		 // rules, so the same function name from either one overwrites the other's entry.
		 addProcessingTime(func, processingTime);
	}
	public void addTradeWFProcessingTime(String func, long processingTime){
		 addProcessingTime(func, processingTime);
	}


  @Override
  public void addProcessingTime(String func, long processingTime){
           // The map is created on first use, and processingTimes stays null until then.
           if(processingTimes ==null)processingTimes = new HashMap<String, Long>();
            // put replaces, so only the latest time per function is kept. For example, adding
            // ("match", 5) and then ("match", 7) leaves 7, not 12.
            processingTimes.put(func, processingTime);
  }


  public Map<String, Long> getProcessingTimeMap(){
       // Returns the live map, so changes through it affect this object. It is null if no time was
       // ever added.
       return processingTimes ;
   }

	public boolean isLiftOrderRequest() {
		return isLiftOrderRequest;
	}

	public void setLiftOrderRequest() {
		// One-way switch. Nothing shown here sets the flag back to false, and clone does not copy
		// it.
		this.isLiftOrderRequest = true;
	}

	/**
	 * @param value peg price on submission
	 */
	public void setPegPriceOnSubmission(double value){
		// Stored as passed. It is not copied by clone, so a copy reads 0.0.
		pegPriceOnSubmission = value;
	}
	/**
	 * @return double
	 */
	public double getPegPriceOnSubmission(){
		return pegPriceOnSubmission;
	}

    /**
     * @return boolean
     */
	public boolean isUseAverageRateAsOrderRate() {
		return this.isUseAverageRateAsOrderRate;
	}

    /**
     * @param value whether the average rate is used as the order rate
     */
	public void setUseAverageRateAsOrderRate(boolean value) {
		this.isUseAverageRateAsOrderRate = value;
	}
	
	public void setOnlyOrderProvider(boolean onlyOrderProvider) {
		this.isOnlyOrderProvider = onlyOrderProvider;
	}
	
	/**
     * @return boolean
     */
	public boolean isOnlyOrderProvider(){
		return this.isOnlyOrderProvider;
	}
	@Override
	public void setPureMarketOrderExecution(boolean isPureMarketOrderExecution) {
		// Like the other execution option flags that follow, this one is not copied by clone and
		// is false on a copy.
		this.isPureMarketOrderExecution = isPureMarketOrderExecution;
	}

        
	@Override
	public boolean isPureMarketOrderExecution() {
		return this.isPureMarketOrderExecution;
	}

	public double getDefaultRangeForMkt() {
		return defaultRangeForMkt;
	}

	public void setDefaultRangeForMkt(double defaultRangeForMkt) {
		this.defaultRangeForMkt = defaultRangeForMkt;
	}

        public void setNDFPriority(int priority){
            // Priority as an int, 0 until set and not carried over by clone.
            this.ndfPriority = priority ;
        }

        public int getNDFPriority(){
            return this.ndfPriority  ;
        }
	public void setExecutionSuspended(boolean value) {
		this.execSuspended  = value;
		
	}

	public boolean isExexcutionSuspended() {
		// Returns the flag set by setExecutionSuspended under this accessor's own name.
		return this.execSuspended ;
	}

	public boolean isRFSSpreadsApplied(){
			return isRFSSpreadsApplied;
	}
	public void setIsRFSSpreadsApplied(boolean flag){
			this.isRFSSpreadsApplied=flag;
	}

	@Override
	public boolean isQuoteManualRFQ() {
		return quoteManuallyRFQ;  
	}
	
	@Override
	public void setQuoteManualRFQ(boolean flag) {
		this.quoteManuallyRFQ = flag;
	}
	
	@Override
	public void setOptFOKFullBookExec(boolean isOptFOKFullBookExec) {
		this.isOptFOKFullBookExec = isOptFOKFullBookExec;
}

	@Override
	public boolean isOptFOKFullBookExec() {
		return this.isOptFOKFullBookExec;
			}
	
	public boolean isPersistRFSQuotes() {
		return persistRFSQuotes;
	}

	public void setPersistRFSQuotes(boolean persistRFSQuotes) {
		this.persistRFSQuotes = persistRFSQuotes;
	}

	@Override
	public void setOptOrdCnclRplcExec(boolean flag) {
		this.isOptOrdCnclRplExec = flag;
	}

	@Override
	public boolean isOptOrdCnclRplcExec() {
		return this.isOptOrdCnclRplExec;
	}
	
        @Override
	public void setIgnoreTradesEnabledCheck(boolean isIgnoreTradesEnabledCheck) {
		this.isIgnoreTradesEnabledCheck = isIgnoreTradesEnabledCheck;
	}

        @Override
	public boolean isIgnoreTradesEnabledCheck() {
		return this.isIgnoreTradesEnabledCheck;
	}

	public void setSessionId(String sessionId) {
		// Not copied by clone, so a copy has a null session id.
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return this.sessionId;
	}
	
	@Override
	public void setIgnoreOrderExcutionEnabledCheck(boolean newValue)
	{
		this.isIgnoreOrderExecutionEnabledCheck = newValue;
	}

	@Override
	public boolean isIgnoreOrderExcutionEnabledCheck()
	{
		return isIgnoreOrderExecutionEnabledCheck;
	}
	
	@Override
	public void setIgnoreLiquidityRulesValidations(boolean newValue)
	{
		this.isIgnoreLiquidityRulesValidations = newValue;
	}

	@Override
	public boolean isIgnoreLiquidityRulesValidations()
	{
		return isIgnoreLiquidityRulesValidations;
	}

	@Override
	public Map<String, AccountIDData> getAccountIDDataMap() 
	{
		if(accountIDDataMap == null){
			// Before addToAccountIDDataMap has run, each call returns a new empty map and this
			// object's field stays null. The stored map is created only by the add method.
			return new ConcurrentHashMap<String, AccountIDData>();
		}
		
		return accountIDDataMap;
	}

	@Override
	public void addToAccountIDDataMap(String providerOrgName, AccountIDData accIdData) 
	{
		if(accountIDDataMap == null){
			// Created on the first add. ConcurrentHashMap rejects a null provider name or data
			// with NullPointerException.
			accountIDDataMap = new ConcurrentHashMap<String, AccountIDData>();
		}

		// A second add under the same provider name replaces the earlier data.
		accountIDDataMap.put(providerOrgName, accIdData);	
	}

	@Override
	public boolean isListenerRegistrationForDisplayOrder() {
		return isListenerRegistrationForDisplayOrder;
	}

	@Override
	public void setListenerRegistrationForDisplayOrder(
			boolean listenerRegistrationForDisplayOrder) {
		this.isListenerRegistrationForDisplayOrder = listenerRegistrationForDisplayOrder;
	}

	@Override
	public boolean isDirectOrder() {
		return directOrder;
	}

	@Override
	public void setDirectOrder(boolean value) {
		this.directOrder = value;		
	}

	public double getNetDealtAmt() {
		return netDealtAmt;
	}

	public void setNetDealtAmt(double netDealtAmt) {
		this.netDealtAmt = netDealtAmt;
	}

	@Override
	public void setNetBidOfferMode(int netBidOfferMode) {
			this.netBidOfferMode = netBidOfferMode ;
	}
	@Override
	public int getNetBidOfferMode() {
		return netBidOfferMode;
	}

	@Override
	public boolean useAdjustedMatchPrice() {
		return useAdjustedMatchPrice;
	}
	public void setUseAdjustedMatchPrice(boolean useAdjustedMatchPrice) {
		this.useAdjustedMatchPrice = useAdjustedMatchPrice;
	}
	@Override
	public double getAdjustedMatchPrice() {
		return adjustedMatchPrice;
	}

	@Override
	public void setAdjustedMatchPrice(double adjustedMatchPrice) {
		this.adjustedMatchPrice = adjustedMatchPrice;
	}

	@Override
	public String getVerifiedTradeIds() {
		return this.verifiedTradeIds;
	}
	
	@Override
	public void setVerifiedTradeIds(String verifiedTradeIds){
		// Replaces the whole comma-joined list at once. A null argument makes the next
		// addVerifiedTradeId start a fresh list.
		this.verifiedTradeIds = verifiedTradeIds;
	}
	
	@Override
	public void addVerifiedTradeId(String verifiedTradeId){
		// The first id is stored alone, and later ones are appended after a comma. For example,
		// adding T1 and then T2 yields "T1,T2". Duplicates are appended again, and a null id is
		// appended as the text "null".
		verifiedTradeIds = verifiedTradeIds != null ? verifiedTradeIds+COMMA+verifiedTradeId:verifiedTradeId;
	}
	
	@Override
	public double getNettedAmount() {
		return nettedAmount;
	}
	
	@Override
	public void setNettedAmount(double nettedAmount) {
		this.nettedAmount = nettedAmount;
	}

    @Override
    public void setAcceptedSpreads(AcceptedSpreads spreads) {
        // Stored by reference. It is not copied by clone, so a copy returns null from
        // getAcceptedSpreads.
        this.acceptedSpreads = spreads;
    }

	@Override
	public Map<Integer, Double> getTierMatchedAmount() {
		// Returns the stored map itself, which is null if none was set.
		return tierMatchedAmount;
	}
	
	@Override
	public AcceptedSpreads getAcceptedSpreads() {
		return acceptedSpreads;
	}

	@Override
	public void setTierMatchedAmount(Map<Integer, Double> tierMatchedAmount) {
		this.tierMatchedAmount = tierMatchedAmount;
	}

	
	@Override
	public String getBatchNumber() {
		return batchNumber;
	}

	@Override
	public void setBatchNumber(String batchNumber) {
		// Batch number, total and sequence are independent fields. Setting one never changes the
		// others.
		this.batchNumber = batchNumber;
	}
	
	@Override
	public short getTotalInBatch() {
		// Returns 1 until setTotalInBatch is called, including on a clone.
		return totalInBatch;
	}
	
	@Override
	public void setTotalInBatch(short totalInBatch) {
		this.totalInBatch = totalInBatch;
	}
	
	@Override
	public short getSeqNo() {
		// Returns 0 until setSeqNo is called. Being a short, it holds values up to 32767.
		return seqNo;
	}
	
	@Override
	public void setSeqNo(short seqNo) {
		this.seqNo = seqNo;
	}


}
