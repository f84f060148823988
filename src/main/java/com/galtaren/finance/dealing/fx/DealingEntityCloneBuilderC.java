/*
 * Builds field-by-field copies of dealing entities (requests, quotes, FX leg dealing prices and
 * their price elements) and of FX single-leg and swap trades. Nested objects are rebuilt through
 * the other methods here: a request or quote clones each of its dealing prices through
 * cloneDealingPrice, which clones its price elements through cloneDealingPriceElement or
 * cloneDealingPriceElementDependentC, and these clone their prices through cloneFXPrice and
 * cloneFXRate. Trades clone their legs through cloneFXLeg and copyFXPayment. Where a namespace
 * argument is accepted, a null one means each copy keeps its source's namespace. The public
 * methods wrap any failure in an IdcException after logging it.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.exception.IdcException;
import com.galtaren.facade.EventTimeFacade;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.DealingPriceElement;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.facade.RequestStateFacade;
import com.galtaren.finance.fx.FXCoverRate;
import com.galtaren.finance.fx.FXCoverRateC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.scheduler.Expiration;
import com.galtaren.scheduler.ExpirationC;
import com.galtaren.user.Organization;

public class DealingEntityCloneBuilderC {

    /**
     * Created eagerly when the class loads; the class keeps no other mutable state, so each clone
     * call works only on its arguments.
     */
    private static DealingEntityCloneBuilderC instance = new DealingEntityCloneBuilderC();
    private static Log log = LogFactory.getLog(DealingEntityCloneBuilderC.class);

    /**
     * Returns instance.
     * @return the singleton instance.
     */
    public static DealingEntityCloneBuilderC getInstance() {
        return instance;
    }

    /**
     * Private so that getInstance is the only way to reach the builder.
     */
    private DealingEntityCloneBuilderC() {

    }

    /**
     * Clones supplied {@link Request} object with given Namespace.<br>
     * @param request  The {@link Request} object (Mandatory).
     * @param newNamespace The {@link Namespace} object (optional; the request's namespace is used when null).
     * @return Request object
     * @throws IdcException exception on cloning request.
     */
    public Request cloneRequest(Request request, Namespace newNamespace)
            throws IdcException {
        // Any runtime failure below, including a ClassCastException from an unexpected price type,
        // lands in the catch block and leaves the partially built clone unused.
        try {
            Request clonedRequest = new RequestC();
            // The state facade is put into its initial state before any field is copied, so the
            // clone does not carry over the source's request state.
            RequestStateFacade requestStateFacade = (RequestStateFacade) clonedRequest
                    .getFacade("RequestStateFacade");
            // The source's own state is never read, so a clone of a request in any state starts
            // fresh.
            requestStateFacade.setInitial();
            
            // Each optional field is set only when the source has a value, leaving the new
            // RequestC's default in place otherwise; the getter's result is passed straight to the
            // setter.
            if (request.getSentDate() != null) {
                clonedRequest.setSentDate(request.getSentDate());
            }
            if (request.getAcceptedDate() != null) {
            	clonedRequest.setAcceptedDate(request.getAcceptedDate());
            }
            if (request.getEffectiveDate() != null) {
            	clonedRequest.setEffectiveDate(request.getEffectiveDate());
            }
            if (request.getMarketSnapshot() != null) {
                clonedRequest.setMarketSnapshot(request.getMarketSnapshot());
            }
            if (request.getUser() != null) {
                clonedRequest.setUser(request.getUser());
            }
            if (request.getChannel() != null) {
                clonedRequest.setChannel(request.getChannel());
            }
            if (request.getTradeChannel() != null) {
                clonedRequest.setTradeChannel(request.getTradeChannel());
            }
            if (request.getCounterparty() != null) {
                clonedRequest.setCounterparty(request.getCounterparty());
            }
            // The expiration is rebuilt through cloneExpiration rather than passed over, so the
            // clone gets its own ExpirationC.
            if (request.getExpiration() != null) {
                clonedRequest.setExpiration(cloneExpiration(request.getExpiration()));
            }
            // A null newNamespace keeps the source namespace; the same newNamespace is also handed
            // down to every cloned dealing price below.
            if (newNamespace == null) {
            	clonedRequest.setNamespace(request.getNamespace());
            } else {
            	clonedRequest.setNamespace(newNamespace);
            }
            if (request.getNotes() != null) {
                clonedRequest.setNotes(request.getNotes());
            }
           
            if (request.getOrderId() != null) {
            	clonedRequest.setOrderId(request.getOrderId());
            }

            if (request.getOrganization() != null) {
            	clonedRequest.setOrganization(request.getOrganization());
            }

            if (request.getRequestClassification() != null) {
            	clonedRequest.setRequestClassification(request.getRequestClassification());
            }

            if (request.getExternalRequestId() != null) {
            	clonedRequest.setExternalRequestId(request.getExternalRequestId());
            }

            if (request.getTradeClassification() != null) {
            	clonedRequest.setTradeClassification(request.getTradeClassification());
            }

            if (request.getOriginatingCptyId() != null) {
            	clonedRequest.setOriginatingCptyId(request.getOriginatingCptyId());
            }

            if (request.getOriginatingUserId() != null) {
            	clonedRequest.setOriginatingUserId(request.getOriginatingUserId());
            }
            
            if (request.getExternalTradeId() != null) {
            	clonedRequest.setExternalTradeId(request.getExternalTradeId());
            }

            // Each request price must be an FXLegDealingPrice; the cast fails for any other type
            // and the whole clone is aborted as an IdcException.
            if (request.getRequestPrices().size() > 0) {
                for (Object object : request.getRequestPrices()) {
                    FXLegDealingPrice dp = (FXLegDealingPrice) object;
                    // Passing null as the target makes cloneDealingPrice create a fresh
                    // FXLegDealingPrice, so each request price gets its own copy appended to the
                    // clone's list.
                    clonedRequest.getRequestPrices().add(cloneDealingPrice(dp,
                            null, newNamespace));
                }
            }
            
            // The target organizations are appended one by one; the Organization objects
            // themselves are not cloned.
            if (request.getToOrganizations().size() > 0) {
                for (Object object : request.getToOrganizations()) {
                    Organization org = (Organization) object;
                    clonedRequest.getToOrganizations().add(org);
                }                                   
            }
            
            // These scalar and flag values are copied unconditionally, nulls included.
            clonedRequest.setTransactionID(request.getTransactionID());
            clonedRequest.setTimeInForce(request.getTimeInForce());
            clonedRequest.setAnonymous(request.isAnonymous());
            // The sent count is carried over as-is here, unlike cloneQuote, which resets it to
            // zero.
            clonedRequest.setSentCount(request.getSentCount());
            clonedRequest.setInCompetition(request.isInCompetition());
            clonedRequest.setPriceType(request.getPriceType());
            clonedRequest.setExecutionFlags(request.getExecutionFlags());
            
            clonedRequest.setPriceTakingIntended(request.isPriceTakingIntended());
            
            clonedRequest.setISExtSys(request.getISExtSys());
            
            //External system management
            for (Object object : request.getExternalSystemIds()) {
                ExternalSystemId extSysId = (ExternalSystemId) object;
                ExternalSystemId clonedExtSysId = clonedRequest.newExternalSystemId();
                clonedExtSysId.setExternalSystem(extSysId.getExternalSystem());
                clonedExtSysId.setSystemId(extSysId.getSystemId());               
                clonedRequest.addExternalSystemId(clonedExtSysId);
            }
            
            return clonedRequest;
        } catch (Exception e) {
            // The original exception is logged here with the source request; the thrown
            // IdcException carries only a message.
            log.error("DealingEntityCloneBuilderC.cloneRequest.ERROR : "
                    + "Error while cloning request. request=" + request, e);
            throw new IdcException("Exception in cloning request.");
        }
    }

    /**
     * Clones supplied {@link FXLegDealingPrice} object with given Namespace.<br>
     * @param sourceDp The {@link DealingPrice} object (Mandatory).
     * @param clonedDp The {@link DealingPrice} object to fill (optional; a new one is created when null).
     * @param newNamespace The {@link Namespace} object (optional; the source namespace is used when null).
     * @return FXLegDealingPrice object
     * @throws IdcException exception on cloning dealing price.
     */
    public FXLegDealingPrice cloneDealingPrice(DealingPrice sourceDp,
            DealingPrice clonedDp, Namespace newNamespace) throws IdcException {
        // When clonedDp is supplied its fields are overwritten and its price element list is
        // appended to, so callers can fill an existing object.
        try {
            // Both casts require FXLegDealingPrice instances; a null sourceDp fails at the first
            // getter and becomes an IdcException.
            FXLegDealingPrice clonedFXDp = (FXLegDealingPrice) clonedDp;
            FXLegDealingPrice dp = (FXLegDealingPrice) sourceDp;

            if (clonedFXDp == null) {
                clonedFXDp = FXDealingFactory.newFXLegDealingPrice();
            }

            if (dp.getName() != null) {
                clonedFXDp.setName(dp.getName());
            }
            // The modes, currencies, amount and status are copied even when null; the request,
            // quote and request price are the source's own references, not clones.
            clonedFXDp.setGroupIndex(dp.getGroupIndex());
            clonedFXDp.setBidOfferMode(dp.getBidOfferMode());
            clonedFXDp.setBuySellMode(dp.getBuySellMode());
            clonedFXDp.setDealtCurrency(dp.getDealtCurrency());
            clonedFXDp.setSettledCurrency(dp.getSettledCurrency());
            clonedFXDp.setDealtCurrencyProperty(dp.getDealtCurrencyProperty());
            clonedFXDp.setRequest(dp.getRequest());
            clonedFXDp.setQuote(dp.getQuote());
            clonedFXDp.setRequestPrice(dp.getRequestPrice());
            clonedFXDp.setDealtAmount(dp.getDealtAmount());
            clonedFXDp.setStatus(dp.getStatus());

            if (dp.getTenor() != null) {
                clonedFXDp.setTenor(dp.getTenor());
            }
            if (dp.getValueDate() != null) {
                clonedFXDp.setValueDate(dp.getValueDate());
            }
            // Namespace rule matches the other clone methods: null means keep the source's.
            if (newNamespace == null) {
                clonedFXDp.setNamespace(dp.getNamespace());
            } else {
                clonedFXDp.setNamespace(newNamespace);
            }	           	

            if (dp.getMarketRange() != null) {
                clonedFXDp.setMarketRange(dp.getMarketRange());
            }

            if (dp.getMaxShowAmount() != null) {
                clonedFXDp.setMaxShowAmount(dp.getMaxShowAmount());
            }

            if (dp.getMinDealtAmount() != null) {
                clonedFXDp.setMinDealtAmount(dp.getMinDealtAmount());
            }

            // The fill dealing price is cloned recursively into a freshly made FXLegDealingPrice,
            // using the same namespace rule.
            if (dp.getFillDealingPrice() != null) {
                clonedFXDp.setFillDealingPrice(cloneDealingPrice(
                        dp.getFillDealingPrice(),
                        FXDealingFactory.newFXLegDealingPrice(), newNamespace));
            }

            // A dependent element is cloned into whatever price element the target already holds,
            // so an existing target object is reused; when that is null,
            // cloneDealingPriceElementDependentC creates a new one. Any other element type goes
            // through cloneDealingPriceElement, which always makes a new element.
            if (dp.getPriceElement() != null) {
                if (dp.getPriceElement() instanceof FXDealingPriceElementDependentC) {
                    clonedFXDp.setPriceElement(cloneDealingPriceElementDependentC(dp.getPriceElement(),
                            clonedFXDp.getPriceElement(), newNamespace));
                } else {
                    clonedFXDp.setPriceElement(cloneDealingPriceElement(dp.getPriceElement(),
                            newNamespace));
                }
            }

            // Each element in the list is routed by its runtime type; non-dependent entries must
            // be FXDealingPriceElement or the cast aborts the clone.
            if (dp.getPriceElements().size() > 0) {
                for (Object dpe : dp.getPriceElements()) {
                    if (dpe instanceof FXDealingPriceElementDependentC) {
                        // A null target here means every dependent list entry gets its own new
                        // element.
                        clonedFXDp.getPriceElements().add(cloneDealingPriceElementDependentC((FXDealingPriceElementDependentC)dpe, null, newNamespace));
                    } else {
                        clonedFXDp.getPriceElements().add(cloneDealingPriceElement((FXDealingPriceElement)dpe, newNamespace));
                    }
                }
            }

            // Tier, trigger price type and accepted bid/offer mode are copied last and
            // unconditionally.
            clonedFXDp.setTier(dp.getTier());

            clonedFXDp.setTriggerPriceType(dp.getTriggerPriceType());

            clonedFXDp.setAcceptedPriceBidOfferMode(dp.getAcceptedPriceBidOfferMode());

            return clonedFXDp;
        } catch (Exception e) {
            // The log tag names cloneFXLegDealingPrice although the method is cloneDealingPrice;
            // the original exception is logged and only a message is thrown.
            log
                    .error("DealingEntityCloneBuilderC.cloneFXLegDealingPrice.ERROR : "
                            + "Error while cloning dealing price. dp="
                            + sourceDp, e);
            throw new IdcException("Exception in cloning dealing price.");
        }
    }

    /**
     * Clones supplied {@link FXDealingPriceElement} object with given
     * Namespace.<br>
     * @param sourceDpe The {@link FXDealingPriceElement} object (Mandatory).
     * @param newNamespace The {@link Namespace} object (optional; the source namespace is used when null).
     * @return FXDealingPriceElement object
     * @throws IdcException exception on cloning dealing price element.
     */
    public DealingPriceElement cloneDealingPriceElement(
            DealingPriceElement sourceDpe, Namespace newNamespace)
            throws IdcException {
        try {
            // The cast requires an FXDealingPriceElement; a dependent element passed here fails
            // the cast, so callers route those to cloneDealingPriceElementDependentC.
            FXDealingPriceElement dpe = (FXDealingPriceElement) sourceDpe;

            // A new element is always created here; unlike cloneDealingPrice there is no target
            // parameter.
            FXDealingPriceElement clonedDpe = FXDealingFactory.newFXDealingPriceElement();

            // The name is copied even when null; organization is copied only when present.
            clonedDpe.setName(dpe.getName());
            if (newNamespace == null) {
                clonedDpe.setNamespace(dpe.getNamespace());
            } else {
                clonedDpe.setNamespace(newNamespace);
            }
            if (dpe.getOrganization() != null) {
                clonedDpe.setOrganization(dpe.getOrganization());
            }

            clonedDpe.setBidNotionalAmount(dpe.getBidNotionalAmount());
            clonedDpe.setOfferNotionalAmount(dpe.getOfferNotionalAmount());

            // The base element is cloned recursively, choosing the dependent or plain clone by
            // runtime type, so a chain of base elements is copied to its full depth.
            if (dpe.getBasePriceElement() != null) {

                if (dpe.getBasePriceElement() instanceof FXDealingPriceElementDependentC) {
                    clonedDpe
                            .setBasePriceElement(cloneDealingPriceElementDependentC(
                                    dpe.getBasePriceElement(), null,
                                    newNamespace));
                } else {
                    clonedDpe
                            .setBasePriceElement(cloneDealingPriceElement(dpe
                                    .getBasePriceElement(), newNamespace));
                }
            }

            // Child elements are walked only when the list exists and is non-empty; each child is
            // cloned recursively by the same type rule and appended to the new element's list.
            if (dpe.getPriceElements() != null
                    && dpe.getPriceElements().size() > 0) {
                for (Object childDpe : dpe.getPriceElements()) {
                    if (childDpe instanceof FXDealingPriceElementDependentC) {
                        clonedDpe.getPriceElements().add(
                                cloneDealingPriceElementDependentC(
                                        (FXDealingPriceElementDependentC) childDpe, null, newNamespace));
                    } else {
                        clonedDpe.getPriceElements().add(
                                cloneDealingPriceElement(
                                        (FXDealingPriceElement) childDpe, newNamespace));
                    }
                }
            }

            // The price is rebuilt through cloneFXPrice so bid and offer rates are new FXRate
            // objects, not the source's.
            if (dpe.getFXPrice() != null) {
                clonedDpe.setPrice(cloneFXPrice(dpe.getFXPrice()));
            }

            return clonedDpe;
        } catch (Exception e) {
            // The original exception is logged with the source element; only a message is thrown.
            log.error("DealingEntityCloneBuilderC.cloneDealingPriceElement.ERROR : "
                    + "Error while cloning dealing price element. dpe="
                    + sourceDpe, e);
            throw new IdcException(
                    "Exception in cloning dealing price element.");
        }
    }

    /**
     * Clones supplied {@link FXDealingPriceElementDependentC} object with given
     * Namespace.<br>
     * @param sourceDpe The {@link FXDealingPriceElementDependentC} object (Mandatory).
     * @param clonedDpe The element to fill (optional; a new one is created when null).
     * @param namespace The {@link Namespace} object (optional; the source namespace is used when null).
     * @return FXDealingPriceElementDependentC object
     * @throws IdcException exception on cloning dealing price element dependent.
     */
    public DealingPriceElement cloneDealingPriceElementDependentC(
            DealingPriceElement sourceDpe, DealingPriceElement clonedDpe, Namespace namespace)
            throws IdcException {
        try {
            // The cast requires FXDealingPriceElementDependentC; any other type ends in an
            // IdcException.
            FXDealingPriceElementDependentC dpe = (FXDealingPriceElementDependentC) sourceDpe;

            // A null target gets a new dependent element from the factory; a supplied one is
            // overwritten in place.
            if (clonedDpe == null) {
                clonedDpe = FXDealingFactory.newFXDealingPriceElementDependent();
            }

            clonedDpe.setName(dpe.getName());

            if (namespace == null) {
                clonedDpe.setNamespace(dpe.getNamespace());
            } else {
                clonedDpe.setNamespace(namespace);
            }

            // Only name, namespace, notional amounts, organization and price are copied; base and
            // child elements are not carried to the dependent clone.
            clonedDpe.setBidNotionalAmount(dpe.getBidNotionalAmount());
            clonedDpe.setOfferNotionalAmount(dpe.getOfferNotionalAmount());

            if (dpe.getOrganization() != null) {
                clonedDpe.setOrganization(dpe.getOrganization());
            }

            // As in cloneDealingPriceElement, the price is rebuilt through cloneFXPrice.
            if (dpe.getFXPrice() != null) {
                clonedDpe.setPrice(cloneFXPrice(dpe.getFXPrice()));
            }

            return clonedDpe;
        } catch (Exception e) {
            // The original exception is logged with the source element; only a message is thrown.
            log.error("DealingEntityCloneBuilderC.cloneDealingPriceElementDependentC.ERROR : "
                            + "Error while cloning dealing price element. dpe="
                            + sourceDpe, e);
            throw new IdcException(
                    "Exception in cloning dealing price element dependent.");
        }
    }

    /**
     * Clones {@link Expiration} object.<br>
     * @param expiration The {@link Expiration} object (Mandatory).
     * @return Expiration object
     */
    public Expiration cloneExpiration(Expiration expiration) {
        // Only the milliseconds and seconds values are copied into a new ExpirationC; a null
        // expiration fails at the first getter and the exception reaches the caller.
        Expiration clonedExpiration = new ExpirationC();
        clonedExpiration.setMilliSeconds(expiration.getMilliSeconds());
        clonedExpiration.setSeconds(expiration.getSeconds());
        return clonedExpiration;
    }

    /**
     * Clones supplied {@link Quote} object.<br>
     * @param quote The {@link Quote} object (Mandatory).
     * @return Quote object
     * @throws IdcException exception on cloning quote.
     */
    public Quote cloneQuote(Quote quote) throws IdcException {
        // Unlike cloneRequest, no namespace argument exists: the quote keeps its source namespace
        // and its prices keep theirs.
        try {
            Quote clonedQuote = new QuoteC();
            if (quote.getNamespace() != null) {
                clonedQuote.setNamespace(quote.getNamespace());
            }
            if (quote.getLegalEntity() != null) {
                clonedQuote.setLegalEntity(quote.getLegalEntity());
            }
            if (quote.getOrganization() != null) {
                clonedQuote.setOrganization(quote.getOrganization());
            }
            if (quote.getQuoteClassification() != null) {
                clonedQuote.setQuoteClassification(quote
                        .getQuoteClassification());
            }
            // Each quote price must be an FXLegDealingPrice; cloneDealingPrice is called with null
            // target and null namespace, so every price gets a new object in its own original
            // namespace.
            if (quote.getQuotePrices().size() > 0) {
                for (Object object : quote.getQuotePrices()) {
                    FXLegDealingPrice dp = (FXLegDealingPrice) object;
                    clonedQuote.getQuotePrices().add(
                            cloneDealingPrice(dp, null, null));
                }
            }
            if (quote.getContact() != null) {
                clonedQuote.setContact(quote.getContact());
            }
            if (quote.getExpiration() != null) {
                clonedQuote.setExpiration(cloneExpiration(quote.getExpiration()));
            }
            if (quote.getNotes() != null) {
                clonedQuote.setNotes(quote.getNotes());
            }
            // Price type, currency pair, stream, sent date, sequence number, external quote id and
            // rate id are copied unconditionally, nulls included.
            clonedQuote.setPriceType(quote.getPriceType());
            if (null != quote.getTransactionID()) {
                clonedQuote.setTransactionID(quote.getTransactionID());
            }
            
            clonedQuote.setCurrencyPair(quote.getCurrencyPair());
            // The limit arrays are read from the quote's property map and passed on as the same
            // array objects; this method does not duplicate them. A property holding anything but
            // a double array makes the cast fail and the clone aborts.
            double[] bidLimits = (double[])quote.getProperty("bidLimits");
            if (null != bidLimits) {
                clonedQuote.setProperty("bidLimits", bidLimits);
            }
            double[] offerLimits = (double[])quote.getProperty("offerLimits");
            if (null != offerLimits) {
                clonedQuote.setProperty("offerLimits", offerLimits);
            }
            clonedQuote.setStream(quote.getStream());
            clonedQuote.setSentDate(quote.getSentDate());
            clonedQuote.setSequenceNumber(quote.getSequenceNumber());
            
            clonedQuote.setExternalQuoteId(quote.getExternalQuoteId());
            clonedQuote.setRateId(quote.getRateId());
            
            //clone the event times of the quote
            EventTimeFacade origEtFacade = (EventTimeFacade)quote.getFacade("EventTimeFacade");
            EventTimeFacade etFacade = (EventTimeFacade)clonedQuote.getFacade("EventTimeFacade");
            if (null != etFacade && null != origEtFacade) {
            	etFacade.setTimes(origEtFacade.getTimes());
            }
            
            // The sent count is reset to zero so the cloned quote counts its own sends from the
            // start.
            clonedQuote.setSentCount(0);

            return clonedQuote;
        } catch (Exception e) {
            // The original exception is logged with the source quote; only a message is thrown.
            log.error("DealingEntityCloneBuilderC.cloneQuote.ERROR : "
                    + "Error while cloning quote. quote=" + quote, e);
            throw new IdcException("Exception in cloning quote.");
        }
    }

    /**
     * Clones an {@link FXSingleLeg} or {@link FXSwap} using the trade supplied as a parameter.
     * @param trade {@link FXSingleLeg} or {@link FXSwap}; other trades give null.
     * @param newNamespace Namespace for clone Trade object.
     * @return Trade cloned trade.
     * @throws IdcException exception on cloning trade.
     */
    public Trade cloneTrade(Trade trade, Namespace newNamespace)
            throws IdcException {
        try {
            FXTrade clonedTrade;
            // The clone's concrete type follows the source: FXSingleLeg is tested first, then
            // FXSwap. For any other trade, including null, the method returns null before copying
            // anything.
            if (trade instanceof FXSingleLeg) {
                clonedTrade = FXFactory.newFXSingleLeg();
            } else if (trade instanceof FXSwap) {
                clonedTrade = FXFactory.newFXSwap();
            } else {
                return null;
            }

            // Optional trade fields are set only when present, so the new trade keeps its factory
            // defaults otherwise.
            if (trade.getActualSettlementDate() != null) {
                clonedTrade.setActualSettlementDate(trade
                        .getActualSettlementDate());
            }
            if (trade.getBusinessCenter() != null) {
            	clonedTrade.setBusinessCenter(trade.getBusinessCenter());
            }
            if (trade.getChannel() != null) {
                clonedTrade.setChannel(trade.getChannel());
            }
            if (trade.getCounterpartyA() != null) {
            	clonedTrade.setCounterpartyA(trade.getCounterpartyA());
            }
            if (trade.getCounterpartyB() != null) {
            	clonedTrade.setCounterpartyB(trade.getCounterpartyB());
            }
            if (trade.getCounterpartyC() != null) {
            	clonedTrade.setCounterpartyC(trade.getCounterpartyC());
            }
            if (trade.getCounterpartyD() != null) {
            	clonedTrade.setCounterpartyD(trade.getCounterpartyD());
            }
            if (trade.getExchange() != null) {
            	clonedTrade.setExchange(trade.getExchange());
            }
            if (trade.getMaturityDate() != null) {
                clonedTrade.setMaturityDate(trade.getMaturityDate());
            }
            // Here the check is inverted relative to the other methods but the rule is the same: a
            // non-null newNamespace wins, otherwise the source namespace is used.
            if (newNamespace != null) {
                clonedTrade.setNamespace(newNamespace);
            } else {        	
                clonedTrade.setNamespace(trade.getNamespace());
            }
            if (trade.getOrganization() != null) {
            	clonedTrade.setOrganization(trade.getOrganization());
            }
            if (trade.getSettlementBusinessCalendar() != null) {
                clonedTrade.setSettlementBusinessCalendar(trade
                        .getSettlementBusinessCalendar());
            }
            if (trade.getSettlementDate() != null) {
                clonedTrade.setSettlementDate(trade.getSettlementDate());
            }
            if (trade.getEntryDate() != null) {
                clonedTrade.setEntryDate(trade.getEntryDate());
            }
            if (trade.getSettlementDateRule() != null) {
                clonedTrade.setSettlementDateRule(trade
                        .getSettlementDateRule());
            }
            if (trade.getTradeClassification() != null) {
            	clonedTrade.setTradeClassification(trade.getTradeClassification());
            }
            if (trade.getTradeDate() != null) {
                clonedTrade.setTradeDate(trade.getTradeDate());
            }
            if (trade.getEntryUser() != null) {
                clonedTrade.setEntryUser(trade.getEntryUser());
            }
            if (trade.getFrontOfficeID() != null) {
                clonedTrade.setFrontOfficeID(trade.getFrontOfficeID());
            }

            if (trade.getTransactionID() != null) {
                clonedTrade.setTransactionID(trade.getTransactionID());
            }

	        // Each leg is rebuilt through cloneFXLeg with the same namespace and appended to the
	        // new trade's legs; a leg that is not an FXLeg aborts the clone.
	        for (Object object : trade.getTradeLegs()) {
	            FXLeg fxLeg = (FXLeg) object;            
	            clonedTrade.getTradeLegs().add(cloneFXLeg(fxLeg, newNamespace));
	        }      
	        
	        //External system management  
	        for (Object object : trade.getExternalSystemIds()) {
	            ExternalSystemId extSysId = (ExternalSystemId) object;
	            ExternalSystemId clonedExtSysId = clonedTrade.newExternalSystemId();
	            clonedExtSysId.setExternalSystem(extSysId.getExternalSystem());
	            clonedExtSysId.setSystemId(extSysId.getSystemId());               
	            clonedTrade.addExternalSystemId(clonedExtSysId);
	        }
	     
	        // The per-system external ids and the symbol are copied last and unconditionally.
	        clonedTrade.setCptyReqIdExtSys(trade.getCptyReqIdExtSys());
	        clonedTrade.setCptyTradeIdExtSys(trade.getCptyTradeIdExtSys());
	        clonedTrade.setISExtSys(trade.getISExtSys());
	        clonedTrade.setCoveredTradeExtSys(trade.getCoveredTradeExtSys());
	        clonedTrade.setDirectFXTraderExtSys(trade.getDirectFXTraderExtSys());
	        clonedTrade.setFIX43ExtSys(trade.getFIX43ExtSys());
	        clonedTrade.setRequestIdExtSys(trade.getRequestIdExtSys());
	        clonedTrade.setTraderESPExtSys(trade.getTraderESPExtSys());	    
	        clonedTrade.setProviderExtSys(trade.getProviderExtSys());
	        clonedTrade.setCSDKExtSys(trade.getCSDKExtSys());
	        clonedTrade.setSymbol(trade.getSymbol());
	        
	        
            return clonedTrade;
        } catch (Exception e) {
            // The original exception is logged with the source trade; only a message is thrown.
            log.error("DealingEntityCloneBuilderC.cloneTrade.ERROR : "
                    + "Error while cloning trade. trade=" + trade, e);
            throw new IdcException("Exception in cloning trade.");
        }
    }
    
    
    //clone an instance of FXPrice
    private FXPrice cloneFXPrice(FXPrice price) {
    	FXPrice newPrice = new FXPriceC();
    	if (price.getBidFXRate() != null) {
    		newPrice.setBidFXRate(cloneFXRate(price.getBidFXRate()));
    	}
    	if (price.getOfferFXRate() != null) {
    		newPrice.setOfferFXRate(cloneFXRate(price.getOfferFXRate()));
    	}    		
    	return newPrice;
    }
    
    //clone an instance of FXRate
    private FXRate cloneFXRate(FXRate rate) {
    	// The main rate fields are copied onto a new FXRate from the factory.
    	FXRate fxRate = FXFactory.newFXRate();
        fxRate.setBaseCurrency(rate.getBaseCurrency());
        fxRate.setVariableCurrency(rate.getVariableCurrency());
        fxRate.setSpotRate(rate.getSpotRate());
        fxRate.setRate(rate.getRate());
        fxRate.setFXRateConvention(rate.getFXRateConvention());
        fxRate.setFXRateBasis(rate.getFXRateBasis());
        // When side rates exist, both sides are rebuilt from their own base and variable
        // currencies but with the parent rate's convention, and only the spot rate of each side is
        // carried over.
        if (rate.getSideRates() != null) {
	        FXRate baseCcySideRates = rate.getSideRates().getBaseCurrencySideRate();
	        FXRate clonedBaseSideRate = FXFactory.newFXRate(baseCcySideRates.getBaseCurrency(), 
	        		baseCcySideRates.getVariableCurrency(),
	        		rate.getFXRateConvention());
	        clonedBaseSideRate.setSpotRate(baseCcySideRates.getSpotRate());
	        FXRate varCcySideRates = rate.getSideRates().getVariableCurrencySideRate();
	        FXRate clonedVarSideRate = FXFactory.newFXRate(varCcySideRates.getBaseCurrency(), 
	        		varCcySideRates.getVariableCurrency(),
	        		rate.getFXRateConvention());
	        clonedVarSideRate.setSpotRate(varCcySideRates.getSpotRate());
	        fxRate.setSideRates(clonedBaseSideRate, clonedVarSideRate);        
        }
        return fxRate;
    }
    
    //clone an instance of FXLeg
    private FXLeg cloneFXLeg(FXLeg fxLeg, Namespace newNamespace) {
    	// A new leg from the factory is filled by copyFXPayment, then given the name, namespace
    	// and optional classifications. The namespace follows the usual rule, though copyFXPayment
    	// always gives the payment the source payment's namespace.
    	FXLeg clonedFXLeg = FXFactory.newFXLeg();

        fxLeg.getFinancialEvents();
        
        // The payment parameters are obtained from the new leg and filled in place by
        // copyFXPayment rather than replaced.
        FXPaymentParameters clonedFXPayment = clonedFXLeg.getFXPayment();
        FXPaymentParameters fxPayment = fxLeg.getFXPayment();
        copyFXPayment(fxPayment, clonedFXPayment);  
        
        clonedFXLeg.setName(fxLeg.getName());
        clonedFXLeg.setNamespace((newNamespace != null) ? newNamespace : fxLeg.getNamespace());
        
        if (fxLeg.getPricingClassification() != null) {
            clonedFXLeg.setPricingClassification(fxLeg.getPricingClassification());
        }    
        if (fxLeg.getTradeLegClassification() != null) {
            clonedFXLeg.setTradeLegClassification(fxLeg.getTradeLegClassification());
        }
        
        return clonedFXLeg;
    }

    //copy FXPayment
    private void copyFXPayment(FXPaymentParameters fxPaymentSource, FXPaymentParameters fxPaymentDestination) {
        // Optional references are copied only when present; the two amounts and the buying and
        // dealt flags are copied always.
        if (fxPaymentSource.getBusinessCalendar() != null) {
        	fxPaymentDestination.setBusinessCalendar(fxPaymentSource.getBusinessCalendar());
        }
        if (fxPaymentSource.getCurrency1() != null) {
        	fxPaymentDestination.setCurrency1(fxPaymentSource.getCurrency1());
        }
        fxPaymentDestination.setCurrency1Amount(fxPaymentSource.getCurrency1Amount());
        if (fxPaymentSource.getCurrency2() != null) {
        	fxPaymentDestination.setCurrency2(fxPaymentSource.getCurrency2());
        }
        fxPaymentDestination.setBuyingCurrency1(fxPaymentSource.isBuyingCurrency1());
        fxPaymentDestination.setDealtCurrency1(fxPaymentSource.isDealtCurrency1());
        fxPaymentDestination.setCurrency2Amount(fxPaymentSource.getCurrency2Amount());
        if (fxPaymentSource.getDateRule() != null) {
        	fxPaymentDestination.setDateRule(fxPaymentSource.getDateRule());
        }
        // A cover rate gets a new FXCoverRateC holding a clone of the source's cover FX rate; this
        // path needs the source cover rate to hold a non-null FX rate.
        if (fxPaymentSource.getFXCoverRate() != null) {
        	FXCoverRate fxCoverRate = new FXCoverRateC();
        	fxPaymentDestination.setFXCoverRate(fxCoverRate);
        	fxPaymentDestination.getFXCoverRate().setFXRate((FXRate)fxPaymentSource.getFXCoverRate().getFXRate().clone());
        }
        // The payment FX rate is copied through its own clone method rather than cloneFXRate.
        if (fxPaymentSource.getFXRate() != null) {
        	fxPaymentDestination.setFXRate((FXRate)fxPaymentSource.getFXRate().clone());
        }
        if (fxPaymentSource.getFXSettlementDateRule() != null) {
        	fxPaymentDestination.setFXSettlementDateRule(fxPaymentSource.getFXSettlementDateRule());
        }
        // The namespace comes from the source payment regardless of any namespace given to
        // cloneTrade.
        fxPaymentDestination.setNamespace(fxPaymentSource.getNamespace());
        if (fxPaymentSource.getSpotDate() != null) {
        	fxPaymentDestination.setSpotDate(fxPaymentSource.getSpotDate());
        }
        if (fxPaymentSource.getTenor() != null) {
        	fxPaymentDestination.setTenor(fxPaymentSource.getTenor());
        }
        if (fxPaymentSource.getValueDate() != null) {
        	fxPaymentDestination.setValueDate(fxPaymentSource.getValueDate());
        }
    }

}
