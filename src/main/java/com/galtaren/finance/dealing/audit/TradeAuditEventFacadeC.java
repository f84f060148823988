package com.galtaren.finance.dealing.audit;

import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TradeAuditEventFacade provides access to Request / Quote / Trade objects that
 * are stored in AuditEvent. It is primarily an abstraction of an audit event,
 * used in FXTrading framework to create prepopulated AuditEvent, and provides 
 * access to the request/quote/trade objects that are link to the event.
 *
 */
public abstract class TradeAuditEventFacadeC extends AuditEventFacadeC 
   implements TradeAuditEventFacade, DealingAuditParameters
{
	/**
	 * These three tables are static and shared by every facade instance, so they must not be
	 * changed after class load.
	 */
	protected static ArrayList properties;
	protected static ArrayList formats;
	protected static HashMap fieldMappings;
	
	static
	{
		// The entries here and in formats pair up by index, so both lists must stay the same
		// length and in the same order.
		properties = new ArrayList(30);
		properties.add("userShortName");
		properties.add("dateTime");
		properties.add("entity1ID");
		properties.add("entity2ID");
		properties.add("entity3ID");
		properties.add("entity4ShortName"); //organization short name
		properties.add("entity5ShortName"); //Quote organization short name
		properties.add("entity6ShortName"); //counterparty short name
		properties.add("entity7ShortName"); //Quote counterparty short name
		
		properties.add("dateTimeArg1");
		properties.add("stringArg1");
		
		// One format per property: index 1 dateTime and index 9 dateTimeArg1 are dates, and the
		// other nine are null, so 1 + 1 + 7 + 1 + 1 gives 11 entries to match the 11 properties.
		formats = new ArrayList(30);
		formats.add(null);
		formats.add("date");
		
		for(int i = 0; i < 7; i++)
		{
			formats.add(null);
		}
		
		formats.add("date");
		formats.add(null);
		
		fieldMappings = new HashMap(30);
		// Facade field names map onto generic audit event slots; each getter and setter below must
		// use the same slot shown here.
		fieldMappings.put("request", "entity1");
		fieldMappings.put("quote", "entity2");
		fieldMappings.put("trade", "entity3");
		fieldMappings.put("requestOrganization", "entity4");
		fieldMappings.put("quoteOrganization", "entity5");
		fieldMappings.put("requestLegalEntity", "entity6");
		fieldMappings.put("quoteLegalEntity", "entity7");
		
		fieldMappings.put("tradeDate", "dateTimeArg1");
		fieldMappings.put("requestExternalId", "stringArg1");
	}
	
	/**
    * {@inheritDoc}
    */
	protected ArrayList getMessageProperties()
	{
		return properties;
	}

	/**
    * {@inheritDoc}
    */
	protected ArrayList getFormats(User user)
	{
		return formats;
	}
	
	/**
    * {@inheritDoc}
    */
	protected HashMap getFieldMappings()
	{
		return fieldMappings;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Request getRequest()
	{
		return (Request)getAuditEvent().getEntity1();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setRequest(Request request)
	{
		// A null request leaves the event unchanged; a non-null request also fills in the
		// organization, legal entity and external id, each only if that value is non-null.
		if(request != null)
		{
			getAuditEvent().setEntity1(request);
			
			setRequestOrganization(request.getOrganization());
			setRequestLegalEntity(request.getLegalEntity());
			setRequestExternalId(request.getExternalRequestId());
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Quote getQuote()
	{
		return (Quote)getAuditEvent().getEntity2();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setQuote(Quote quote)
	{
		if(quote != null)
		{
			getAuditEvent().setEntity2(quote);
			
			setQuoteOrganization(quote.getOrganization());
			setQuoteLegalEntity(quote.getLegalEntity());
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Trade getTrade()
	{
		return (Trade)getAuditEvent().getEntity3();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setTrade(Trade trade)
	{
		// The trade also sets the event namespace, the trade date and, if not already set, the
		// event type.
		if(trade != null)
		{
			getAuditEvent().setEntity3(trade);
			getAuditEvent().setNamespace(trade.getNamespace());
	
			// This throws NullPointerException if the trade has no trade date, because only the
			// converted value is checked for null.
			setTradeDate(trade.getTradeDate().toIdcDateTime());
			setType(trade);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */

	public Organization getRequestOrganization()
	{
		return (Organization)getAuditEvent().getEntity4();
	}
	
	/**
	 * Set Request Organization
	 * @param org
	 */
	protected void setRequestOrganization(Organization org)
	{
		if(org != null)
		{
			getAuditEvent().setEntity4(org);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */

	public Organization getQuoteOrganization()
	{
		return (Organization)getAuditEvent().getEntity5();
	}
	
	/**
	 * Set Quote Organization
	 * @param org
	 */
	protected void setQuoteOrganization(Organization org)
	{
		if(org != null)
		{
			getAuditEvent().setEntity5(org);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Counterparty getRequestLegalEntity()
	{
		return (Counterparty)getAuditEvent().getEntity6();
	}
	
	/**
	 * Set Request Legal Entity
	 * @param le
	 */
	protected void setRequestLegalEntity(Counterparty le)
	{
		if(le != null)
		{
			getAuditEvent().setEntity6(le);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Counterparty getQuoteLegalEntity()
	{
		return (Counterparty)getAuditEvent().getEntity7();
	}
	
	/**
	 * Set Quote Legal Entity
	 * @param le
	 */
	protected void setQuoteLegalEntity(Counterparty le)
	{
		if(le != null)
		{
			getAuditEvent().setEntity7(le);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IdcDateTime getTradeDate()
	{
		return getAuditEvent().getDateTimeArg1();
	}
	
	/**
	 * Set Trade Date
	 * @param tradeDate
	 */
	protected void setTradeDate(IdcDateTime tradeDate)
	{
		if(tradeDate != null)
		{
			getAuditEvent().setDateTimeArg1(tradeDate);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRequestExternalId()
	{
		return getAuditEvent().getStringArg1();
	}
	
	/**
	 * Set External Id 
	 * @param externalRequestId
	 */
	protected void setRequestExternalId(String externalRequestId)
	{
		if(externalRequestId != null)
		{
			getAuditEvent().setStringArg1(externalRequestId);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Long getTradeId()
	{
		// The trade id and GUID come from the stored entity3 fields, not from the Trade object, so
		// they are null until the event has a trade.
		return getAuditEvent().getEntity3ID();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getTradeGUID()
	{
		return getAuditEvent().getEntity3GUID();
	}
	

	/**
	 * Get trade classification name from trade classification if type is product type
	 * then use the parent name as the trade classification 
	 * @param trade
	 * @return TradeClassificationName
	 */
	protected String getTradeClassificationName(Trade trade)
	{
		String tradeClassificationName = null;
		TradeClassification tradeClass = trade.getTradeClassification();
		String tradeType = tradeClass.getType();

		// A "Product Type" classification is named after its parent, compared without regard to
		// case; this needs a non-null parent, and trade.getTradeClassification() must also be
		// non-null.
		if ("Product Type".equalsIgnoreCase(tradeType))
		{
			tradeClassificationName = tradeClass.getParent().getShortName();
		}
		else 
		{
			tradeClassificationName = tradeClass.getShortName();
		}
		if (log.isDebugEnabled()) { log.debug( getFacadeType() + " :Trade Classification :"  + tradeClassificationName ); }
		return tradeClassificationName;
	}
	/**
	 * Sets the type for the audit event if its not already set
	 * 			
	 * @param trade
	 */
	protected void setType(Trade trade)
	{
		// An explicit type set earlier takes precedence, so calling setTrade again never replaces
		// the type.
		String eventType = getType();

		//only set the type if it wasn't already set
		if(eventType == null )
		{
			eventType = getTradeClassificationName(trade);
			if (log.isDebugEnabled()) { log.debug( getFacadeType() + " :Event Type :"  + eventType ); }
			setType(eventType);
		}
	}
}
