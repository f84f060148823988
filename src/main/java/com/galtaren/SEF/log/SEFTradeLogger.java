/*
 * Builds one-line, pipe-separated log records for SEF trades and order requests and writes each to
 * a dedicated trade log category. logMessage unwraps a workflow message into a Trade and passes it
 * to logTrade. logTrade takes its identifiers and provider list from the trade's request, while
 * logTradeWithoutRequest takes them from the trade itself. Both hand off to the reallyLogTrade
 * overloads, which append the header fields and then the details of the near-leg payment found by
 * getFXPayment. logRequest builds an order record from the request alone; the static logger is the
 * only state shared across calls.
 */
package com.galtaren.SEF.log;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.user.Organization;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * SEFTradeLogger is class used for logging RFQ and Order trades into log file
 */
public class SEFTradeLogger
{
	/**
	 * All records and exception warnings go to this one named category, so they can be routed to
	 * their own file.
	 */
	private static Log log = LogFactory.getLog("com.galtaren.SEF.log.trades");
	private static final char SPACE = ' ';
	
	
    /**
     * Log trades given workflow message
     * @param msg : Workflow Message
     */
    public static void logMessage(WorkflowMessage msg)
    {
        // A Request payload is logged through the trade it carries, and any other payload type is
        // ignored without a log line.
        Trade trade=null;
        if (msg.getObject() instanceof Trade)
        {
            trade = (Trade) msg.getObject();
        }
        else if (msg.getObject() instanceof Request)
        {
            trade =  ((Request)msg.getObject()).getTrade();
        }
        else
        {
            return;
        }        
        
        // The message's event name becomes the Event field of the record.
        logTrade(trade,msg.getEventName());
    }
    
    /**
     * Log trade given trade and event name
     * @param trade
     * @param event
     */
    public static void logTradeWithoutRequest(Trade trade, String event)
    {
        // Null and non-SEF trades produce no output at all.
        if (trade == null || !trade.isSEF())
            return;
            
        // Every step below sits inside this try, so a failed lookup or cast is logged as a warning
        // rather than reaching the caller.
        try {
            String transactionId = null;
            String UPI = null;
            String toOrgs = null;
            Timestamp entryTime = null;
            String channel=null;
            String buySell ="";
            
            // Fields come from the trade, and the provider list is just the short name of
            // counterparty B, with no join step.
            transactionId = trade.getTransactionID();
            UPI = trade.getUPI();
            toOrgs = trade.getCounterpartyB().getShortName();
            entryTime = trade.getCreatedTimestamp();
            channel = trade.getChannel();
            // The side comes from the near-leg payment: buying currency 1 logs "Buy", otherwise
            // "Sell"; this path never yields "Two Way".
            FXPaymentParameters payment  = getFXPayment(trade, true);
            if (payment .isBuyingCurrency1())
            {
                buySell = "Buy";
            }
            else
            {
                buySell = "Sell";
            }
            
            reallyLogTrade(trade,event,transactionId,UPI,entryTime,channel, buySell,toOrgs);
        }
        catch (Exception e)
        {
            log.warn("SEFTradeLogger.logTrade: Exception in logging trade ", e);
        }
    }
    
    /**
     * Log trade given trade and event name
     * @param trade
     * @param event
     */
    public static void logTrade(Trade trade, String event)
    {
        if (trade == null || !trade.isSEF())
            return;
            
        // Same guard as logTradeWithoutRequest: any exception is caught and logged as a warning.
        try {
            String transactionId = null;
            String UPI = null;
            Collection<Organization> toOrgs = null;
            Timestamp entryTime = null;
            String channel=null;
            String buySell ="";
            
            // Identifiers, entry time, channel and providers are read from the request rather than
            // the trade.
            Request request = trade.getRequest(); 
            transactionId = request.getTransactionID();
            UPI = request.getUPI();
            toOrgs = request.getToOrganizations();
            entryTime = request.getCreatedTimestamp();
            channel = request.getTradeChannel();

            // bid/offer mode: 0 is sell, 2 is buy, anything else is two way
            if (request.getRequestAttributes().isSwap())
            {
            	// Swaps keep the priced leg under "nearLeg" and outrights under "singleLeg";
            	// bid/offer mode 2 gives "Buy", 0 gives "Sell", and 1 gives "Two Way".
            	FXLegDealingPrice nearLeg = (FXLegDealingPrice) request.getRequestPrice("nearLeg");
            	int side = nearLeg.getBidOfferMode();
            	buySell = side == 0 ? "Sell" : (side == 2 ? "Buy" : "Two Way");
            }
            else
            {
            	FXLegDealingPrice nearLeg = (FXLegDealingPrice) request.getRequestPrice("singleLeg");
            	int side = nearLeg.getBidOfferMode();
            	buySell = side == 0 ? "Sell" : (side == 2 ? "Buy" : "Two Way");
            }
            
            StringBuilder buffer = new StringBuilder(100);
            // Comma-joins provider short names without a trailing comma, e.g. providers A, B, C
            // give "A,B,C"; an empty collection logs "ToProviders=[]".
            boolean first = true;
            for (Organization org : toOrgs)
            {
                if (!first)
                {
                    buffer.append(',');
                }
                else
                {
                    first = false;
                }
                
                buffer.append(org.getShortName());
            }
            
            reallyLogTrade(trade,event,transactionId,UPI,entryTime,channel, buySell,buffer.toString());
        }
        catch (Exception e)
        {
            log.warn("SEFTradeLogger.logTrade: Exception in logging trade ", e);
        }
    }
    
    /**
     * Writes the RFQ header fields, then delegates to the overload below for the fields shared by
     * both trade paths.
     */
    private static void reallyLogTrade(Trade trade, String event, String transactionId, String UPI, Timestamp entryTime, String channel, String buySell, String toOrgs)
    {
        StringBuilder buffer = new StringBuilder(300);
        buffer.append("RFQ Trade >> TradeID=").append(transactionId);
        // The USI field is filled with the transaction ID, so TradeID and USI show the same value.
        buffer.append(" | USI=").append(transactionId);
        buffer.append(" | UPI=").append(UPI);
        // A missing entry time leaves the field empty instead of failing.
        buffer.append(" | EntryTime=").append(entryTime != null ? entryTime.toGMTString() : "");
        buffer.append(" | ToProviders=[").append(toOrgs).append(']');

        reallyLogTrade(trade,event,buffer,channel,buySell);
    }
    
    /**
     * Appends user, counterparty and economics, always from the near leg, and emits the finished
     * record.
     */
    private static void reallyLogTrade(Trade trade, String event, StringBuilder buffer, String channel, String buySell)
    {
        buffer.append(" | Event=").append(event);
        buffer.append(" | Trader=").append(trade.getEntryUser().getShortName()).append(SPACE);
        buffer.append(" | CounterPartyA=").append(trade.getCounterpartyA().getShortName()).append(SPACE);
        buffer.append(" | CounterPartyALEI=").append(trade.getCounterpartyA().getLEI()).append(SPACE);
        buffer.append(" | CounterPartyAOrg=").append(trade.getCounterpartyA().getOrganization().getShortName()).append(SPACE);

        FXPaymentParameters payment  = getFXPayment(trade, true);
        FXRate fxRate = payment.getFXRate();
        String currencyPair = fxRate.getCurrencyPair().toString();
        
        // The dealt flag picks which currency and amount are reported, e.g. a EUR/USD payment
        // dealt in currency 1 logs EUR and the currency-1 amount.
        boolean dealtCurrency1 = payment.isDealtCurrency1();
        
        Currency currency = null;
        double amount = 0.0;
        if (dealtCurrency1)
        {
        	currency = payment.getCurrency1();
        	amount = payment.getCurrency1Amount();
        }
        else
        {
        	currency = payment.getCurrency2();
        	amount = payment.getCurrency2Amount();
        }


        buffer.append(" | CurrencyPair=").append(currencyPair);
        buffer.append(" | DealtCurrency=").append(currency);
        buffer.append(" | Amount=").append(amount);
        buffer.append("| Buy/Sell=").append(buySell);
        buffer.append(" | Tenor=").append(payment.getTenor());
        // Optional fixing and value fields print as empty when null; dates use getFormattedDate
        // with format 0.
        buffer.append(" | FixingTenor=").append(payment.getFixingTenor() != null ? payment.getFixingTenor() : "");
        buffer.append(" | FixingDate=").append(payment.getFixingDate() != null ? payment.getFixingDate().getFormattedDate(0) : "");
        buffer.append(" | ValueDate=").append(payment.getValueDate() != null ? payment.getValueDate().getFormattedDate(0) : "");
        buffer.append(" | GUID=").append(trade.getGUID());
        buffer.append(" | TradeType=").append(trade.getTradeClassification().getShortName());
        buffer.append(" | Channel=").append(channel);


        // Records are written at warn level, the same level used for the exception messages above.
        log.warn(buffer.toString());
    }
    
    /**
     * Log an order request with the given event and additional info appended at the end
     */
    public static void logRequest(Request request, String event, String additionalInfo)
    {
        // Unlike the trade methods, this has no SEF check and no try/catch, so any exception
        // propagates to the caller.
        String orderType;
        String buySell ="";
        
        String transactionId = request.getTransactionID();
        String UPI = request.getUPI();
        Collection<Organization> toOrgs = request.getToOrganizations();
        Timestamp entryTime = request.getCreatedTimestamp();
        String channel = request.getTradeChannel();

        FXLegDealingPrice nearLeg = null;
        // Same leg and side selection as logTrade; nearLeg is kept for the order and economic
        // fields below.
        if (request.getRequestAttributes().isSwap())
        {
        	nearLeg = (FXLegDealingPrice) request.getRequestPrice("nearLeg");
        	int side = nearLeg.getBidOfferMode();
        	buySell = side == 0 ? "Sell" : (side == 2 ? "Buy" : "Two Way");
        }
        else
        {
        	nearLeg = (FXLegDealingPrice) request.getRequestPrice("singleLeg");
        	int side = nearLeg.getBidOfferMode();
        	buySell = side == 0 ? "Sell" : (side == 2 ? "Buy" : "Two Way");
        }
        StringBuilder buffer1 = new StringBuilder(100);
        boolean first = true;
        // Same comma join of provider short names as in logTrade.
        for (Organization org : toOrgs)
        {
            if (!first)
            {
                buffer1.append(',');
            }
            else
            {
                first = false;
            }
            
            buffer1.append(org.getShortName());
        }
        orderType =  request.getRequestAttributes().getOrderType();
        StringBuilder buffer = new StringBuilder(300);
        buffer.append("Order Trade >> TradeID=").append(transactionId);
        buffer.append(" | TIF=").append(request.getTimeInForce());
        buffer.append(" | OrderType=").append(orderType != null ? orderType : "");
        // A null original max show amount is logged as 0.0.
        buffer.append(" | MaxShowAmt=").append(nearLeg.getOriginalMaxShowAmount() != null ? nearLeg.getOriginalMaxShowAmount().doubleValue() : 0.0);
        // The min fill amount is appended as returned, so a null value prints as "null".
        buffer.append(" | MinFillAmt=").append(nearLeg.getOriginalMinFillAmount());
        buffer.append(" | USI=").append(transactionId);
        buffer.append(" | UPI=").append(UPI);
        buffer.append(" | EntryTime=").append(entryTime != null ? entryTime.toGMTString() : "");
        buffer.append(" | ToProviders=[").append(buffer1).append(']');
        buffer.append(" | Event=").append(event);
        buffer.append(" | Trader=").append(request.getUser().getShortName()).append(SPACE);
        // A request without an organization logs an empty ExecutingFirm.
        buffer.append(" | ExecutingFirm=").append(request.getOrganization() != null ? request.getOrganization().getShortName() : "").append(SPACE);
        buffer.append(" | CounterPartyA=").append(request.getCounterparty().getShortName()).append(SPACE);
        buffer.append(" | CounterPartyALEI=").append(request.getCounterparty().getLEI()).append(SPACE);
        buffer.append(" | CounterPartyAOrg=").append(request.getCounterparty().getOrganization().getShortName()).append(SPACE);

        // Currency pair, dealt currency and amount come from the request and its leg price, not
        // from payment parameters.
        buffer.append(" | CurrencyPair=").append(request.getCurrencyPair().toString());
        buffer.append(" | DealtCurrency=").append(nearLeg.getDealtCurrency());
        buffer.append(" | Amount=").append(nearLeg.getDealtAmount());
        buffer.append("| Buy/Sell=").append(buySell);
        buffer.append(" | Tenor=").append(nearLeg.getTenor());
        buffer.append(" | FixingTenor=").append(nearLeg.getFixingTenor() != null ? nearLeg.getFixingTenor() : "");
        buffer.append(" | FixingDate=").append(nearLeg.getFixingDate() != null ? nearLeg.getFixingDate().getFormattedDate(0) : "");
        buffer.append(" | ValueDate=").append(nearLeg.getValueDate() != null ? nearLeg.getValueDate().getFormattedDate(0) : "");
        buffer.append(" | GUID=").append(request.getGUID());
        buffer.append(" | TradeType=").append(request.getTradeClassification() != null ? request.getTradeClassification().getShortName() : "");
        buffer.append(" | Channel=").append(channel);
        // The caller's extra text always ends the record after one more separator; null appends
        // the text "null".
        buffer.append(" | ").append(additionalInfo);

        log.warn(buffer.toString());
    }
    
    /**
     * A single-leg trade uses its only leg whatever the flag is; any other trade is cast to
     * FXSwap, and the flag picks its near or far leg. A trade of another type fails with a
     * ClassCastException, which the trade-logging callers catch.
     */
    private static FXPaymentParameters getFXPayment(Trade trade, boolean forNearLeg)
    {
        FXPaymentParameters fxPayment;
        if (trade instanceof FXSingleLeg)
        {
            fxPayment = ((FXSingleLeg)trade).getFXLeg().getFXPayment();
        }
        else
        {
            if (forNearLeg)
            {
                fxPayment = ((FXSwap)trade).getNearLeg().getFXPayment();
            }
            else
            {
                fxPayment = ((FXSwap)trade).getFarLeg().getFXPayment();
            }
        }
        return fxPayment;
    }
}
