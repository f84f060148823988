/*
 * Adds to the general audit facade accessors for the request, quote and trade an audit event
 * refers to, plus a String for an amended trade's old counterparty. Being an interface, it
 * declares only the contract.
 */
package com.galtaren.finance.dealing.audit;

import com.galtaren.audit.AuditEventFacade;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;

/**
 * The audit log interface for Dealing.
 */
public interface DealingAuditEventFacade extends AuditEventFacade {
    
    public void setRequest(Request request);
    
    public Request getRequest();
    
    public void setQuote(Quote quote);
    
    public Quote getQuote();
    
    public void setTrade(Trade trade);
    
    public Trade getTrade();
    
    public String getAmendTradeOldCounterparty();
    
    public void setAmendTradeOldCounterparty(String oldCounterpartyName);

}
