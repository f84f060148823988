package com.galtaren.finance.dealing.audit;

import com.galtaren.audit.AuditEventFacade;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;

/**
 * TradeAuditEventFacade provides access to Request / Quote / Trade objects that
 * are stored in AuditEvent. It is primarily an abstraction of an audit event,
 * used in FXTrading framework to create prepopulated AuditEvent, and provides 
 * access to the request/quote/trade objects that are link to the event.
 *
 */
public interface TradeAuditEventFacade extends AuditEventFacade 
{
	/**
	 * Facade name for TradeAuditEventFacade
	 */
   String TRADE_FACADE = "finance_dealing_audit_TradeAuditEventFacade";
   
   /**
    * Get Request object that is part of the event
    * @return Request
    */
   Request getRequest();
	
   /**
    * Set Request part of the event
    * @param request
    */
	void setRequest(Request request);
	
	/**
	 * Get Quote object that is part of the event
	 * @return Quote
	 */
	Quote getQuote();
	
	/**
	 * Set Quote as part of the event
	 * @param quote
	 */
	void setQuote(Quote quote);
	
	/**
	 * Get Trade object that is part of the event
	 * @return Trade
	 */
	Trade getTrade();
	
	/**
	 * Set Trade as part of the event
	 * @param trade
	 */
	void setTrade(Trade trade);
	
	/**
	 * Get Request organization
	 * @return Organization
	 */
	Organization getRequestOrganization();
	
	/**
	 * Get Quote organization 
	 * @return Organization
	 */
	Organization getQuoteOrganization();
	
	/**
	 * Get Request counterparty
	 * @return Counterparty
	 */
	Counterparty getRequestLegalEntity();
	
	/**
	 * Get Quote counterparty
	 * @return Counterparty
	 */
	Counterparty getQuoteLegalEntity();
	
	/**
	 * Get Trade Date
	 * @return IdcDateTime
	 */
	IdcDateTime getTradeDate();
	
	/**
	 * Get External Id for requested trade
	 * @return String
	 */
	String getRequestExternalId();
	
	/**
	 * Get database id for the trade
	 * @return Long
	 */
	Long getTradeId();
	
	/**
	 * Get GUID for the trade
	 * @return String
	 */
	String getTradeGUID();

}
