package com.galtaren.finance.dealing.audit;

/**
 * FXTradeAuditEventFacade provides access to FXTrade information from 
 * AuditEvent object.
 *
 */
public interface FXTradeAuditEventFacade extends TradeAuditEventFacade
{
}
