package com.galtaren.jmsx;

import com.galtaren.jmsx.transactional.TransactionalJMSManager;
import com.galtaren.session.IdcSessionManager;

/**
 * Hands out the JMS managers: the non-transactional one, which sends at once, and the
 * transactional one, which sends the messages of the current transaction when it commits.
 */
public class JMSManagerFactory {

    private JMSManagerFactory() {
    }

    /**
     * @return the transactional manager when the session has a transaction, else the
     * non-transactional one
     */
    public static IJMSManager getJMSManager() {
        // The choice is made on every call from the current session, so a manager returned here
        // fits only the transaction state at that moment.
        if (IdcSessionManager.getInstance().getTransaction() != null) {
            return getTransactionalJMSManager();
        }
        return getNonTransactionalJMSManager();
    }

    public static IJMSManager getNonTransactionalJMSManager() {
        return JMSManager.getInstance();
    }

    public static IJMSManager getTransactionalJMSManager() {
        return TransactionalJMSManager.getInstance();
    }
}
