/*
 * Presents an FX swap as a trade audit event by keeping two FX leg facades, one for the near leg
 * and one for the far leg. The request, quote and trade setters write into both leg facades, and
 * the swap setter then gives each facade its own leg, so both describe the same deal. Every getter
 * of the trade facade interface reads only from the near-leg facade, and the far-leg facade is
 * reached only through its own getter.
 */
package com.galtaren.finance.dealing.audit;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;

/**
 * Implementation of facade for transforming FXSwap object into AuditEvent object.
 *
 */
public class FXSwapAuditEventFacadeC extends TradeAuditEventFacadeC implements FXSwapAuditEventFacade 
{
	/**
	 * Source of every trade-level value this class returns, since each getter reads from it alone.
	 */
	protected FXLegAuditEventFacade nearLegAuditEventFacade = new FXLegAuditEventFacadeC();
	/**
	 * Filled by the same setters as the near-leg facade, but read only by callers that fetch it
	 * through getFarLegAuditEventFacade.
	 */
	protected FXLegAuditEventFacade farLegAuditEventFacade = new FXLegAuditEventFacadeC();
	
	/**
	 * {@inheritDoc}
	 */
	public FXLegAuditEventFacade getNearLegAuditEventFacade()
	{
		return nearLegAuditEventFacade;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public FXLegAuditEventFacade getFarLegAuditEventFacade()
	{
		return farLegAuditEventFacade;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Request getRequest()
	{
		return nearLegAuditEventFacade.getRequest();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setRequest(Request request)
	{
		nearLegAuditEventFacade.setRequest(request);
		farLegAuditEventFacade.setRequest(request);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Quote getQuote()
	{
		return nearLegAuditEventFacade.getQuote();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setQuote(Quote quote)
	{
		nearLegAuditEventFacade.setQuote(quote);
		farLegAuditEventFacade.setQuote(quote);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Trade getTrade()
	{
		return nearLegAuditEventFacade.getTrade();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setTrade(Trade trade)
	{
		// Casts so the FXSwap overload runs; any other Trade type throws ClassCastException.
		setTrade( (FXSwap)trade);
	}
	
	/**
	 * Sets the swap on both leg facades along with their near and far legs.
	 * @param fxSwap
	 */
	public void setTrade(FXSwap fxSwap)
	{
		nearLegAuditEventFacade.setTrade(fxSwap);
		farLegAuditEventFacade.setTrade(fxSwap);
		// Each facade first gets the whole swap and then its own leg, near for the first facade
		// and far for the second.
		nearLegAuditEventFacade.setFXLeg(fxSwap.getNearLeg());
		farLegAuditEventFacade.setFXLeg(fxSwap.getFarLeg());
	}

	/**
	 * {@inheritDoc}
	 */
	public Organization getRequestOrganization()
	{
		return nearLegAuditEventFacade.getRequestOrganization();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Organization getQuoteOrganization()
	{
		return nearLegAuditEventFacade.getQuoteOrganization();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Counterparty getRequestLegalEntity()
	{
		return nearLegAuditEventFacade.getRequestLegalEntity();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Counterparty getQuoteLegalEntity()
	{
		return nearLegAuditEventFacade.getQuoteLegalEntity();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IdcDateTime getTradeDate()
	{
		return nearLegAuditEventFacade.getTradeDate();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getRequestExternalId()
	{
		return nearLegAuditEventFacade.getRequestExternalId();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Long getTradeId()
	{
		return nearLegAuditEventFacade.getTradeId();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getTradeGUID()
	{
		return nearLegAuditEventFacade.getTradeGUID();
	}
}
