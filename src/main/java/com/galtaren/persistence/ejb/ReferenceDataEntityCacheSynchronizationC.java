/*
 * Receives JMS reference-data messages and, when the persistence MBean has cache synchronization
 * enabled, queues each one on the reference-data executor pool. The pool thread then calls the
 * inherited processMessage with the flag false. While synchronization is disabled, messages are
 * discarded unprocessed.
 */
package com.galtaren.persistence.ejb;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistentEntityCacheSynchronizationC;
import com.galtaren.persistence.ReferenceDataUpdateHandlerThreadPoolFactory;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ReferenceDataEntityCacheSynchronizationC extends PersistentEntityCacheSynchronizationC implements MessageListener {


    private Log log = LogFactory.getLog(this.getClass());

    public void onMessage(Message aMessage) {
        try {
            if (PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabled()) {
                // Failures in the MBean lookup or the submission are logged only at debug level
                // and then swallowed.
                ReferenceDataUpdateHandlerThreadPoolFactory.getInstance().getReferenceDataUpdateHandlerExecutorPool().execute(new ReferenceDataUpdateHandlerWorker(aMessage));
            }
        } catch (Exception e) {
            log.debug("RDCS.processMessage: error when processing message " + aMessage, e);
        }
    }

    /**
     * The Worker that processes the reference data update messages in this app when coming from another app.
     */
    private class ReferenceDataUpdateHandlerWorker implements Runnable {
        private Message RefDataMessage;

        ReferenceDataUpdateHandlerWorker(Message msg) {
            RefDataMessage = msg;
        }

        public void run() {
            try {
                if (log.isDebugEnabled())
                    log.debug(new StringBuilder(100).append("ReferenceDataUpdateHandlerWorker.run.DEBUG : message=").append(RefDataMessage).toString());
                // Passes false where the entity-update worker passes true; any exception is logged
                // at error level and dropped.
                processMessage(RefDataMessage, false);
            } catch (Exception e) {
                log.error("RDUH.run.ERROR : Exception while handling the multi-app message.", e);
            }
        }
    }

}
