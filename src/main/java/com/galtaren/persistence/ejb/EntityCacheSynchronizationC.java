/*
 * Receives JMS entity-update messages and, when the persistence MBean reports cache
 * synchronization as enabled, hands each one to an executor pool so the listener thread returns at
 * once. The pooled worker then calls the inherited processMessage with the flag true. Messages
 * that arrive while synchronization is disabled are dropped without processing.
 */
package com.galtaren.persistence.ejb;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.EntityUpdateHandlerThreadPoolFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistentEntityCacheSynchronizationC;

import javax.jms.Message;
import javax.jms.MessageListener;

public class EntityCacheSynchronizationC extends PersistentEntityCacheSynchronizationC implements MessageListener {
    private Log log = LogFactory.getLog(this.getClass());

    public void onMessage(Message aMessage) {
        try {
            if (PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabled()) {
                // Any exception from the MBean lookup or the submission is logged only at debug
                // level and swallowed, so onMessage returns normally.
                EntityUpdateHandlerThreadPoolFactory.getInstance().getEntityUpdateHandlerExecutorPool().execute(new EntityUpdateHandlerWorker(aMessage));
            }
        } catch (Exception e) {
            log.debug("ECS.onMessage: error when processing message " + aMessage, e);
        }

    }

    /**
     * The Worker that processes the Entity update messages in this app when coming from another app.
     */
    private class EntityUpdateHandlerWorker implements Runnable {
        private Message entityUpdateMessage;

        EntityUpdateHandlerWorker(Message msg) {
            entityUpdateMessage = msg;
        }

        public void run() {
            try {
                if (log.isDebugEnabled())
                    log.debug(new StringBuilder(100).append("EUHW.run : message=").append(entityUpdateMessage).toString());
                // Runs on a pool thread with the flag true; a failure here is logged at error
                // level and dropped.
                processMessage(entityUpdateMessage, true);
            } catch (Exception e) {
                log.error("EUHW.run : Exception while handling the multi-app entity update message.", e);
            }
        }
    }
}
