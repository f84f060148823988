package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfiguration;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.BidOfferMode;
import com.galtaren.model.dealing.MatchEvent;
import com.galtaren.model.dealing.MatchEventPQ;
import com.galtaren.model.dealing.OrderMatchDetails;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegOrderMatch;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * This is a wrapper class for carrying all the attributes of a trade (SingleLegTrade and Trade both) 
 * required for price regeneration.
 */

public class PriceRegenerationTrade {
    
    private static Log log = LogFactory.getLog(PriceRegenerationTrade.class);
    
    private String priceRegenerationKey;
    private String transactionID;
    private String orderID;
    private String currencyPair;
    private String providerRateId;
    private double tradeAmount;
    private boolean isBid;
    private int state;
    private Counterparty counterpartyA;
    private Class tradeClass;
    
    private Trade trade;
    private SingleLegTrade modelTrade;
    private int acceptedQuoteTier;
    private String rejectReason;
    private Map<Integer, Double> tierMatchedAmount;

    public PriceRegenerationTrade() {
        super();
    }

    public PriceRegenerationTrade(Trade trade) {
        super();
        
        // Any failure is printed and swallowed, leaving the fields set so far and the rest at
        // defaults.
        try {
            this.trade = trade;
            
            this.transactionID = trade.getTransactionID();
            if (null != trade.getRequest()) {
                this.orderID = trade.getRequest().getOrderId();
                Quote acceptedQuote = trade.getRequest().getAcceptedQuote();
                if (acceptedQuote != null) {
                    this.providerRateId = acceptedQuote.getRateId();
                }
            }
            this.priceRegenerationKey = trade.getPriceRegenerationKey();
            this.state = trade.getPriceRegenerationState();
            this.counterpartyA = trade.getCounterpartyA();
            this.tradeClass = trade.getClass();

            FXLeg fxLeg = (FXLeg) trade.getTradeLegs().iterator().next();
            this.currencyPair = fxLeg.getFXPayment().getFXRate().getCurrencyPair().getName();
            // Takes the amount from the first leg, the same leg the currency pair comes from.
            this.tradeAmount = fxLeg.getFXPayment().getBaseCurrencyAmount();
            // The trade is a bid when the leg is not buying the first currency.
            this.isBid = (trade instanceof FXSingleLeg && !((FXSingleLeg)trade).getFXLeg().getFXPayment().isBuyingCurrency1()) ;
            this.acceptedQuoteTier = trade.getAcceptedQuoteTier();
            PriceRegenerationConfiguration priceRegenMBean = (PriceRegenerationConfiguration) PriceRegenerationConfigurationFactory.getPriceRegenerationConfigurationMBean();
            // Tier amounts are kept only when multi-tier liquidity validation is on; otherwise the
            // field is null.
            this.tierMatchedAmount = priceRegenMBean.isMultiTiersLiquidityValidationEnabled()? trade.getTierMatchedAmount() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the Trade constructor there is no catch, so a missing match event or quote throws to
     * the caller.
     */
    public PriceRegenerationTrade(SingleLegTrade trade) {
        super();

        this.modelTrade = trade;
        SingleLegOrderMatch match = trade.getMatchEvent();
        this.priceRegenerationKey = match.getRegenKey();
        this.state = trade.getMatchEvent().getRegenState();
        this.transactionID = trade.get_id();
        this.orderID = trade.getOrderRequest().get_id();
        this.counterpartyA = trade.getLegalEntity();
        this.tradeClass = trade.getClass();
        this.currencyPair = trade.getCurrencyPair().getName();
        this.tradeAmount = match.getMatchEventLeg().getMatchedAmount();
        this.isBid = match.getMatchedQuote().getBidOfferMode() == BidOfferMode.BID;
        this.providerRateId = match.getMatchedQuote().getExternalQuoteId();
        this.acceptedQuoteTier = match.getQuoteForTradeRequest().getPriceNumber();
    }

    public String getPriceRegenerationKey() {
        return priceRegenerationKey;
    }

    public void setPriceRegenerationKey(String key) {
        this.priceRegenerationKey = key;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String tid) {
        this.transactionID = tid;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String oId) {
        this.orderID = oId;
    }

    public String getCurrencyPair() {
        return currencyPair;
    }

    public void setCurrencyPair(String currencyPair) {
        this.currencyPair = currencyPair;
    }

    public String getProviderRateId() {
        return providerRateId;
    }

    public void setProviderRateId(String rateId) {
        this.providerRateId = rateId;
    }

    public double getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(double amount) {
        this.tradeAmount = amount;
    }

    public boolean isBid() {
        return isBid;
    }

    public void setBid(boolean isBid) {
        this.isBid = isBid;
    }

    public int getPriceRegenerationState() {
        return state;
    }

    public void setPriceRegenerationState(int state) {
        this.state = state;
    }

    public Counterparty getCounterpartyA() {
        return counterpartyA;
    }

    public void setCounterpartyA(Counterparty cpty) {
        this.counterpartyA = cpty;
    }

    public Class getTradeClass() {
        return tradeClass;
    }

    public void setTradeClass(Class tradeClass) {
        this.tradeClass = tradeClass;
    }

    public int getAcceptedQuoteTier() {
        return acceptedQuoteTier;
    }

    public void setAcceptedQuoteTier(int tier) {
        this.acceptedQuoteTier = tier;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String reason) {
        this.rejectReason = reason;
    }

    public Map<Integer, Double> getTierMatchedAmount() {
        return tierMatchedAmount;
    }

    public void setTierMatchedAmount(Map<Integer, Double> tierMatchedAmount) {
        this.tierMatchedAmount = tierMatchedAmount;
    }

    /**
     * Returns true if the quote was obtained with a multi-quote sweep and there are pending requests in the set
     * or one of the requests has been Verified or Confirmed.
     */
    public boolean isMultiQuoteSweepWithVerifiedTrades(Organization provider) {
        // code collects one bit per check passed, e.g. 1|2|4|8|16|64 = 95 means a pending child
        // trade was found, so the log shows how far the checks went.
        boolean result = false;
        int code = 0;

        try {
            if (trade != null ) {
                Request request = trade.getRequest();

                if (request != null) {
                    code |= TRADE_REQUEST;
                    Quote acceptedQuote = request.getAcceptedQuote();

                    // price type 1 is a multi-tier quote
                    if (acceptedQuote != null && 1 != acceptedQuote.getPriceType()) {
                        code |= ACCEPTED_QUOTE;
                        Request parentRequest = request.getParentRequest();

                        if (parentRequest != null) {
                            code |= PARENT_REQUEST;
                            // Iterate over the parent request's children to determine if multi-sweep quote and check status of trade
                            Collection<Request> childrenRequests = new ArrayList<Request>(parentRequest.getChildrenRequests());
                            childrenRequests.remove(request);
                            for (Request quotedRequest : childrenRequests) {
                                code |= CHILDREN_REQUESTS;
                                // Only sibling requests sent to the given provider are looked at.
                                if (quotedRequest.getToOrganizations().contains(provider)) {
                                    Collection<Trade> trades = new ArrayList<Trade>(quotedRequest.getTrades());

                                    for (Trade trd : trades) {
                                        code |= CHILDREN_TRADES;
                                        TradeStateFacade facade = (TradeStateFacade) trd.getFacade("TradeStateFacade");

                                        // The first new or verified/confirmed sibling trade
                                        // decides the answer; rejected trades just add their bit
                                        // and the scan goes on.
                                        if (facade.isNew()) {
                                            code |= PENDING_TRADES;
                                            result = true;
                                            break;
                                        }
                                        else if (facade.isVerified() || facade.isConfirmed()) {
                                            code |= DONE_TRADES;
                                            result = true;
                                            break;
                                        }
                                        else {
                                            code |= REJECTED_TRADES;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (modelTrade != null) {
                MatchEvent me = modelTrade.getMatchEvent();
                if (me != null) {
                    code |= TRADE_REQUEST;
                    MatchEventPQ.QuoteDescriptor acceptedQuote = me.getMatchEventPQ().getQuoteForTradeRequest();
                    if (acceptedQuote != null && MatchEventPQ.QuoteDescriptor.Type.MULTI_TIER != acceptedQuote.getType()) {
                        code |= ACCEPTED_QUOTE;
                        SingleLegOrder order = (SingleLegOrder) me.getOrderRequest();
                        if (order != null){
                            code |= PARENT_REQUEST;
                            OrderMatchDetails omd = order.getOrderMatchDetails(); 
                            if (omd != null ) {
                                code |= CHILDREN_REQUESTS;
                                // provider is dereferenced here without a null check; an exception
                                // at any point is logged and the method returns false.
                                OrderMatchDetails.MatchDetails md = omd.getMatchDetails(provider.getShortName());
                                if (md != null) {
                                    log.info("isMultiQuoteSweepWithVerifiedTrades : OrderMatchDetails " + md + " for order " + order.get_id());
                                    code |= CHILDREN_TRADES;
                                    if (md.getPendingResponsesCount() > 0) {
                                        code |= PENDING_TRADES;
                                        result = true;
                                    }
                                    else if (md.getVerifiedTradesCount() > 0) {
                                        code |= DONE_TRADES;
                                        result = true;
                                    }
                                    else {
                                        code |= REJECTED_TRADES;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            log.info(new StringBuilder(200)
                            .append("PRC.isMultiQuoteSweepWithVerifiedTrades : Should lift blackout on rejction? result=").append(result)
                            .append(",code=").append(code)
                            .append(",txId=").append(this.transactionID)
                            .toString());
        } catch (Exception e) {
            log.warn(new StringBuilder(200)
                            .append("PRC.isMultiQuoteSweepWithVerifiedTrades : Error while determining multi-sweep quote. txId=").append(this.transactionID)
                            .append(",code=").append(code)
                            .toString(), e);
        }

        return result;
    }

    @Override
    public String toString() {
        return "PriceRegenerationTrade [" + priceRegenerationKey + ", "
                + transactionID + ", " + orderID + ", " + currencyPair + ", "
                + providerRateId + ", " + tradeAmount + ", " + isBid + ", "
                + state + ", " + counterpartyA + ", " + tradeClass + ", "
                + acceptedQuoteTier + ", " + tierMatchedAmount + "]";
    }
    
    /**
     * Bit flags for the trace code; each is a distinct power of two so the flags can be ORed
     * together.
     */
    private static int TRADE_REQUEST = 1;
    private static int ACCEPTED_QUOTE = 2;
    private static int PARENT_REQUEST = 4;
    private static int CHILDREN_REQUESTS = 8;
    private static int CHILDREN_TRADES = 16;
    private static int REJECTED_TRADES = 32;
    private static int PENDING_TRADES = 64;
    private static int DONE_TRADES = 128;
}
