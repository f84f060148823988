/*
 * Implements the trade reference and keeps a transaction id next to the entity. setTrade goes
 * through setEntity, which copies the trade's transaction id.
 */
package com.galtaren.message.dealing;

import com.galtaren.finance.trade.Trade;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.persistence.Entity;

public class TradeReferenceC extends EntityReferenceC implements TradeReference {
    private String transactionId;

    public Trade getTrade() {
        return (Trade) getEntity();
    }

    public void setTrade(Trade t) {
        setEntity(t);
    }

    /**
     * Requires a non-null Trade. Each call overwrites transactionId with the trade's value and
     * discards one set directly.
     */
    public void setEntity(Entity e) {
        super.setEntity(e);
        Trade t = (Trade) e;
        transactionId = t.getTransactionID();
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
