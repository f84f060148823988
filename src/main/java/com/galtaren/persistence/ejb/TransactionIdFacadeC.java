/*
 * Generates unique transaction ids for a trade or request entity by asking the
 * TransactionIdService. It chooses between a plain id and a prefixed one according to whether the
 * entity's trade is flagged SEF. Subclasses supply the external system name and the getter and
 * setter that keep the id on the entity. Both newTransactionId methods store the generated id
 * through setTransactionId and return it; generateNewTransactionId skips that final store. Errors
 * are logged and turn into a null return.
 */
package com.galtaren.persistence.ejb;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.facade.EntityFacadeC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.TransactionIdServiceFactory;

/**
 * Facade for handling unique transaction ids. Contains the default implementation for newTransactionId.
 *
 *
 */
public abstract class TransactionIdFacadeC extends EntityFacadeC implements TransactionIdFacade {
    /**
     * Local codes returned by getEntityType to pick the id style; they are not sent to the
     * service.
     */
    private static final int FXI = 0; // FXI trades
    private static final int SEF = 1; // SEF trades

    /**
     * Gets the external system name ( i.e. FXI/SEF ) that persistence is to use internally to generate trade ids.
     *
     * @return the external system name
     *
     */
    protected abstract String getExternalSystemName();

    public abstract String getTransactionId();

    public abstract void setTransactionId(String transactionId);

    public String newTransactionId() {

        com.galtaren.persistence.TransactionIdService ts = TransactionIdServiceFactory.getTransactionIdService();
        try {
            String id = null;
            int entityType = getEntityType();
            // getEntityType returns only these two values, so one of the two service calls always
            // runs.
            switch (entityType) {
                case FXI:
                    id = ts.getID(getExternalSystemName());
                    break;
                case SEF:
                    // SEF ids carry the USI prefix taken from the SEF MBean; FXI ids use the plain
                    // call.
                    id = ts.getIDWithPrefix(getExternalSystemName(), SEFMBeanC.getInstance().getSEFUSIPrefix());
                    break;
            }
            // The id is stored before it is returned; if the service throws, nothing is stored and
            // null is returned.
            setTransactionId(id);
            return id;
        } catch (Exception e) {
            log.error("Transaction id error", e);
        }
        return null;
    }

    public String newTransactionId(String channel) {

        com.galtaren.persistence.TransactionIdService ts = TransactionIdServiceFactory.getTransactionIdService();
        try {
            String id = null;
            // A null channel falls back to the channel-less overload, which already stores the id;
            // setTransactionId below then runs again with the same value.
            if (channel == null) {
                id = newTransactionId();
            } else {
                int entityType = getEntityType();
                switch (entityType) {
                    case FXI:
                        id = ts.getID(getExternalSystemName(), channel);
                        break;
                    case SEF:
                        id = ts.getIDWithPrefix(getExternalSystemName(), channel, SEFMBeanC.getInstance().getSEFUSIPrefix());
                        break;
                }
            }
            setTransactionId(id);
            return id;
        } catch (Exception e) {
            log.error("Transaction id error", e);
        }
        return null;
    }

    public String generateNewTransactionId(String channel) {
        com.galtaren.persistence.TransactionIdService ts = TransactionIdServiceFactory.getTransactionIdService();
        try {
            String id = null;
            if (channel == null) {
                // With no channel this delegates to newTransactionId, which stores the id on the
                // entity even though this method otherwise does not.
                id = newTransactionId();
            } else {
                int entityType = getEntityType();
                switch (entityType) {
                    case FXI:
                        id = ts.getID(getExternalSystemName(), channel);
                        break;
                    case SEF:
                        id = ts.getIDWithPrefix(getExternalSystemName(), channel, SEFMBeanC.getInstance().getSEFUSIPrefix());
                        break;
                }
            }
            return id;
        } catch (Exception e) {
            log.error("Transaction id error", e);
        }
        return null;
    }

    /**
     * Takes the trade from a Request, or uses the entity itself when it is a Trade; any other
     * entity, or a request without a trade, counts as FXI. For example, a Request whose trade
     * returns true from isSEF yields SEF (1), and a Trade returning false yields FXI (0).
     */
    private int getEntityType() {
        Trade trade = null;
        Entity entity = getEntity();
        if (entity instanceof Request) {
            Request r = (Request) entity;
            trade = r.getTrade();
        } else if (entity instanceof Trade) {
            trade = (Trade) entity;
        }
        return trade != null ? trade.isSEF() ? SEF : FXI : FXI;
    }
}
