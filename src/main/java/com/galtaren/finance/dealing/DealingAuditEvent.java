package com.galtaren.finance.dealing;

import com.galtaren.audit.AuditEvent;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDateTime;

/**
 * Audit event for dealing. It links the request, quote, trade, counterparty and legal entity to an
 * audit record.
 */
public interface DealingAuditEvent extends AuditEvent
{

	/**
	 * @return the request
	 */
	public Request getRequest();
	
	/**
	 * @param request the request to set
	 */
	public void setRequest(Request request);

	/**
	 * @return the quote
	 */
	public Quote getQuote();

	/**
	 * @param quote the quote to set
	 */
	public void setQuote(Quote quote);

	/**
	 * @return the Request Type
	 */
	public String getRequestType();

	/**
	 * @return the counterparty
	 */
	public Counterparty getCounterparty();

	/**
	 * @param counterparty the counterparty to set
	 */
	public void setCounterparty(Counterparty counterparty);

	/**
	 * @return the request expiry
	 */
	public IdcDateTime getRequestExpiry();

	/**
	 * @return the Quote expiry
	 */
	public IdcDateTime getQuoteExpiry();

	/**
	 * @return the Trade
	 */
	public Trade getTrade();

	/**
	 * @param trade the Trade to set
	 */
	public void setTrade(Trade trade);

	/**
	 * @return the request comment
	 */
	public String getRequestComment();

	/**
	 * @return the quote comment
	 */
	public String getQuoteComment();

	
	/**
	 * Legal entity of the event, typed as a Counterparty.
	 */
	public Counterparty getLegalEntity();
	public void setLegalEntity(Counterparty counterparty);
	

}
