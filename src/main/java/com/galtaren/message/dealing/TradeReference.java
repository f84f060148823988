/*
 * Declares a reference to a Trade entity that also carries the trade's transaction id.
 */
package com.galtaren.message.dealing;

import com.galtaren.finance.trade.Trade;
import com.galtaren.message.EntityReference;

public interface TradeReference extends EntityReference {
    public String getTransactionId();

    public void setTransactionId(String transactionId);

    public Trade getTrade();

    public void setTrade(Trade t);
}
