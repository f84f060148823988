package com.galtaren.persistence;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.scheduler.Expiration;
import com.galtaren.scheduler.ScheduleFactory;
import com.galtaren.session.IdcSessionException;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Session event adapter used for processing transactional expirations.
 * 
 */
public class TransactionalExpirationEventAdapterC extends SessionEventAdapter
{
    /**
     * List of expirations to be started once the current transaction commits successfully.
     */
    public static final String XACT_EXPIRATIONS_START = "XACT_EXPIRATIONS_START";

    /**
     * List of expirations to be stopped once the current transaction commits successfully.
     */
    public static final String XACT_EXPIRATIONS_STOP = "XACT_EXPIRATIONS_STOP";

    /**
     * Used for get logger to log messages
     */
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Used for get logger to log messages in static way
     */
    protected static Log slog = LogFactory
            .getLog(TransactionalExpirationEventAdapterC.class);

    /**
     * Register a transactional expiration to be started once the current transaction commits
     * successfully. If the transaction fails, it will not be started. The begin flag of the
     * expiration will be set to true and the changes will be propagated once the transaction
     * commits successfully.
     * 
     * @param expiration the expiration
     * @exception IdcSessionException
     */
    public static void registerTransactionalExpiration(Expiration expiration)
    {
        IdcTransaction txn = IdcSessionManager.getInstance().getTransaction();

        // Registration is only allowed inside an active transaction, so a missing one throws
        // instead of starting the expiration at once.
        if (txn == null)
            throw new IdcSessionException(
                    "TransactionalExpirationEventAdapterC: error when adding transactional expiration: "
                            + "no transaction found in session.");

        UnitOfWork uow;
        try
        {
            uow = txn.getUOW();
        }
        catch (IdcNoSuchObjectException e)
        {
            throw new IdcSessionException(
                    "TransactionalExpirationEventAdapterC: error when adding transactional expiration: "
                            + "no UnitOfWork started in transaction.");
        }

        // The list is stored as a property on the unit of work, so it lives and dies with that
        // transaction.
        Session session = (Session) uow;

        // The list is created lazily the first time it is needed. Adding the same expiration twice
        // queues it twice.
        List list = (List) session.getProperty(XACT_EXPIRATIONS_START);

        if (list == null)
        {
            list = new ArrayList();
            session.setProperty(XACT_EXPIRATIONS_START, list);
        }

        if (slog.isInfoEnabled())
        {
            slog.info("TransactionalExpirationEventAdapterC: registered start for expiration " + expiration);
        }
        
        // The expiration is only queued here; it is started later by postCommitUnitOfWork.
        list.add(expiration);
    }

    /**
     * Register a transactional expiration to be stopped once the current transaction commits
     * successfully. If the transaction fails, it will not be stopped. The end flag of the
     * expiration will be set to true and the changes will be propagated once the transaction
     * commits successfully.
     * 
     * @param expiration the expiration
     * @exception IdcSessionException
     */
    public static void unregisterTransactionalExpiration(Expiration expiration)
    {
        IdcTransaction txn = IdcSessionManager.getInstance().getTransaction();

        if (txn == null)
            throw new IdcSessionException(
                    "TransactionalExpirationEventAdapterC: error when removing transactional expiration: "
                            + "no transaction found in session.");

        UnitOfWork uow;
        try
        {
            uow = txn.getUOW();
        }
        catch (IdcNoSuchObjectException e)
        {
            throw new IdcSessionException(
                    "TransactionalExpirationEventAdapterC: error when removing transactional expiration: "
                            + "no UnitOfWork started in transaction.");
        }

        Session session = (Session) uow;

        // If the expiration had been added to the list for starting, it will be removed from the
        // list because it has not yet been started.
        List list = (List) session.getProperty(XACT_EXPIRATIONS_START);

        boolean found = false;

        if (list != null)
        {
            // Start and stop cancel each other: an expiration both registered and unregistered
            // within one transaction is neither started nor stopped.
            found = list.remove(expiration);

            if (found)
            {
                if (slog.isInfoEnabled())
                {
                    slog.info("TransactionalExpirationEventAdapterC: stopped previously start expiration " + expiration);
                }
            }
        }

        // Only an expiration not pending a start is queued for stopping.
        if (!found)
        {
            list = (List) session.getProperty(XACT_EXPIRATIONS_STOP);

            if (list == null)
            {
                list = new ArrayList();
                session.setProperty(XACT_EXPIRATIONS_STOP, list);
            }

            if (slog.isInfoEnabled())
            {
                slog.info("TransactionalExpirationEventAdapterC: registered stop for expiration " + expiration);
            }           
            list.add(expiration);
        }
    }

    /**
     * Notify expirations to toggle begin and end flags and propagate changes into the database.
     * 
     * @param event the session event
     */
    public void postCommitUnitOfWork(SessionEvent event)
    {
        // Start and stop are handled in separate try blocks, so a failure in starts does not
        // prevent the stops from being processed.
        long dt = System.currentTimeMillis();
        try
        {
            List v = (List) event.getSession().getProperty(XACT_EXPIRATIONS_START);

            if ((v != null) && (v.size() > 0))
            {
                // Starts are committed before stops.
                ScheduleFactory.commitStartExpirations(v);
            }
        }
        catch (Exception e)
        {
            // Errors are logged and swallowed, because by this point the database commit has
            // already happened.
            log.warn(
                    "TransactionalExpirationEventAdapterC: error when commiting start expirations",
                    e);
        }

        try
        {
            List v = (List) event.getSession().getProperty(XACT_EXPIRATIONS_STOP);

            if ((v != null) && (v.size() > 0))
            {
                ScheduleFactory.commitStopExpirations(v);
            }
        }
        catch (Exception e)
        {
            log.warn(
                    "TransactionalExpirationEventAdapterC: error when commiting stop expirations",
                    e);
        }
        dt = System.currentTimeMillis() - dt;
        // Anything slower than 500 ms is reported at warn level.
        if (dt > 500)
            log.warn("TransactionalExpirationEventAdapterC.postCommitUnitOfWork.INFO : Time taken="
                    + dt);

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
