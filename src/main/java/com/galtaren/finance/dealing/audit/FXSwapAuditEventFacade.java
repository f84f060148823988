package com.galtaren.finance.dealing.audit;

/**
 * FXSwapAuditEventFacade provides access to FXSwap information from 
 * AuditEvent object.
 *
 */
public interface FXSwapAuditEventFacade extends FXTradeAuditEventFacade 
{
	/**
	 * The near leg carries the request, quote and trade data that the swap facade reports.
	 */
	FXLegAuditEventFacade getNearLegAuditEventFacade();
	
	FXLegAuditEventFacade getFarLegAuditEventFacade();
}
