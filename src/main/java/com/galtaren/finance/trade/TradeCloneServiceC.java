/*
 * Copies FX trades, either single-leg or swap, into new trade objects for callers that need a
 * duplicate. getClonedTrade builds the new trade through FXFactory, copies each leg's payment
 * parameters with populateFXPayment, then optionally deep-copies the request, its dealing prices
 * and the external system ids before copying dates and scalar fields. When the session manager
 * reports an open transaction, new entities are taken from getRegisteredObject() instead of being
 * used as created. createCptyTrades rebuilds a trade's CptyTrade list from counterparties A and B
 * through addCptyTrade, adding sales-dealer and prime-broker entries, while
 * refreshCptysOnCptyTrades re-points existing entries after the counterparties change. Dealing
 * prices and their elements are cloned recursively, and a non-null namespace argument replaces the
 * namespace on every clone.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.DealingPriceElement;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXDealingPriceElementC;
import com.galtaren.finance.dealing.fx.FXDealingPriceElementDependentC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.fx.FXLegDealingPriceC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.RequestWorkflowStateMapDependentC;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TradeCloneServiceC {

	/**
	 * Shared by the static methods; only createCptyTrades writes to it, with a warning that is
	 * emitted only while debug logging is enabled.
	 */
	protected static Log log = LogFactory.getLog(TradeCloneServiceC.class);	

    /**
     * This method creates a CptyTrade object against the provided <code>cpty</code>.
     *
     * @param trd                 the trade object.
     * @param cpty                the legal entity to which the CptyTrade object will be added.
     * @param ns                  the namespace to be used for the new CptyTrade object.
     * @param isTaker             flag to determine if the legal entity is a taker in the trade.
     * @param owningCptyRef       the owning counterparty reference of the new CptyTrade object.
     */
    public static CptyTrade addCptyTrade(Trade trd, LegalEntity cpty, TradingParty tp, Namespace ns, boolean isTaker, char owningCptyRef) {
		// Uses the registered counterpart when the factory object reports one, so every field set
		// below lands on the object that is returned and appended to the trade.
		CptyTrade cptyTrade = TradeFactory.newCptyTrade();
		if (cptyTrade.getRegisteredObject() != null) {
			cptyTrade = (CptyTrade) cptyTrade.getRegisteredObject();
		}
		cptyTrade.setNamespace(ns);
		cptyTrade.setActive(true);
		cptyTrade.setLegalEntity(cpty);
        cptyTrade.setTradingParty(tp);
		cptyTrade.setOwningCptyRef(owningCptyRef);
		cptyTrade.setTrade(trd);
		cptyTrade.setTaker(isTaker);

		// Taker and maker sides swap the two user slots. On the taker side (owner 'A') the user is
		// the entry user, or the request's user when there is no entry user, and the trading-party
		// user is the maker user; on the maker side the same two values are assigned the other way
		// round.
		if (isTaker) {
		    // if entry user is null, use the request's user
		    cptyTrade.setUser(trd.getEntryUser() != null ? trd.getEntryUser() : trd.getRequest() == null ? null : trd.getRequest().getUser());
		    cptyTrade.setTradingPartyUser(trd.getMakerUser());
		} else {
		    cptyTrade.setUser(trd.getMakerUser());
		    // if entry user is null, use the request's user
			cptyTrade.setTradingPartyUser(trd.getEntryUser() != null ? trd.getEntryUser() : trd.getRequest() == null ? null : trd.getRequest().getUser());
		}

		// The trade date is read from trd, so the trade must already carry it when this is called.
		cptyTrade.setTradeDate(trd.getTradeDate());

		// The trade's own map, in its registered form, is assigned rather than a clone, so the
		// CptyTrade and the trade refer to whatever object getRegisteredObject() returns.
		if(trd.getWorkflowStateMap() != null)
		  cptyTrade.setWorkflowStateMap((WorkflowStateMap) trd.getWorkflowStateMap().getRegisteredObject());

		// Appends without checking for an existing entry with the same owning reference; callers
		// that rebuild the list must clear it first, as createCptyTrades does. The entry is
		// returned so the caller can adjust it, for example its user.
		trd.getCptyTrades().add(cptyTrade);
		return cptyTrade;
    }

	/**
	 * Creates a new Trade Object and populates all
	 * the properties of the passed in the trade object optionally
	 * to be used in instances where a copy of the object is needed.
	 * 
	 * @param origTrd - the original trade object.
	 * @param createCptyTrades - a flag used to determine whether a new copy will also perform the creation of 
	 * 							Counterparty Trade objects or not.
	 * @param createRequest - a flag used to determine whether a new copy will also perform the creation of 
	 * 							Request objects or not.
	 * @param createQuote - not used.
	 * @return trd - the newly created trade object.
	 */
	public static Trade getClonedTrade(Trade origTrd, boolean createCptyTrades, boolean createRequest, boolean createQuote, boolean createExternalSystemIds) {		
		// Same copy as the six-argument form, with event times left unset on the new trade.
		return getClonedTrade(origTrd, createCptyTrades, createRequest, createQuote, createExternalSystemIds, false);
	}

	/**
	 * Creates a new Trade Object and populates all
	 * the properties of the passed in the trade object optionally
	 * to be used in instances where a copy of the object is needed.
	 * 
	 * @param origTrd - the original trade object.
	 * @param createCptyTrades - a flag used to determine whether a new copy will also perform the creation of 
	 * 							Counterparty Trade objects or not.
	 * @param createRequest - a flag used to determine whether a new copy will also perform the creation of 
	 * 							Request objects or not.
	 * @param createQuote - not used.
	 * @param populateEventTimes - a flag used to determine whether a new copy will also be populated with 
	 * 							event times or not
	 * @return trd - the newly created trade object.
	 */	
	public static Trade getClonedTrade(Trade origTrd, boolean createCptyTrades, boolean createRequest, boolean createQuote, boolean createExternalSystemIds, boolean populateEventTimes) {
		// origTrd must be an FXSingleLeg or an FXSwap; any other type falls into the swap branch
		// and throws ClassCastException at the cast.
		Trade trd;
		if (origTrd instanceof FXSingleLeg) {
		    // Inside a session transaction the registered copy of the new trade is used, so later
		    // setters act on the transaction's object.
		    if(isInTransaction()){
		        trd = (Trade)FXFactory.newFXSingleLeg().getRegisteredObject();
		    } else {
		        trd = FXFactory.newFXSingleLeg();
		    }
			((FXSingleLeg)trd).getFXLeg().setTradeLegClassification(((FXSingleLeg)origTrd).getFXLeg().getTradeLegClassification());

			// Only the leg classification and payment parameters come from the original leg;
			// populateFXPayment gives the new leg its own cloned FXRate.
			populateFXPayment(((FXSingleLeg)origTrd).getFXLeg().getFXPayment(), ((FXSingleLeg)trd).getFXLeg().getFXPayment());
		} else {
		    if(isInTransaction()){
		        trd = (Trade)FXFactory.newFXSwap().getRegisteredObject();
		    } else {
		        trd = FXFactory.newFXSwap();
		    }
			FXSwap origTrdSwap = (FXSwap)origTrd;
			FXSwap trdSwap = (FXSwap)trd;

			// Near and far legs are copied separately, each with its own classification and its
			// own cloned rate.
			trdSwap.getNearLeg().setTradeLegClassification(origTrdSwap.getNearLeg().getTradeLegClassification());
			trdSwap.getFarLeg().setTradeLegClassification(origTrdSwap.getFarLeg().getTradeLegClassification());

			populateFXPayment(origTrdSwap.getNearLeg().getFXPayment(), trdSwap.getNearLeg().getFXPayment());
			populateFXPayment(origTrdSwap.getFarLeg().getFXPayment(), trdSwap.getFarLeg().getFXPayment());
		}
		
		/* Optionally add the event times */
		if(populateEventTimes) {
	    	// Latency timestamps, client metrics and quote snapshots are copied as-is, with no
	    	// derivation, and only when populateEventTimes is set.
	    	trd.setRateEffective(origTrd.getRateEffective());
	    	trd.setRateRecvdByAdpt(origTrd.getRateRecvdByAdpt());
	    	trd.setRateSentByAdpt(origTrd.getRateSentByAdpt());
	    	trd.setRateRecvdByApp(origTrd.getRateRecvdByApp());
	    	trd.setQuoteCreatedByApp(origTrd.getQuoteCreatedByApp());
	    	trd.setRateSentByApp(origTrd.getRateSentByApp());
	    	trd.setRateRecvdByPrxy(origTrd.getRateRecvdByPrxy());
	    	trd.setRateQueriedByUser(origTrd.getRateQueriedByUser());
	    	trd.setRateSentByPrxy(origTrd.getRateSentByPrxy());
	    	trd.setRateRecvdByUser(origTrd.getRateRecvdByUser());
	    	trd.setRateDsplyByUser(origTrd.getRateDsplyByUser());
	    	trd.setRateAcptByUser(origTrd.getRateAcptByUser());
	    	trd.setAcptSentByUser(origTrd.getAcptSentByUser());
	    	trd.setAcptRecvdByApp(origTrd.getAcptRecvdByApp());
	    	trd.setAcptSentByApp(origTrd.getAcptSentByApp());
	    	trd.setAcptRecvdByAdpt(origTrd.getAcptRecvdByAdpt());
	    	trd.setAcptSentByAdpt(origTrd.getAcptSentByAdpt());
	    	trd.setVrfyRecvdFrmPrvdr(origTrd.getVrfyRecvdFrmPrvdr());
	    	trd.setRespSentByAdpt(origTrd.getRespSentByAdpt());
	    	trd.setVrfyRecvdByApp(origTrd.getVrfyRecvdByApp());
	    	trd.setVrfySentByApp(origTrd.getVrfySentByApp());
	    	trd.setCnfrmByUser(origTrd.getCnfrmByUser());
	    	trd.setRjctRecvdFrmPrvdr(origTrd.getRjctRecvdFrmPrvdr());
	    	trd.setRjctRecvdByApp(origTrd.getRjctRecvdByApp());
	    	trd.setRjctSentByApp(origTrd.getRjctSentByApp());
	    	trd.setRateAggrtByApp(origTrd.getRateAggrtByApp());
	    	trd.setOrdRecvdByApp(origTrd.getOrdRecvdByApp());
	    	trd.setOrdMtchdByApp(origTrd.getOrdMtchdByApp());
	    	trd.setNxtRateRecvdByApp(origTrd.getNxtRateRecvdByApp());
	    	trd.setUserLatency(origTrd.getUserLatency());
	    	trd.setNoOfAttemptsByClient(origTrd.getNoOfAttemptsByClient());
	    	trd.setClientCPUUsage(origTrd.getClientCPUUsage());
	    	trd.setClientMemoryUsage(origTrd.getClientMemoryUsage());
	    	trd.setClientPollLatency(origTrd.getClientPollLatency());
	    	trd.setOAOrderReceivedByAdaptor(origTrd.getOAOrderReceivedByAdaptor());
	    	trd.setOAOrderPublishedByAdaptor(origTrd.getOAOrderPublishedByAdaptor());
	    	trd.setOAOrderMatchedByAdaptor(origTrd.getOAOrderMatchedByAdaptor());
	    	trd.setNextQuoteEvent(origTrd.getNextQuoteEvent());
	    	trd.setNextQuoteCompareToMatch(origTrd.getNextQuoteCompareToMatch());
	    	trd.setFreshQuoteUsed(origTrd.isFreshQuoteUsed());
	    	trd.setRFSQuoteStateChangeSnapshot(origTrd.getRFSQuoteStateChangeSnapshot());
	    	trd.setJMSProxyWaitTime(origTrd.getJMSProxyWaitTime());
		}
		
		/* Optionally create a Request object */ 
		if (createRequest) {
		    // Builds a separate Request; the original request is dereferenced without a null
		    // check, so origTrd must carry a request whenever createRequest is true.
		    Request req;
		    if(isInTransaction()){
				req = (Request)DealingFactory.newRequest().getRegisteredObject();
			} else {
		        req = DealingFactory.newRequest();
           	}
			Request origReq = origTrd.getRequest();
			// Together with req.setTrade(trd) below, this links the new request and the new trade
			// to each other, leaving the original request's trade pointer untouched.
			trd.setRequest(req);
			req.setRequestClassification(origReq.getRequestClassification());
			req.setAcceptedQuote(origReq.getAcceptedQuote());
			req.setAcceptedDate(origReq.getAcceptedDate());
			req.setSentDate(origReq.getSentDate());
			req.setOrganization(origReq.getOrganization());
			req.setActive(origReq.isActive());
			req.setCounterparty(origReq.getCounterparty());
			req.setChannel(origReq.getChannel());
			req.setAnonymous(origReq.isAnonymous());
			req.setEffectiveDate(origReq.getEffectiveDate());
			req.setExternalRequestId(origReq.getExternalRequestId());
			req.setOrderId(origReq.getOrderId());
			req.setExternalTradeId(origReq.getExternalTradeId());
			req.setOriginatingCptyId(origReq.getOriginatingCptyId());
			req.setOriginatingUserId(origReq.getOriginatingUserId());
			req.setUser(origReq.getUser());
			req.setTradeClassification(origReq.getTradeClassification());
			req.setTradeChannel(origReq.getTradeChannel());
			req.setTransactionID(origReq.getTransactionID());
			req.setTrade(trd);
			req.setNotes(origReq.getNotes());

			((RequestC)req).copyExpiration((RequestC)origReq);

			req.setTimeInForce(origReq.getTimeInForce());
			req.setNamespace(origReq.getNamespace());
			req.setVirtualServer(origReq.getVirtualServer());
			req.setOriginatingOrderId(origReq.getOriginatingOrderId());
			req.setOriginatingDealId(origReq.getOriginatingDealId());
			req.setExpiryTime(origReq.getExpiryTime());
			req.setMarketSnapshot(origReq.getMarketSnapshot());
            req.setPrimeBrokerTradingParty(origReq.getPrimeBrokerTradingParty());
            req.setPersistentOrder(origReq.isPersistentOrder());
            req.setCreatedBusinessDate(origReq.getCreatedBusinessDate());
            req.setPreferredProviders(origReq.getPreferredProviders());
            req.setSecondarySortPriority(origReq.getSecondarySortPriority());
			req.setCoverOrderIds(origReq.getCoverOrderIds());
			req.setCoveredOrderId(origReq.getCoveredOrderId());
			req.setTakerReferenceId(origReq.getTakerReferenceId());
			req.setHistoricalMatch(origReq.isHistoricalMatch());
			
			// Each request price must be an FXLegDealingPrice. It is cloned with the original
			// request's namespace, so the clones keep that namespace, or each price's own
			// namespace when the request has none.
			if(origReq.getRequestPrices().size() > 0) {
					Iterator iterator = origReq.getRequestPrices().iterator();
					while(iterator.hasNext()) {
						DealingPrice dp = (DealingPrice)iterator.next();
						FXLegDealingPrice newDP = cloneFXLegDealingPrice((FXLegDealingPrice)dp, origReq.getNamespace());
						req.getRequestPrices().add(newDP);
					}
			}
			
			if(origReq.getToOrganizations().size() > 0) {
				Iterator iterator = origReq.getToOrganizations().iterator();
				while(iterator.hasNext()) {
					Organization org = (Organization)iterator.next();
					req.getToOrganizations().add(org);
				}
			}
			
			req.setToOrganizations(origReq.getToOrganizations());
			// Passing origReq makes cloneWorkflowStateMap pick the request-dependent map type when
			// the original request is a RequestC, in which case classification and counterparty
			// are not copied.
			req.setWorkflowStateMap(cloneWorkflowStateMap(origReq.getWorkflowStateMap(), origReq));
			req.setISExtSys(origReq.getISExtSys());
			req.setCorelationId(origReq.getCorelationId());
			
			// These three times are copied only when present, so a null on the original leaves
			// whatever value the new request already has.
			if(origReq.getSubmissionTime() != null) {
				req.setSubmissionTime(origReq.getSubmissionTime());
			}

			if(origReq.getCancellationTime() != null) {
				req.setCancellationTime(origReq.getCancellationTime());
			}

			if(origReq.getExpirationTime() != null) {
				req.setExpirationTime(origReq.getExpirationTime());
			}
			
			req.setPriceType(origReq.getPriceType());
			req.setAdaptorOrganization(origReq.getAdaptorOrganization());
			req.setSEF(origReq.isSEF());
			req.setUPI(origReq.getUPI());
			req.setFSRRequest(origReq.isFSRRequest());
			req.setNetRequest(origReq.isNetRequest());
			req.setPortfolioRefId(origReq.getPortfolioRefId());
			req.setOutrightLimitOrder(origReq.isOutrightLimitOrder());
			req.setContractId(origReq.getContractId());
			req.setRFSBroadcast(origReq.isRFSBroadcast());
			req.setOrderSession(origReq.isOrderSession());
			
		} else { 
			// Without createRequest the new trade points at the original Request object; that
			// request's own trade reference is not changed.
			trd.setRequest(origTrd.getRequest());
		}
		
		/* Optionally create external system ids */ 
		if(createExternalSystemIds){			
			// Each id becomes a new ExternalSystemId, registered inside a transaction, that copies
			// system, id and namespace, and it is stored on the trade under the new object's
			// getName() value.
			Iterator extSysIds = origTrd.getExternalSystemIds().iterator();
			
			while(extSysIds.hasNext()){
				ExternalSystemId extSysId = (ExternalSystemId)extSysIds.next();
				ExternalSystemId extSys;
				if (isInTransaction()) {
					extSys = (ExternalSystemId)TradeFactory.newExternalSystemId().getRegisteredObject();
				} else {
					extSys = TradeFactory.newExternalSystemId();
				}
				extSys.setExternalSystem(extSysId.getExternalSystem());
				extSys.setSystemId(extSysId.getSystemId());
				extSys.setNamespace(extSysId.getNamespace());
				trd.setExternalSystemId(extSys.getName(), extSys);
			}
		} else {
			// Without the flag, the new trade is given the collection object returned by the
			// original's getter rather than new ids.
			trd.setExternalSystemIds(origTrd.getExternalSystemIds());
		}		
		
		// Dates are copied only when set on the original, so a null date leaves the new trade's
		// value unchanged.
		if(origTrd.getTradeDate() != null) 
			trd.setTradeDate(origTrd.getTradeDate()); 
		
		if(origTrd.getEntryDate() != null) 
			trd.setEntryDate(origTrd.getEntryDate());
		
		if(origTrd.getEntryDateTime() != null) 
			trd.setEntryDateTime(origTrd.getEntryDateTime());
		
		if(origTrd.getExecutionDateTime() != null) 
			trd.setExecutionDateTime(origTrd.getExecutionDateTime());
		
		if(origTrd.getConfirmationDateTime() != null)
			trd.setConfirmationDateTime(origTrd.getConfirmationDateTime());
		
		if(origTrd.getActualSettlementDate() != null) 
			trd.setActualSettlementDate(origTrd.getActualSettlementDate());
		
		if(origTrd.getMaturityDate() != null) 
			trd.setMaturityDate(origTrd.getMaturityDate());
		
		if(origTrd.getSettlementDate() != null) 
			trd.setSettlementDate(origTrd.getSettlementDate());
		
		trd.setBusinessCenter(origTrd.getBusinessCenter());
		trd.setChannel(origTrd.getChannel());
		trd.setStatus(origTrd.getStatus());
		trd.setTradeStatus(origTrd.getTradeStatus());
		trd.setBusinessCenter(origTrd.getBusinessCenter());
		trd.setTransactionID(origTrd.getTransactionID());
		trd.setFrontOfficeID(origTrd.getFrontOfficeID());
		trd.setExchange(origTrd.getExchange());
		trd.setSettlementDateRule(origTrd.getSettlementDateRule());
		// The counterparties, users and sales-dealer fields set from here on must be in place
		// before the optional createCptyTrades call below, which reads them to decide which
		// CptyTrade entries to build.
		trd.setCounterpartyA(origTrd.getCounterpartyA());
		trd.setCounterpartyB(origTrd.getCounterpartyB());
		trd.setCounterpartyC(origTrd.getCounterpartyC());
		trd.setCounterpartyD(origTrd.getCounterpartyD());
		trd.setEntryUser(origTrd.getEntryUser());
		trd.setOwnerCounterpartyReference(origTrd.getOwnerCounterpartyReference());
		trd.setMakerCounterparty(origTrd.getMakerCounterparty());
		trd.setMakerUser(origTrd.getMakerUser());
		trd.setNamespace(origTrd.getNamespace());
		trd.setOrganization(origTrd.getOrganization());
		trd.setOriginatingCptyId(origTrd.getOriginatingCptyId());
		trd.setOriginatingUserId(origTrd.getOriginatingUserId());
		trd.setCoveredTradeTxId(origTrd.getCoveredTradeTxId());
		trd.setCoverTradeTxIds(origTrd.getCoverTradeTxIds());
		trd.setTakerCounterparty(origTrd.getTakerCounterparty());
		trd.setTradeClassification(origTrd.getTradeClassification());
		trd.setTrader(origTrd.getTrader());
		// origTrd is not a RequestC, so the clone is a full workflow state map carrying the
		// original classification and counterparty.
		trd.setWorkflowStateMap(cloneWorkflowStateMap(origTrd.getWorkflowStateMap(), origTrd));
		trd.setMakerOrderId(origTrd.getMakerOrderId());
		trd.setMakerRequest(origTrd.getMakerRequest());
		trd.setMakerReferenceId(origTrd.getMakerReferenceId());
		trd.setTakerReferenceId(origTrd.getTakerReferenceId());
		trd.setStream(origTrd.getStream());
		trd.setVirtualServer(origTrd.getVirtualServer());
		trd.setCptyReqIdExtSys(origTrd.getCptyReqIdExtSys());
		trd.setCptyTradeIdExtSys(origTrd.getCptyTradeIdExtSys());
		trd.setISExtSys(origTrd.getISExtSys());
		trd.setCoveredTradeExtSys(origTrd.getCoveredTradeExtSys());
		trd.setDirectFXTraderExtSys(origTrd.getDirectFXTraderExtSys());
		trd.setFIX43ExtSys(origTrd.getFIX43ExtSys());
		trd.setRequestIdExtSys(origTrd.getRequestIdExtSys());
		trd.setTraderESPExtSys(origTrd.getTraderESPExtSys());
		trd.setProviderExtSys(origTrd.getProviderExtSys());
		trd.setCSDKExtSys(origTrd.getCSDKExtSys());
		trd.setOriginatingOrderId(origTrd.getOriginatingOrderId());
		trd.setMaskedLP(origTrd.getMaskedLP());
		trd.setExecutionFlags(origTrd.getExecutionFlags());
		trd.setMakerSalesDealerUser(origTrd.getMakerSalesDealerUser());
		trd.setMakerSalesDealerCounterparty(origTrd.getMakerSalesDealerCounterparty());
		trd.setSalesDealerUser(origTrd.getSalesDealerUser());
		trd.setSalesDealerCounterparty(origTrd.getSalesDealerCounterparty());
		trd.setCoveredTradeCounterparty(origTrd.getCoveredTradeCounterparty());
		trd.setCoveredTradeUser(origTrd.getCoveredTradeUser());
		trd.setBusinessExecutionDate(origTrd.getBusinessExecutionDate());
		trd.setSymbol(origTrd.getSymbol());
		trd.setOrderId(origTrd.getOrderId());
		trd.setMakerOrderUserChannel(origTrd.getMakerOrderUserChannel());
		trd.setMakerOrderDealtCurrency(origTrd.getMakerOrderDealtCurrency());
		trd.setCounterpartyALEI(origTrd.getCounterpartyALEI());
		trd.setCounterpartyBLEI(origTrd.getCounterpartyBLEI());
		trd.setUPI(origTrd.getUPI());
		trd.setCoverTrdMkrIds(origTrd.getCoverTrdMkrIds());

		/* Optionally create a Counterparty Trade object */
		if (createCptyTrades) createCptyTrades(trd);
		
		// Regulatory and clearing fields are copied after the CptyTrade step; createCptyTrades
		// does not read them.
		trd.setSEF(origTrd.isSEF());
		trd.setSEFOrg(origTrd.getSEFOrg());
		trd.setClearingHouse(origTrd.getClearingHouse());
		trd.setSDR(origTrd.getSDR());
		trd.setUSI(origTrd.getUSI());
		trd.setSDRAckId(origTrd.getSDRAckId());
		trd.setClearingHouseAckId(origTrd.getClearingHouseAckId());
		trd.setSDRTradeStatus(origTrd.getSDRTradeStatus());
		trd.setClearingHouseTradeStatus(origTrd.getClearingHouseTradeStatus());
		trd.setClearingTime(origTrd.getClearingTime());
		trd.setReportingParty(origTrd.getReportingParty());
		trd.setUSILinkId(origTrd.getUSILinkId());
		trd.setPortfolioRefId(origTrd.getPortfolioRefId());
		trd.setContractId(origTrd.getContractId());
		trd.setBlockTrade(origTrd.isBlockTrade());
		trd.setLargeSizeTrade(origTrd.isLargeSizeTrade());
		
		return trd;
	}
	
	/**
	 * Returns null for a null map. For a RequestC entity it builds a
	 * RequestWorkflowStateMapDependentC without classification or counterparty; for any other
	 * entity it builds a standalone map, registered when a transaction is open, and copies both.
	 * Status, actors and states are copied in every case.
	 */
	public static WorkflowStateMap cloneWorkflowStateMap(WorkflowStateMap origWsm, Entity entity) {
		WorkflowStateMap clonedWsm = null;
		if (origWsm == null) return null;
		if (entity instanceof RequestC) {
			clonedWsm = new RequestWorkflowStateMapDependentC();
		} else {
		    if(isInTransaction()){
		        clonedWsm = (WorkflowStateMap)WorkflowFactory.newWorkflowStateMap().getRegisteredObject();
			} else{
			    clonedWsm = WorkflowFactory.newWorkflowStateMap();
		    }
			clonedWsm.setClassification(origWsm.getClassification());
			clonedWsm.setCounterparty(origWsm.getCounterparty());
		}
		clonedWsm.setNamespace(origWsm.getNamespace());
		clonedWsm.setStatus(origWsm.getStatus());
		clonedWsm.setActive(origWsm.isActive());
		clonedWsm.setFirstActor(origWsm.getFirstActor());
		clonedWsm.setLastActor(origWsm.getLastActor());
		clonedWsm.setState(origWsm.getState());
		clonedWsm.setLastState(origWsm.getLastState());
		clonedWsm.setInternalWorkflowCodeArgument(origWsm.getInternalWorkflowCodeArgument());
		return clonedWsm; 
	}
	
	/**
	 * Requires that the 'A' and 'B' entries exist and that counterparties A and B are legal
	 * entities, since both are used without checks. A gets legal entity A and the trading party
	 * for B inside A's organization, B the mirror of that; 'C' and 'S' then copy from A, 'D' and
	 * 'M' from B, and each of these four is skipped when absent.
	 */
	public static void refreshCptysOnCptyTrades(Trade trd) {
		CptyTrade cptyTradeA = trd.getCptyTrade('A');
		CptyTrade cptyTradeB = trd.getCptyTrade('B');
		CptyTrade cptyTradeC = trd.getCptyTrade('C');
		CptyTrade cptyTradeD = trd.getCptyTrade('D');
		CptyTrade cptyTradeS = trd.getCptyTrade('S');
		CptyTrade cptyTradeM = trd.getCptyTrade('M');
		cptyTradeA.setLegalEntity((LegalEntity)trd.getCounterpartyA());
		cptyTradeA.setTradingParty(CounterpartyUtilC.getTradingParty(trd.getCounterpartyB(), trd.getCounterpartyA().getOrganization()));

		cptyTradeB.setLegalEntity((LegalEntity)trd.getCounterpartyB());
		cptyTradeB.setTradingParty(CounterpartyUtilC.getTradingParty(trd.getCounterpartyA(), trd.getCounterpartyB().getOrganization()));
		
		if (cptyTradeC != null){
			cptyTradeC.setLegalEntity(cptyTradeA.getLegalEntity());
			cptyTradeC.setTradingParty(cptyTradeA.getTradingParty());
		}
		
		if (cptyTradeD != null){
			cptyTradeD.setLegalEntity(cptyTradeB.getLegalEntity());
			cptyTradeD.setTradingParty(cptyTradeB.getTradingParty());
		}
		
		if (cptyTradeS != null){
			cptyTradeS.setLegalEntity(cptyTradeA.getLegalEntity());
			cptyTradeS.setTradingParty(cptyTradeA.getTradingParty());
		}
		
		if (cptyTradeM != null){
			cptyTradeM.setLegalEntity(cptyTradeB.getLegalEntity());
			cptyTradeM.setTradingParty(cptyTradeB.getTradingParty());
		}		
	}

	/**
	 * Builds the full set, including prime-broker entries.
	 */
	public static void createCptyTrades(Trade trd) {
		 createCptyTrades(trd, true);
	}
	
	/**
	 * Creates up to three entries per side, so at most six. Example: with both sales dealers set
	 * and prime brokers on both trading parties, the entries are A, S and C for the taker and B, M
	 * and D for the maker.
	 */
	public static void createCptyTrades(Trade trd, boolean createForPrimeBrokers) {
		// get all cptys that need a trade object
		
		Map<String, Counterparty> cptys = new HashMap<String, Counterparty>(2);
		cptys.put("A", trd.getCounterpartyA());
		cptys.put("B", trd.getCounterpartyB());
		LegalEntity legalEntity, otherCptyLe;
		// Existing entries are dropped first because addCptyTrade only appends.
		trd.getCptyTrades().clear();
		
		// Each owner is handled on its own, so the iteration order of the map does not change
		// which entries are created.
		for (String owner : cptys.keySet()) {
		    Counterparty cpty = cptys.get(owner);
		    
			// Counterparty A is always treated as the taker and B as the maker.
			boolean isTaker = owner.charAt(0) == 'A';
			legalEntity = CounterpartyUtilC.getLegalEntity(cpty);
			otherCptyLe =  (isTaker ? (CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB())) : (CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA())));
			// The trading party is the other side's legal entity as seen from this side's
			// organization; for owner 'A' that is getTradingParty(legal entity of B, organization
			// of A).
			TradingParty tp = CounterpartyUtilC.getTradingParty(otherCptyLe, legalEntity.getOrganization());
		    
			// A missing trading party is only logged, and only under debug; the entry is still
			// created with a null trading party, and the prime-broker step is skipped.
			if (log.isDebugEnabled() && tp == null) {
		    	log.warn("TradeCloneServiceC::createCptyTrades, tp is null for TID  :"+trd.getTransactionID()+"  otherCptyLe : "+otherCptyLe.getShortName()+"le org name : "+legalEntity.getOrganization().getShortName());
		    }
			// The main entry lives in the namespace of the side's own organization, with owning
			// reference 'A' or 'B'.
			addCptyTrade(trd, legalEntity, tp, legalEntity.getOrganization().getNamespace(), isTaker, isTaker?'A':'B');
		    
			
		    // The taker reads the sales-dealer fields and the maker reads the maker sales-dealer
		    // fields; both the counterparty and the user must be set for an 'S' or 'M' entry.
		    Counterparty salesDealerCpty = isTaker?trd.getSalesDealerCounterparty():trd.getMakerSalesDealerCounterparty();
		    User salesDealerUser = isTaker?trd.getSalesDealerUser():trd.getMakerSalesDealerUser();
		    if (salesDealerCpty != null && salesDealerUser != null) {
		        CptyTrade ct = addCptyTrade(trd, legalEntity, tp, salesDealerCpty.getNamespace(), isTaker, isTaker?'S':'M');
		        
		        // addCptyTrade assigned the side's usual user, so the sales dealer replaces it on
		        // this entry only.
		        ct.setUser(salesDealerUser);
		    }
		    
		    // Prime-broker entries 'C' and 'D' need both a resolved trading party and the flag,
		    // and they use the prime broker organization's namespace.
		    if (tp != null && createForPrimeBrokers) {
		        Organization pbOrg = tp.getPrimeBrokerOrganization();
		        
		        if (pbOrg != null ) {
		            addCptyTrade(trd, legalEntity, tp, pbOrg.getNamespace(), isTaker,  isTaker?'C':'D');
		        }
		        
		    }
		}
	}	
	
	/**
	 * The rate is cloned first, so the rate setters below write to the new leg's own FXRate and
	 * never to the original's; origParams must have a non-null rate.
	 */
	private static void populateFXPayment(FXPaymentParameters origParams, FXPaymentParameters params) {
    	
    	params.setFXRate((FXRate) origParams.getFXRate().clone());
    	params.getFXRate().setFXRateBasis(origParams.getFXRate().getFXRateBasis());
    	params.setFXSettlementDateRule(origParams.getFXSettlementDateRule());
    	params.getFXRate().setBaseCurrency(origParams.getFXRate().getBaseCurrency());
        params.setDealtCurrency1(origParams.isDealtCurrency1());
        params.getFXRate().setVariableCurrency(origParams.getFXRate().getVariableCurrency());
        params.setValueDate(origParams.getValueDate());
        params.setCurrency1(origParams.getCurrency1());
        params.setCurrency2(origParams.getCurrency2());
        params.setBuyingCurrency1(origParams.isBuyingCurrency1());
        params.setTenor(origParams.getTenor());
        params.setFixingTenor(origParams.getFixingTenor());
        params.setFixingDate(origParams.getFixingDate());
        params.getFXRate().setFXRateConvention(origParams.getFXRate().getFXRateConvention());
        params.getFXRate().setRate(origParams.getFXRate().getRate());
        params.getFXRate().setSpotRate(origParams.getFXRate().getSpotRate());
        params.setCurrency1Amount(origParams.getCurrency1Amount());
        params.setCurrency2Amount(origParams.getCurrency2Amount());
	}
	
    /**
     * Builds an unregistered FXLegDealingPriceC. A null newNamespace keeps each object's own
     * namespace, otherwise every cloned price and element gets newNamespace. The accepted dealing
     * price is assigned from the original, not cloned.
     */
    public static FXLegDealingPrice cloneFXLegDealingPrice(FXLegDealingPrice dp, Namespace newNamespace) {
        FXLegDealingPrice clonedDp = new FXLegDealingPriceC();
        
        // Name, tenor, value date, fixing tenor and fixing date are copied only when present, so
        // nulls leave the new object's defaults.
        if(dp.getName() != null)
        	clonedDp.setName(dp.getName());
        
        clonedDp.setBidOfferMode(dp.getBidOfferMode());
        clonedDp.setAcceptedDealingPrice(dp.getAcceptedDealingPrice());
        clonedDp.setBuySellMode(dp.getBuySellMode());
        clonedDp.setDealtCurrency(dp.getDealtCurrency());
        clonedDp.setSettledCurrency(dp.getSettledCurrency());
        clonedDp.setDealtCurrencyProperty(dp.getDealtCurrencyProperty());
        clonedDp.setDealtAmount(dp.getDealtAmount());
        
        if(dp.getTenor() != null)
        	clonedDp.setTenor(dp.getTenor());
        
        if(dp.getValueDate() != null)
        	clonedDp.setValueDate(dp.getValueDate());
        
        if(dp.getFixingTenor() != null)
        	clonedDp.setFixingTenor(dp.getFixingTenor());
        
        if(dp.getFixingDate() != null)
        	clonedDp.setFixingDate(dp.getFixingDate());
        
        if(newNamespace == null) {
            clonedDp.setNamespace(dp.getNamespace());
        } else {
            clonedDp.setNamespace(newNamespace);
        }
        
        // The single price element and every member of the element collection are each cloned
        // through the method matching their concrete type; dependent elements lose their base and
        // child elements in the process.
        if(dp.getPriceElement() != null) {
            if(dp.getPriceElement() instanceof FXDealingPriceElementDependentC) {
                clonedDp.setPriceElement(cloneFXDealingPriceElementDependentC((FXDealingPriceElementDependentC)dp.getPriceElement(), newNamespace));
            } else {
                clonedDp.setPriceElement(cloneFXDealingPriceElement((FXDealingPriceElement)dp.getPriceElement(), newNamespace));
            }
        }
        
        if(dp.getPriceElements().size() > 0) {
            Iterator iterator = dp.getPriceElements().iterator();
            
            while(iterator.hasNext()) {
                DealingPriceElement dpe = (DealingPriceElement)iterator.next();
                
                if(dpe instanceof FXDealingPriceElementDependentC) {
                    clonedDp.getPriceElements().add(cloneFXDealingPriceElementDependentC((FXDealingPriceElementDependentC)dpe, newNamespace));
                    
                }else {
                    clonedDp.getPriceElements().add(cloneFXDealingPriceElement((FXDealingPriceElement)dpe, newNamespace));
                }
            }
        }  
        
        clonedDp.setTier(dp.getTier());
        clonedDp.setTriggerPriceType(dp.getTriggerPriceType());
        clonedDp.setAcceptedPriceBidOfferMode(dp.getAcceptedPriceBidOfferMode());
        
        return clonedDp;
    }
	
	/**
	 * Clones recursively: the base element and each child element are dispatched by concrete type
	 * again, so the copy follows the whole element tree. Elements that are not dependent must be
	 * FXDealingPriceElement, or the cast throws.
	 */
	public static FXDealingPriceElement cloneFXDealingPriceElement(FXDealingPriceElement dpe, Namespace newNamespace) {
		FXDealingPriceElement clonedDpe = new FXDealingPriceElementC();
		
		clonedDpe.setName(dpe.getName());
		
		if(newNamespace == null) {
			clonedDpe.setNamespace(dpe.getNamespace());
		} else {
			clonedDpe.setNamespace(newNamespace);
		}
		
		if(dpe.getOrganization() != null)
			clonedDpe.setOrganization(dpe.getOrganization());
		
		clonedDpe.setBidNotionalAmount(dpe.getBidNotionalAmount());
        clonedDpe.setOfferNotionalAmount(dpe.getOfferNotionalAmount());
        
		if(dpe.getBasePriceElement() != null) {
			if(dpe.getBasePriceElement() instanceof FXDealingPriceElementDependentC) {
				clonedDpe.setBasePriceElement(cloneFXDealingPriceElementDependentC((FXDealingPriceElementDependentC)dpe.getBasePriceElement(), newNamespace));
			} else {
				clonedDpe.setBasePriceElement(cloneFXDealingPriceElement((FXDealingPriceElement)dpe.getBasePriceElement(), newNamespace));
			}
		}
		
		if(dpe.getPriceElements() != null && dpe.getPriceElements().size() > 0) {
				for(Object childDpe : dpe.getPriceElements()) {
					if(childDpe instanceof FXDealingPriceElementDependentC) {
						clonedDpe.getPriceElements().add(cloneFXDealingPriceElementDependentC((FXDealingPriceElementDependentC)childDpe, newNamespace));
					} else {
						clonedDpe.getPriceElements().add(cloneFXDealingPriceElement((FXDealingPriceElement)childDpe, newNamespace));
					}
				}
		}
		// The price is cloned, not shared, so changing the copy's price leaves the original
		// untouched.
		if(dpe.getFXPrice() != null)
			clonedDpe.setPrice((FXPrice)dpe.getFXPrice().clone());
		return clonedDpe;
	}
	
	/**
	 * Copies only name, namespace, notional amounts, organization and a cloned price; base and
	 * child elements are not read, so the recursion stops here.
	 */
	public static FXDealingPriceElement cloneFXDealingPriceElementDependentC(FXDealingPriceElementDependentC dpe, Namespace newNamespace) {
		FXDealingPriceElementDependentC clonedDpe = new FXDealingPriceElementDependentC();
		
		clonedDpe.setName(dpe.getName());
		
		if(newNamespace == null) {
			clonedDpe.setNamespace(dpe.getNamespace());
		} else {
			clonedDpe.setNamespace(newNamespace);
		}
		
		clonedDpe.setBidNotionalAmount(dpe.getBidNotionalAmount());
        clonedDpe.setOfferNotionalAmount(dpe.getOfferNotionalAmount());
        
		if(dpe.getOrganization() != null)
			clonedDpe.setOrganization(dpe.getOrganization());
		
		if(dpe.getFXPrice() != null)
			clonedDpe.setPrice((FXPrice)dpe.getFXPrice().clone());
		
		return clonedDpe;
	}	

	/**
	 * True whenever the session manager has a current transaction; the creation sites use it to
	 * decide whether to take the registered copy of each new entity.
	 */
	private static boolean isInTransaction(){
		boolean result = false;
		
		if(IdcSessionManager.getInstance().getTransaction() != null){
			result = true;
		}
		
		return result;
	}

}
