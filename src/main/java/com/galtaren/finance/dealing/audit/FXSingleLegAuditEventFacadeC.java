/*
 * Presents an FX single-leg trade as a trade audit event by forwarding each accessor of the trade
 * facade interface to one FX leg facade kept in a field. Callers set the request, quote and trade
 * here, and the trade setter also hands the trade's FX leg to that leg facade. None of these
 * overrides calls this object's own getAuditEvent, so the leg facade holds the data they expose.
 */
package com.galtaren.finance.dealing.audit;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;

/**
 * Implementation of facade for transforming FXSingleLeg object into AuditEvent object.
 *
 */
public class FXSingleLegAuditEventFacadeC extends TradeAuditEventFacadeC implements FXSingleLegAuditEventFacade 
{
   /**
    * Created with the object and not reassigned in this class, so the getter gives callers the
    * same leg facade that backs all the overridden accessors.
    */
   protected FXLegAuditEventFacade fxLegAuditEventFacade = new FXLegAuditEventFacadeC();
   
   /**
    * {@inheritDoc}
    */
   public FXLegAuditEventFacade getFXLegAuditEventFacade()
   {
      return fxLegAuditEventFacade;
   }

	/**
	 * {@inheritDoc}
	 */
	public Request getRequest()
	{
		return fxLegAuditEventFacade.getRequest();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setRequest(Request request)
	{
		fxLegAuditEventFacade.setRequest(request);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Quote getQuote()
	{
		return fxLegAuditEventFacade.getQuote();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setQuote(Quote quote)
	{
		fxLegAuditEventFacade.setQuote(quote);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Trade getTrade()
	{
		return fxLegAuditEventFacade.getTrade();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setTrade(Trade trade)
	{
		// Casts so the FXSingleLeg overload runs; passing any other Trade type throws
		// ClassCastException.
		setTrade( (FXSingleLeg)trade);
	}
	
	/**
	 * Sets the trade and its FX leg on the leg facade.
	 * @param fxSingleLeg
	 */
	public void setTrade(FXSingleLeg fxSingleLeg)
	{
		fxLegAuditEventFacade.setTrade(fxSingleLeg);
		// Pairs the leg facade with the FX leg of the same trade set on the line above, so trade
		// and leg data stay consistent.
		fxLegAuditEventFacade.setFXLeg(fxSingleLeg.getFXLeg());
	}

	/**
	 * {@inheritDoc}
	 */
	public Organization getRequestOrganization()
	{
		return fxLegAuditEventFacade.getRequestOrganization();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Organization getQuoteOrganization()
	{
		return fxLegAuditEventFacade.getQuoteOrganization();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Counterparty getRequestLegalEntity()
	{
		return fxLegAuditEventFacade.getRequestLegalEntity();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Counterparty getQuoteLegalEntity()
	{
		return fxLegAuditEventFacade.getQuoteLegalEntity();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IdcDateTime getTradeDate()
	{
		return fxLegAuditEventFacade.getTradeDate();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getRequestExternalId()
	{
		return fxLegAuditEventFacade.getRequestExternalId();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Long getTradeId()
	{
		return fxLegAuditEventFacade.getTradeId();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getTradeGUID()
	{
		return fxLegAuditEventFacade.getTradeGUID();
	}
}
