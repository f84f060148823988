package com.galtaren.finance.dealing;

import com.galtaren.audit.AuditEventC;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;

public class DealingAuditEventC extends AuditEventC
		implements DealingAuditEvent
{
	/**
	 * Every instance is tagged with this component name by the no-arg constructor, which all other
	 * constructors chain to.
	 */
	public static final String  DEALING = "DEALING";
	public DealingAuditEventC()
	{
		super();
		setComponent(DEALING);
	}

	/**
	 * Sets no user or namespace; only the trade and the action are recorded.
	 */
	public DealingAuditEventC(Trade trade, String action)
	{
		this();
		setTrade(trade);
		setAction(action);
	}
	
	/**
	 * @param user
	 * @param request
	 * @param action
	 * @param type
	 */
	public DealingAuditEventC(User user, Request request, String action, String type)
	{
		this();

		setUser(user);
		setRequest(request);
		// Request must not be null, and its expiration must not be null either, as both are
		// dereferenced here and below.
		setNamespace(request.getNamespace());
		setAction(action);
		// A null type keeps whatever default the superclass set.
		if(type != null)
			setType(type);

		setRequestExpiry(request.getExpiration().getExpirationDate());
	}

	/**
	 * @param user
	 * @param trade
	 * @param action
	 * @param type
	 */
	public DealingAuditEventC(User user, Trade trade, String action, String type)
	{
		this();

		setUser(user);
		setTrade(trade);
		// Trade must not be null, because its namespace is read.
		setNamespace(trade.getNamespace());
		setAction(action);
		if(type != null)
			setType(type);
	}

	/**
	 * @param user
	 * @param request
	 * @param counterparty
	 * @param action
	 * @param type
	 */
	public DealingAuditEventC(User user, Request request, Counterparty counterparty, String action, String type)
	{
		this(user, request, action, type);

		setCounterparty(counterparty);
	}

	/**
	 * @param user
	 * @param request
	 * @param counterparty
	 * @param trade
	 * @param quote
	 * @param legalEntity
	 * @param action
	 * @param type
	 */
	public DealingAuditEventC(User user, Request request, Counterparty counterparty,
		 Trade trade, Quote quote,Counterparty legalEntity, String action, String type)
	{
		// The legalEntity argument is stored in the legal entity slot. Quote and its expiration
		// must not be null.
		this(user, request, counterparty, action, type);

		setTrade(trade);
		setQuote(quote);
		setQuoteExpiry(quote.getExpiration().getExpirationDate());
		setLegalEntity(legalEntity);
	}
	
	

	public DealingAuditEventC(User user, Request request,  Trade trade,
		 Counterparty counterparty, Counterparty legalEntity,String action, String type)
	{
		// Same as the constructor above, with a legal entity but without a quote.
		this(user, request, counterparty, action, type);

		setTrade(trade);
		setLegalEntity(legalEntity);
	}
	
	
	public DealingAuditEventC(User user, Request request,  Trade trade,
			 Counterparty legalEntity,String action, String type)
		{
			// No counterparty is set on this path.
			this(user, request, action, type);

			setTrade(trade);
			setLegalEntity(legalEntity);
		}	
	

	/**
	 * The getters and setters below map dealing fields onto generic slots of AuditEventC: request
	 * to entity1, quote to entity2, trade to entity3, counterparty to entity5 and legal entity to
	 * entity6. Changing a slot changes where existing records are read from.
	 */
	public Request getRequest()
	{
		return (Request) getEntity1();
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(Request request)
	{
		setEntity1(request);
	}

	public Quote getQuote()
	{
		return (Quote) getEntity2();
	}

	/**
	 * @param quote the quote to set
	 */
	public void setQuote(Quote quote)
	{
		setEntity2(quote);
	}

	public Trade getTrade()
	{
		return (Trade) getEntity3();
	}

	/**
	 * @param trade the trade to set
	 */
	public void setTrade(Trade trade)
	{
		setEntity3(trade);
	}

	/**
	 * Request type is stored in string slot 14, request comment in string slot 1 and quote comment
	 * in string slot 2.
	 */
	public String getRequestType()
	{
		return getStringArg14();
	}

	/**
	 * @param rfqType the request type to set
	 */
	public void setRequestType(String rfqType)
	{
		setStringArg14(rfqType);
	}

	public Counterparty getCounterparty()
	{
		return (Counterparty) getEntity5();
	}

	/**
	 * @param counterparty the counterparty to set
	 */
	public void setCounterparty(Counterparty counterparty)
	{
		setEntity5(counterparty);
	}

	/**
	 * Request expiry uses date-time slot 1 and quote expiry uses date-time slot 2.
	 */
	public IdcDateTime getRequestExpiry()
	{
		return getDateTimeArg1();
	}

	/**
	 * @param expirationDate the request expiry to set
	 */
	public void setRequestExpiry(IdcDateTime expirationDate)
	{
		setDateTimeArg1(expirationDate);
	}

	public IdcDateTime getQuoteExpiry()
	{
		return getDateTimeArg2();
	}

	/**
	 * @param expirationDate the quote expiry to set
	 */
	public void setQuoteExpiry(IdcDateTime expirationDate)
	{
		setDateTimeArg2(expirationDate);
	}

	public String getRequestComment()
	{
		return getStringArg1();
	}

	/**
	 * @param notes the notes to set
	 */
	public void setRequestComment(String notes)
	{
		setStringArg1(notes);
	}

	public String getQuoteComment()
	{
		return getStringArg2();
	}

	/**
	 * @param notes the notes to set
	 */
	public void setQuoteComment(String notes)
	{
		setStringArg2(notes);
	}

	
	public Counterparty getLegalEntity()
	{
		return (Counterparty) getEntity6();
	}
	public void setLegalEntity(Counterparty LegalEntity)
	{
		setEntity6(LegalEntity);
	}
}
