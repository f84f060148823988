package com.galtaren.persistence.ejb;

import com.galtaren.facade.EntityFacade;

/**
 * <p>Facade for handling unique transaction ids.</p>
 *
 *
 */
public interface TransactionIdFacade extends EntityFacade {
    /**
     * The name this facade is registered under.
     */
    public static final String FACADE_NAME = "TransactionIdFacade";

    /**
     * returns the transaction id associated with a trade or request.
     *
     * @return String the transaction id.
     */
    public String getTransactionId();

    /**
     * Creates and sets a new unique id for the given entity. It also sets the generated id on the entity.
     *
     * @return String the new transaction id
     */
    public String newTransactionId();

    /**
     * Creates and sets a new unique id using channel for the given entity. It also sets the generated id on the entity.
     *
     * @return String the new transaction id
     */
    public String newTransactionId(String channel);

    /**
     * sets the transaction id onto the trade or request
     *
     * @param transactionId the transaction id to be set
     */
    public void setTransactionId(String transactionId);

}
