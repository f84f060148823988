package com.galtaren.finance.dealing.audit;

/**
 * The interface for auditing FXSingleLeg Trades.
 */
public interface FXSingleLegAuditEventFacade extends FXTradeAuditEventFacade {
    
    /**
     * Gives the leg-level facade for the single leg of the trade.
     */
    public FXLegAuditEventFacade getFXLegAuditEventFacade();
    
}
