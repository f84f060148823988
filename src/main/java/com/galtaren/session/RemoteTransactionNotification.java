package com.galtaren.session;

import java.util.HashMap;

/**
 * Provides a mechanism to implement triggers that will be invoked after commit.
 * 
 * <p>Remote triggers are meant to be invoked after a transaction is successfully committed
 * on the run time JVM's. Things like expiring cache are great examples.
 *
 */
public interface RemoteTransactionNotification {

    /**
     * The method that will be invoked.
     */
    public static final String METHOD_NAME = "onCommit";
    
    /**
     * This key in the properties map passed into the trigger 
     * will have a value of {@link RemoteTransactionNotification#REMOTE_ONLY_VALUE} if only a remote trigger was
     * invoked on the commit. 
     */
    public static final String REMOTE_ONLY_KEY = "idc_handler_remote_only";

    /**
     * The value for the property that signals that only the remote trigger was invoked.
     * @see RemoteTransactionNotification#REMOTE_ONLY_KEY
     */
    public static final String REMOTE_ONLY_VALUE = "1";
    
    /**
     * The name of the event for remote transaction notifications.
     */
    public static final String EVENT_NAME = "REMOTE_TRANSACTION_EVENT_NAME";

    /**
     * Method invoked on commit of a transaction.
     * @param transactionInformation transaction specific information associated with the committed transaction.
     */
    public void onCommit(HashMap transactionInformation);
    
}
