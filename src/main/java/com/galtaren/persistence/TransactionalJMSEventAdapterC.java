package com.galtaren.persistence;

import com.galtaren.jmsx.transactional.TransactionalJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Vector;

import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;

/**
 * Session event adapter used for sending transactional JMS messages.
 * 
 */
public class TransactionalJMSEventAdapterC extends SessionEventAdapter
{
    /**
     * Used for get logger to log messages
     */
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Send the JMS messages registered in the session once the unit of work has committed.
     * 
     * @param event the session event
     */
    public void postCommitUnitOfWork(SessionEvent event)
    {
        // The descriptors are placed in the session under this property name by code outside this
        // class.
        if (log.isDebugEnabled())
        {
            log.debug("TransactionalJMSEventAdapterC: sending jms messages after commit.");
        }
        try
        {
            Vector v = (Vector) event.getSession().getProperty("TRANSACTIONAL_JMS_MSG_DESCRIPTORS");
            // Messages are sent only after a successful commit, so a rolled-back unit of work
            // sends nothing.
            if ((v != null) && (v.size() > 0))
            {
                long t0 = System.currentTimeMillis();
                TransactionalJMSManager.getInstance().commit(v);
                long elapsedTime = System.currentTimeMillis() - t0;
                // Sends taking more than 2 ms are logged at warn level, so this message can be
                // frequent.
                if (elapsedTime > 2)
                {
                    log.warn(new StringBuilder(300)
                            .append(
                                    "TransactionalJMSEventAdapterC.postCommitUnitOfWork.INFO : JMS message sending Time taken=")
                            .append(elapsedTime).toString());
                }
            }
        }
        catch (Exception e)
        {
            // Send failures are logged and not rethrown; the database commit has already happened
            // and is not undone.
            log.warn(
                    "TransactionalJMSEventAdapterC: error when commiting TransactionalJMSManager",
                    e);
        }
    }

    /**
     * Nothing done.
     * 
     * @see org.eclipse.persistence.sessions.SessionEventAdapter#postReleaseUnitOfWork(org.eclipse.persistence.sessions.SessionEvent)
     */
    public void postReleaseUnitOfWork(SessionEvent event)
    {
    }

    /**
     * Nothing done.
     * 
     * @see org.eclipse.persistence.sessions.SessionEventAdapter#postRollbackTransaction(org.eclipse.persistence.sessions.SessionEvent)
     */
    public void postRollbackTransaction(SessionEvent event)
    {
    }
}
