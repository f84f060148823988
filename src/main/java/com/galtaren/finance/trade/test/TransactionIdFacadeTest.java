package com.galtaren.finance.trade.test;

import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.persistence.TransactionIdService;
import com.galtaren.persistence.TransactionIdServiceFactory;
import com.galtaren.persistence.ejb.TransactionIdFacadeC;

/**
 * Transaction id facade for tests that reads and writes transaction ids directly on requests and trades.
 */
public class TransactionIdFacadeTest extends TransactionIdFacadeC{

    /**
     * Overrides the super method and returns no external system name.
     * @return null
     */
    protected String getExternalSystemName() {
        // With a null external system name, ts.getID receives null whenever a channel is given.
        return null;
    }

    /**
     * Gets the transaction id from the request or trade entity.
     * @return the transaction ID
     */
    public String getTransactionId() {
        // Any entity that is not a RequestC is cast to TradeC. Any other type causes a
        // ClassCastException.
        if (getEntity() instanceof RequestC)
                return ((RequestC) getEntity()).getTransactionID();
        else
            return ((TradeC) getEntity()).getTransactionID();
    }

    /**
     * Sets the transaction id on the request or trade entity.
     * @param id the transaction ID
     */
    public void setTransactionId(String id) {
        if (getEntity() instanceof RequestC)
             ((RequestC) getEntity()).setTransactionID(id);
        else
            ((TradeC) getEntity()).setTransactionID(id);
    }

    /**
     * Returns new system generated transaction id.
     * @return String - new transaction id
     */
    public String newTransactionId() {
        // The id is the current time in milliseconds as a decimal string, for example
        // "1700000000000". Two calls in the same millisecond return the same id.
        try {          
            return System.currentTimeMillis() + "";
        } catch (Exception e) {
            log.error("Transaction id error", e);
        }
        return null;
    }

    /**
     * Returns a new system generated transaction id when no channel is given, otherwise one from the {@link TransactionIdService}.
     * @return String - new transaction id, or null on error
     */
    public String generateNewTransactionId(String channel) {
        String id  = "";
        TransactionIdService ts = TransactionIdServiceFactory.getTransactionIdService();
        try {
            // A null channel skips TransactionIdService and uses the timestamp id. Any exception
            // is logged, and the method returns null instead of the initial empty string.
            if (channel == null) {
            	id = newTransactionId();
            } else {
            	id = ts.getID(getExternalSystemName(), channel);
            }
            return id;
        } catch (Exception e) {
            log.error("Transaction id error", e);
        }
        return null;

    }   
}
