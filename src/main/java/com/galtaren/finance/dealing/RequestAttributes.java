package com.galtaren.finance.dealing;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.user.Organization;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Bag of per-request attributes for a dealing request. Most values are boxed (Long, Double,
 * Boolean), so null means "not set", and unboxing a null value throws NullPointerException.
 * Primitive-typed ones such as long, double and boolean default to zero or false instead.
 */
public interface RequestAttributes
{

    /**
     * @param orderMatchingBeginTime
     *            the orderMatchingBeginTime to set
     */
    public abstract void setOrderMatchingBeginTime(long orderMatchingBeginTime);

    /**
     * @return the orderMatchingBeginTime
     */
    public abstract long getOrderMatchingBeginTime();

    /**
     * @param time
     *            the orderReloadTime to set
     */
    public abstract void setOrderReloadTime(long time);

    /**
     * @return the orderReloadTime
     */
    public abstract long getOrderReloadTime();

    /**
     * @param orderReceivedTime
     *            the orderReceivedTime to set
     */
    public abstract void setOrderReceivedTime(Long orderReceivedTime);

    /**
     * @return the orderReceivedTime
     */
    public abstract Long getOrderReceivedTime();
    
    /**
     * @return true if the order has been reloaded else false.
     */
    public abstract boolean isReloadedOrderRequest();


    /**
     * @param orderPublished
     *            the orderPublished to set
     */
    public abstract void setOrderPublished(long orderPublished);

    /**
     * @return the orderPublished
     */
    public abstract long getOrderPublished();

    /**
     * @return true if it is a subscription request
     */
    public abstract boolean isSubscriptionRequest();
    

    /**
     * @return true if it is an order
     */
    public abstract boolean isOrder();

    /**
     * @return true if it is a Trade Request else false
     */
    public abstract boolean isTradeRequest();
    
    /**
     * @return true for dealing requests
     */
    public abstract boolean isDealingRequest();
    
    /**
     * @return true if it is an RFQ
     */
    public abstract boolean isRFQ();    

    /**
     * @return true if it is a single leg request
     */
    public abstract boolean isSingleLeg();

    /**
     * @return true if it is Swap
     */
    public abstract boolean isSwap();

    /**
     * @return true if is SSP spread request
     */
    public abstract boolean isSSP();

    /**
     * @return true if it is Outright
     */
    public abstract boolean isOutright();
    
    /**
     * @return true if it is an Outright limit order
     */
    public abstract boolean isOutrightLimitOrder();

    /**
     * @return true if it is Spot
     */
    public abstract boolean isSpot();

    /**
     * @return true if the request has failed else false
     */
    public abstract boolean isFailedRequest();
    
    /**
     * Marks the request as failed
     */
    public abstract void setFailedRequest();

    /**
     * @param flag true if it is matched by OA
     */
    public abstract void setOAMatchedRequest(boolean flag);
    
    /**
     * @return true if it is matched by OA else false
     */
    public abstract boolean isOAMatchedRequest();
    
    /**
     * @return the message id of the request
     */
    public abstract String getMessageId();


    /**
     * @param messageId set the messageID of the request
     */
    public abstract void setMessageId(String messageId);

    /**
     * @param flag true if it is an OA request
     */
    public abstract void setOARequest(boolean flag);

    /**
     * @return true if it is an OA request else false
     */
    public abstract boolean isOARequest();

    /**
     * @param manualIntervention true if the order is to be manually matched
     */
    public abstract void setManualIntervention(boolean manualIntervention);

    /**
     * @return true if the order is to be manually matched
     */
    public abstract boolean isManualIntervention();

    /**
     * @param rejectByIS
     *            : if rejected by IS set this flag to true
     */
    public abstract void setRejectByIS(boolean rejectByIS);

    /**
     * @return true if rejected by IS
     */
    public abstract boolean isRejectByIS();

    /**
     * @param rejectedByAdaptor
     *            the adaptor that rejected the request
     */
    public abstract void setRejectedByAdaptor(String rejectedByAdaptor);

    /**
     * @return the adaptor that rejected the request
     */
    public abstract String getRejectedByAdaptor();

    /**
     * Client order fields, including amounts and fill rate, are carried as Strings, so callers
     * parse them before any arithmetic.
     */
    public abstract String getClientOrderId();

    public abstract String getClientOrderAmount();

    public abstract String getClientFilledAmount();

    public abstract String getClientFillRate();

    public abstract String getOrderType();

    /**
     * Bid and offer rates are Strings here. Numeric prices come from the Double-typed getters
     * further down.
     */
    public String getBidRate();

    public String getOfferRate();
	
	
	/**
     *  Returns the client bid price of the order
     */
    public String getStrBid();

    /**
     *  Returns the client offer price of the order
     */
    public String getStrOffer();

    /**
     * Boxed, so null means no OA price was recorded.
     */
    public Double getOARequestPrice();

    /**
     * @return Market Range Rejection criteria of the DealingRequest. It is String type
     */
    public abstract String getMarketRange();

    /**
     * @return Market Range Rejection criteria of the DealingRequest. It is Double type
     */
    public abstract Double getMarketRangeQuoted();

    /**
     * @return VwapPeg prices
     */
    public abstract Double getVwapPrice();
    
    /**
     * Primitive double, so an unset value reads as 0.0 rather than null, unlike
     * getLimitPriceQuoted.
     */
    public abstract double getLimitPriceBABA();

    public abstract Double getLimitPriceQuoted();
    
    /**
     * Returned as Object, so callers must cast to the concrete order type they expect.
     */
    public abstract Object getOrder();
    
    public abstract String getCoveredTradeId();

    public abstract Double getPBMarketRange();
    
    public abstract Double getPBLimitRate();
    
    /**
     * Primitive; an unset rate reads as 0.0, which cannot be told apart from a published zero.
     */
    public abstract double getBrokerPublishedRate();
    
    public abstract Double getHiddenProvidersPrice();

    public abstract Object getVwapBidOfferSpread();
    
    /**
     * Boxed Boolean; getIsOrderPriceFromSDK returns the same type. A null result must be checked
     * before it is used in a condition.
     */
    public abstract Boolean isOrderPriceFromSDK();
    
    public abstract String getExecutionMethod();
    
    public abstract Quote getOriginalAcceptedQuote();
    
    public abstract String getUserAcceptedRate();
    
    public abstract String getNextRate();
    
    public abstract String getRateSentForAcceptance();
    
    /**
     * A separate accessor from getEventTimeDisp_JMS_WAITTIME. Readers and writers must use the
     * same getter/setter pair.
     */
    public abstract Long getEventTimeDispJMSWaittime();
    
    public abstract String getAttempts();

    public abstract String getCpuUsage();

    public abstract String getMemoryUsage();

    public abstract String getLastPollLatancy();
    
    public abstract boolean isBroadcastOrder();
    
    public abstract Double getCoverOrderRate();
    public abstract String getOrderExecutionStrategy();
    public abstract String getCustomerFillType();
    public abstract String getCoverExecutionMethod();
    public abstract Double getCoverMarketRange();
    public abstract Long getRequestSubscriptionTime();
    public abstract String getCancelledByUser();
    public abstract String getBestQuoteStrategy();
    public abstract String getFresherQuoteUsed();
    public abstract String getOrderTransactionId() ;
    public abstract String getAcceptedQuoteGUID() ;
    public abstract String getDelayedResponse();
    public abstract String getTemporaryRequestClsf() ;
    public abstract Object getMakerUser();
    public abstract String getSLTriggerType() ;
    public abstract String getDirectFXTradeRejectedMessage() ;
    public abstract String getSettlementInstruction() ;
    public abstract Object getClientLoggedOff();
    public abstract String getExtCoverTrade();
    public abstract boolean isValidateSpread();
    public abstract long getVerificationTimeoutTime();
    public abstract String getExecutionType();
    public abstract Double getVerifiedAmountInStatusMessage();
    public abstract Double getCancelledAmountInStatusMessage();
    public abstract boolean isAutoSubscriptionRequest();
    public abstract Object getDealingPriceNotFound() ;
    public abstract String getClientOrderCount();
    public abstract boolean isSkipPersistence();
    public abstract Boolean isUnsolicitedCancel();
    public abstract Boolean isVerifiedAmountMisMatch() ; 
    public abstract Object getPBMakerRequest();
    public abstract String getIntraFloorTradeId() ;
    public abstract String getOrderSnapshot();
    
    /**
     * Gets Trading Party reference of the specified the Provider
     * 
     * @param provider
     */
    public abstract TradingParty getPBTP(String provider);
    
    /**
     * Sets Trading Party reference of the specified the Provider
     * 
     * @param provider
     * @param tp
     */
    public abstract void setPBTP(String provider, TradingParty tp);
    
    /**
     * Request Sub Id to Rfs Provider Id Mapping. 
     * Request SubId is the subid from which we have received the request. 
     * Rfs provider Id is the rfs provider from which we have gotten the quote.
     * @param subId
     * @param providerCode
     */
    public void setRFSProviderMapping(String subId, String providerCode) ;

    /**
     * Get rfs provider code from which we have received this quote.
     * @param subId
     */
    public String getRFSProvider(String subId);

    /**
     * Event timestamps are boxed Longs; null means the event was not recorded for this request.
     */
    public Long getEventTimeDisp_IS_REC_ACC() ;

    public Long getEventTimeDisp_JMS_REC_RATE() ;

    public Long getEventTimeDisp_CLIENT_QUERIED_RATE();

    public Long getEventTimeDisp_JMS_SENT() ;

    public Long getEventTimeDisp_CLIENT_REC_RATE() ;

    public Long getEventTimeDisp_CLIENT_DISP_RATE() ;

    public Long getEventTimeDisp_CLIENT_ACC_USER() ;

    public Long getEventTimeDisp_CLIENT_SENT_ACC() ;

    public Long getEventTimeDisp_OA_REC_ACC() ;

    public Long getEventTimeDisp_OA_SENT_ACC() ;

    public Long getEventTimeDisp_JMS_WAITTIME() ;

    public Long getEventTimeDisp_OA_ORDER_REC();

    public Long getEventTimeDisp_OA_ORDER_PUBLISHED() ;

    public Long getEventTimeDisp_OA_ORDER_MATCHED();

    public Long getEventTime_RATE_AGGREGATED_BY_SERVER();

    public Long getEventTime_ORDER_RECIVED_BY_SERVER();

    public Long getEventTime_ORDER_MATCHED_BY_SERVER();

    public Long getEventTime_ORDER_ACCEPTANCE_SWEEP();

	/**
	 * Of the ORDER_* server event times, this one is declared with its setter next to its getter.
	 */
	public void setEventTime_ORDER_ACCEPTANCE_SWEEP(Long orderAcceptanceSweepTime);
	
    public void setRejectByISRFS(String rejectByISRFS);

    public String getRejectByISRFS();

	public void setLimitPriceBABA(double limitPriceBABA);

	public void setVwapPrice(Double vwapPrice);

	public void setVwapBidOfferSpread(Object vwapBidOfferSpread);

	public void setVerifiedAmountInStatusMessage(Double newVerifiedAmountInStatusMessage);

	public void setVerificationTimeoutTime(long verificationTimeoutTime);

	public void setValidateSpread(boolean b);

	public void setUserAcceptedRate(String userAcceptedRate);

	public void setTemporaryRequestClsf(String temporaryRequestClsf);

	public void setStrOffer(String strOffer);

	public void setStrBid(String strBid);

	public void setSLTriggerType(String sLTriggerType);

	public void setSkipPersistence(boolean skipPersistence);

	public void setSettlementInstruction(String settlementInstruction);

	public void setRequestSubscriptionTime(Long requestSubscriptionTime);

	public void setRateSentForAcceptance(String rateSentForAcceptance);

	public void setPBMarketRange(Double pbMarketRange);

	public void setPBMakerRequest(Object pbMakerRequest);

	public void setPBLimitRate(Double pbLimitRate);

	public void setOriginalAcceptedQuote(Quote originalAcceptedQuote);

	public void setOrderType(String orderType);

	public void setOrderTransactionId(String orderTransactionId);

	public void setOrderSnapshot(String orderSnapshot);

	public void setOrderExecutionStrategy(String orderExecutionStrategy);

	public void setOrder(Object order);

	public void setOfferRate(String offerRate);

	public void setOARequestPrice(Double oARequestPrice);

	public void setNextRate(String nextRate);

	public void setMemoryUsage(String memoryUsage);

	public void setMarketRangeQuoted(Double marketRangeQuoted);

	public void setMarketRange(String marketRange);

	public void setMakerUser(Object makerUser);

	public void setLimitPriceQuoted(Double limitPriceQuoted);

	public void setLastPollLatancy(String lastPollLatancy);

	public void setIsVerifiedAmountMisMatch(Boolean isVerifiedAmountMisMatch);

	public void setIsUnsolicitedCancel(Boolean isUnsolicitedCancel);

	/**
	 * Two setters exist for this flag whose names differ only in case (setIsOrderPriceFromSDK and
	 * setISOrderPriceFromSDK). Both take a Boolean.
	 */
	public void setIsOrderPriceFromSDK(Boolean isOrderPriceFromSDK);

	public void setIntraFloorTradeId(String intraFloorTradeId);

	public void setHiddenProvidersPrice(Double hiddenProvidersPrice);

	public void setFresherQuoteUsed(String fresherQuoteUsed);

	public void setExtCoverTrade(String extCoverTrade);

	public void setExecutionType(String executionType);

	public void setExecutionMethod(String executionMethod);

	/**
	 * Pairs with getEventTimeDispJMSWaittime, not with getEventTimeDisp_JMS_WAITTIME.
	 */
	public void setEventTimeDispJMSWaittime(Long eventTimeDispJMSWaittime);

	public void setEventTimeDisp_OA_SENT_ACC(Long eventTimeDisp_OA_SENT_ACC);

	public void setEventTimeDisp_OA_REC_ACC(Long eventTimeDisp_OA_REC_ACC);

	public void setEventTimeDisp_OA_ORDER_REC(Long eventTimeDisp_OA_ORDER_REC);

	public void setEventTimeDisp_OA_ORDER_PUBLISHED(Long eventTimeDisp_OA_ORDER_PUBLISHED);

	public void setEventTimeDisp_OA_ORDER_MATCHED(Long eventTimeDisp_OA_ORDER_MATCHED);

	/**
	 * Pairs with getEventTimeDisp_JMS_WAITTIME, not with getEventTimeDispJMSWaittime.
	 */
	public void setEventTimeDisp_JMS_WAITTIME(Long eventTimeDisp_JMS_WAITTIME);

	public void setEventTimeDisp_JMS_SENT(Long eventTimeDisp_JMS_SENT);

	public void setEventTimeDisp_JMS_REC_RATE(Long eventTimeDisp_JMS_REC_RATE);

	public void setEventTimeDisp_IS_REC_ACC(Long eventTimeDisp_IS_REC_ACC);

	public void setEventTimeDisp_CLIENT_SENT_ACC(Long eventTimeDisp_CLIENT_SENT_ACC);

	public void setEventTimeDisp_CLIENT_REC_RATE(Long eventTimeDisp_CLIENT_REC_RATE);

	public void setEventTimeDisp_CLIENT_QUERIED_RATE(Long eventTimeDisp_CLIENT_QUERIED_RATE);

	public void setEventTimeDisp_CLIENT_DISP_RATE(Long eventTimeDisp_CLIENT_DISP_RATE);

	public void setEventTimeDisp_CLIENT_ACC_USER(Long eventTimeDisp_CLIENT_ACC_USER);

	public void setEventTime_RATE_AGGREGATED_BY_SERVER(Long eventTime_RATE_AGGREGATED_BY_SERVER);

	public void setEventTime_ORDER_RECIVED_BY_SERVER(Long eventTime_ORDER_RECIVED_BY_SERVER);

	public void setEventTime_ORDER_MATCHED_BY_SERVER(Long eventTime_ORDER_MATCHED_BY_SERVER);

	public void setDirectFXTradeRejectedMessage(String directFXTradeRejectedMessage);

	public void setDelayedResponse(String delayedResponse);

	public void setDealingPriceNotFound(Object dealingPriceNotFound);

	public void setCustomerFillType(String customerFillType);

	public void setCpuUsage(String cpuUsage);

	public void setCoverOrderRate(Double coverOrderRate);

	public void setCoverMarketRange(Double coverMarketRange);

	public void setCoverExecutionMethod(String coverExecutionMethod);

	public void setCoveredTradeId(String coveredTradeId);

	public void setClientOrderId(String clientOrderId);

	public void setClientOrderAmount(String clientOrderAmount);

	public void setClientFilledAmount(String clientFilledAmount);

	public void setClientFillRate(String clientFillRate);

	public void setClientOrderCount(String clientOrderCount);

	public void setClientLoggedOff(Object clientLoggedOff);

	public void setCancelledByUser(String cancelledByUser);

	public void setCancelledAmountInStatusMessage(Double cancelledAmountInStatusMessage);

	public void setBrokerPublishedRate(double brokerPublishRate);

	public void setBroadcastOrder(boolean broadcastOrder);

	public void setBidRate(String bidRate);

	public void setBestQuoteStrategy(String bestQuoteStrategy);

	public void setAutoSubscriptionRequest(boolean autoSubscriptionRequest);

	public void setAttempts(String attempts);

	public void setAcceptedQuoteGUID(String acceptedQuoteGUID);

	/**
	 * Read back through getSubscriptionFailedMsg.
	 */
	public void setSubscriptionFailedMsg(String subscrtiptionFailedMsg);

	public void setTradeType(String tradeType);

	public void setBestMarketPrice(Double bestMarketPrice);

	public void setStopPips(Double stopPips);

	public void setMakerTaker(String makerTaker);

	public void setRequestExpiredStatus(Boolean requestExpiredStatus);

	public void setNoCoverSDK(boolean noCoverSDK);

	public void setPTSpreadedRateSDK(Double pTSpreadedRateSDK);

	public void setAuditISCancelledAmt(double amount);
	
	public void setUnsubscriptionFailedMsg(String unsubscriptionFailedMsg);
	
	public void setValueDate(Date valueDate);
	
	public void setVerificationTimeout(String verificationTimeout);

	public void setShowDealDisabled(Boolean showDealDisabled);

	public abstract Double getOrderUnfilledAmt();

	public abstract Boolean isCancellationDone();

	public abstract String getOrderCancelRequestID();

	public abstract Object getReplaceRequest();

	public abstract boolean isFillAtMarketOrder();

	public abstract String getCounterEntityID();

	public abstract String getCounterOrderID();
	
	public abstract Double getOrderAmt();

	public abstract Double getOrderFilledAmt();

	public abstract Object getBatchSequenceNo();

	public abstract Double getOrderAvgFillPrice();

	public abstract Long getOrdCnclMillis();

	public abstract String getTradeTransactionID();

	public abstract Object getOrdCnclNano();

	public abstract Boolean isValidateMinimumOrderAmtCncl();

	public abstract Double getExpiryMessageAmt();

	public abstract Double getOrigDealtAmt();

	public abstract Long getEventTimeDisp_OA_ORDER_RELOADED();
	
    public abstract String getTradeType();
    
	public abstract String getUnsubscriptionFailedMsg();
	
	public abstract Date getValueDate();
	
	public abstract String getVerificationTimeout();
	
	public abstract Boolean getIsOrderPriceFromSDK();
	
	public abstract String getSubscriptionFailedMsg();
	
	public abstract Double getStopPips();
	
	public abstract Boolean getShowDealDisabled();
	
	public abstract Boolean getRequestExpiredStatus();
		
	public abstract Double getPTSpreadedRateSDK() ;

	public abstract boolean isNoCoverSDK() ;

	public abstract String getMakerTaker() ;

	public abstract Double getBestMarketPrice() ;

	public abstract double getAuditISCancelledAmt() ;

	public abstract void setTradeTransactionID(String arg);

	public abstract void setOrderCancelRequestID(String arg);

	public abstract void setCounterOrderID(String arg);

	public abstract void setCounterEntityID(String arg);

	public abstract void setReplaceRequest(Object arg);

	public abstract void setFillAtMarketOrder(boolean arg);

	public abstract void setOrdCnclNano(Object arg);

	public abstract void setBatchSequenceNo(Object arg);

	public abstract void setOrdCnclMillis(Long arg);

	public abstract void setEventTimeDisp_OA_ORDER_RELOADED(Long arg);

	public abstract void setOrigDealtAmt(Double arg);

	public abstract void setOrderUnfilledAmt(Double arg);

	public abstract void setOrderFilledAmt(Double arg);

	public abstract void setOrderAvgFillPrice(Double arg);

	public abstract void setOrderAmt(Double arg);

	public abstract void setExpiryMessageAmt(Double arg);

	public abstract void setIsValidateMinimumOrderAmtCncl(Boolean arg);

	public abstract void setCancellationDone(Boolean arg);

	public abstract void setISOrderPriceFromSDK(Boolean arg);
	
	/**
	 * Takes a Request parameter, so this overloads Object.clone() rather than overriding it, and
	 * returns the interface type.
	 */
	public abstract RequestAttributes clone(Request req);

	public abstract void setReplacedOrderId(String replacedOrderId);

	public abstract String getReplacedOrderId();

	/**
	 * No matching getter is declared in this interface.
	 */
	public abstract void setisClientCrossReqSent(boolean isClientCrossReqSent);

	/**
	 * String form of the exclusion list; the typed List<Organization> form is held through
	 * setExclusionList.
	 */
	public abstract void setExclusionListToBA(String strExclusionListToBA);

	public abstract String getExclusionListToBA();

	/**
	 * Whether the order needs to be kept in an Inactive status even if
	 * other criteria like trading sessions and market condition permit it to be active.
	 */
	public abstract boolean isReloadAsInactive();

	/**
	 * Sets whether the order needs to be kept in an Inactive status even if
	 * other criteria like trading sessions and market condition permit it to be active.
	 *  
	 * @param reloadAsInactive
	 */
	public abstract void setReloadAsInactive(boolean reloadAsInactive);

	public abstract void setExclusionList(List<Organization> clientOrgs);
	
	public abstract List<Organization> getExclusionList();
	
	public abstract Double getWorstMatchedPrice();
           
	public abstract void setWorstMatchedPrice(Double worstMatchedPrice);

	public abstract boolean isOrderAmountValidationsDisabled();

	public abstract void setOrderAmountValidationsDisabled(boolean orderSizeValidationDisabled);

	public abstract String getPrimeBrokerOrgName();

	public abstract void setPrimeBrokerOrgName(String primeBrokerOrgName);

	/**
	 * No setter is declared here, so the returned map is the only handle for changing these
	 * entries.
	 */
	public abstract Map<String, String> getProviderAccountIds();
	
	/**
	 * Property values must be Serializable.
	 */
	public abstract Map<String,Serializable> getTradeRequestProperties();

	public abstract void setTradeRequestProperties(Map<String, Serializable> props);
	
	public abstract void setValidated(boolean val);
	
	public abstract boolean isValidated();

	/**
	 * @param coverTradeLE
	 *            the coverTradeLE to set
	 */
	public abstract void setCoveredTradeLE(String coverTradeLE);

	/**
	 * @return the coverTradeLE
	 */
	public abstract String getCoveredTradeLE();
	
	/**
	 * @return the coverTradeOrganizationName
	 */
	public abstract String getCoveredTradeOrganization();

	/**
	 * @param coverTradeOrganizationName
	 *            the coverTradeOrganizationName to set
	 */
	public abstract void setCoveredTradeOrganization(String coverTradeOrganizationName);


	/**
	 * @param coverTradeUser
	 *            the coverTradeUser to set
	 */
	public abstract void setCoveredTradeUser(String coverTradeUser);
    
    public abstract String getCoveredTradeUser();

	public abstract long getAcceptedQuoteVersion();
	   
	public abstract void setAcceptedQuoteVersion(long id);

	/**
	 * Channel is an int id; an unset value reads as 0.
	 */
	public abstract void setLoginChannel(int loginChannelId);

	public abstract int getLoginChannel();

	public abstract void setPendingRequestCount(int pendingRequestCount);

	public abstract int getPendingRequestCount();
	
	/**
	 * 
	 * @param expPeriod number of milliseconds after which this request will Expire
	 */
	public abstract void setExpPeriod(long expPeriod);

	/**
	 * 
	 * @return Value of the number of milliseconds after which this request will Expire
	 */
	public abstract long getExpPeriod();

	/** 
	 * 
	 * @param riskPositionTotalAmount
	 */
	public abstract void setRiskPositionTotalAmount(Double riskPositionTotalAmount);
	
	/**
	 * 
	 * @return  the riskPositionTotalAmount
	 */
	public abstract Double getRiskPositionTotalAmount();

	/**
	 * 
	 * @param riskPositionAvgRate
	 */
	public abstract void setRiskPositionAvgRate(Double riskPositionAvgRate);
	
	/**
	 * 
	 * @return  the riskPositionAvgRate
	 */
	public abstract Double getRiskPositionAvgRate();
	
	/**
	 * 
	 * @return expired time of order/ request, based on the expiry period specified and the request start time.
	 */
	public abstract Timestamp getEffectiveExpiryTime();

	/**
	 * Time is stored per named step; getProcessingTimeMap exposes the values keyed by step.
	 */
	public abstract void addProcessingTime(String step, long time);
	
	public abstract Map<String, Long> getProcessingTimeMap();
	
	public abstract void addOrderWFProcessingTime(String step, long time);
	
	public abstract void addTradeWFProcessingTime(String step, long time);

	public abstract boolean isLiftOrderRequest();

	/**
	 * Takes no argument, so this interface can only set the lift-order mark, never clear it.
	 */
	public abstract void setLiftOrderRequest();

	public abstract void setPegPriceOnSubmission(double pegPriceOnSubmission);
	
	public abstract double getPegPriceOnSubmission();

	public abstract boolean isUseAverageRateAsOrderRate();

	public abstract void setUseAverageRateAsOrderRate(boolean useAverageRateAsOrderRate);
	
	public abstract boolean isOnlyOrderProvider();

	/**
	 * This flag, when set to true, will ensure that only order providers
	 * will be used for execution.
	 * @param onlyOrderProvider
	 */
	public abstract void setOnlyOrderProvider(boolean onlyOrderProvider);

	public abstract void setPureMarketOrderExecution(boolean pureMarketOrderExecution);
	
	public abstract boolean isPureMarketOrderExecution();
	
	public abstract double getDefaultRangeForMkt();

	public abstract void setDefaultRangeForMkt(double defaultRangeForMkt);

	public abstract boolean isNDF();

	/**
	 * 
	 * @param ndfPriority the ndfPriority to set
	 */
	public abstract void setNDFPriority(int ndfPriority);

	/**
	 * 
	 * @return the ndfPriority
	 */
	public abstract int getNDFPriority();
	
	public abstract void setExecutionSuspended(boolean executionSuspended);
	
	/**
	 * Name is spelled as it stands; it reads the value written by setExecutionSuspended.
	 */
	public abstract boolean isExexcutionSuspended();

	public abstract boolean isRFSSpreadsApplied();

	public abstract void setIsRFSSpreadsApplied(boolean isRFSSpreadsApplied);
	
	public abstract boolean isQuoteManualRFQ();
    
    public abstract void setQuoteManualRFQ(boolean quoteManualRFQ);
    
    public abstract void setOptFOKFullBookExec(boolean optFOKFullBookExec);
    
    public abstract boolean isOptFOKFullBookExec();
    
    public abstract boolean isPersistRFSQuotes();

    public abstract void setPersistRFSQuotes(boolean persistRFSQuotes);

	public abstract void setOptOrdCnclRplcExec(boolean optOrdCnclRplcExec);
	
	public abstract boolean isOptOrdCnclRplcExec();
	
	public abstract void setIgnoreTradesEnabledCheck(boolean ignoreTradesEnabledCheck);
	
	public abstract boolean isIgnoreTradesEnabledCheck();
	
	public abstract void setIgnoreOrderExcutionEnabledCheck(boolean ignoreOrderExcutionEnabledCheck);
	
	public abstract boolean isIgnoreOrderExcutionEnabledCheck();
	
	public abstract void setIgnoreLiquidityRulesValidations(boolean ignoreLiquidityRulesValidations);
	
	public abstract boolean isIgnoreLiquidityRulesValidations();

	public abstract void setSessionId(String sessionId);
	
	public abstract String getSessionId();
	
	public abstract Map<String, AccountIDData> getAccountIDDataMap();
	
	public abstract void addToAccountIDDataMap(String key, AccountIDData aid);

	public abstract boolean isDirectOrder();

	public abstract void setDirectOrder(boolean directOrder);

	public abstract double getNetDealtAmt();
	
	public abstract void setNetDealtAmt(double netDealtAmt);	
	
	public abstract void setNetBidOfferMode(int netBidOfferMode);
	
	public abstract int getNetBidOfferMode();

	public abstract boolean isListenerRegistrationForDisplayOrder();
	
	public abstract void setListenerRegistrationForDisplayOrder(boolean isListenerRegistrationForDisplayOrder);
	
	/**
	 * Not prefixed with "is" or "get", so JavaBeans introspection does not see it as a property.
	 */
	public abstract boolean useAdjustedMatchPrice();

	public abstract void setUseAdjustedMatchPrice(boolean isUseAdjustedMatchPrice);
	
	public abstract double getAdjustedMatchPrice();

	public abstract void setAdjustedMatchPrice(double _adjustedMatchPrice);

	public abstract void addVerifiedTradeId(String verifiedTradeId);
	
	public abstract void setVerifiedTradeIds(String verifiedTradeIds);

	public abstract String getVerifiedTradeIds();

	public abstract double getNettedAmount();
	
	public abstract void setNettedAmount(double nettedAmount);

	public abstract void setAcceptedSpreads(AcceptedSpreads acceptedSpreads);
	
	public abstract AcceptedSpreads getAcceptedSpreads();
	
	public abstract String getBatchNumber();

	public abstract void setBatchNumber(String batchNumber);

	/**
	 * Batch total and sequence number are shorts, so values above 32767 cannot be held.
	 */
	public abstract short getTotalInBatch();

	public abstract void setTotalInBatch(short totalInBatch);

	public abstract short getSeqNo();

	public abstract void setSeqNo(short seqNo);


	/**
	 * Matched amounts are keyed by Integer tier.
	 */
	public abstract void setTierMatchedAmount(Map<Integer, Double> tierMatchedInfo);
	
	public abstract Map<Integer, Double> getTierMatchedAmount();
}
