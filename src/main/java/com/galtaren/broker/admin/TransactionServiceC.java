/*
 * Manages transactions obtained from the IdcSessionManager singleton. get reports the current
 * transaction only while it is active. start creates a new one only when get finds none, and can
 * mark classes read-only on its unit of work. commit and release pass through to the transaction
 * and ignore null. Callers are expected to start and then commit or release the transaction they
 * got back; start returns null when a transaction is already active, so commit and release then do
 * nothing for that caller.
 */
package com.galtaren.broker.admin;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

import java.util.Vector;

/**
 *  Implementation of a transaction service.
 */
public class TransactionServiceC implements TransactionService
{
    /**
     *  Logger.
     */
    private Log log = LogFactory.getLog(getClass());

    /**
     *  @see com.galtaren.broker.admin.TransactionService#get()
     */
    public IdcTransaction get()
    {
        // An inactive transaction is reported as null, so start treats it the same as having none
        // and creates a fresh one.
        IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
        if (tx == null || !tx.isActive())
            tx = null;
        return tx;
    }

    /**
     *  Creates a new transaction.
     */
    protected IdcTransaction create()
    {
        IdcTransaction tx = null;
        try {
            // A failure to obtain a transaction is rethrown unchecked, with the cause attached.
            tx = IdcSessionManager.getInstance().newTransaction();
        }
        catch (IdcNoSuchObjectException noso)  {
            throw new IllegalStateException("Unable to create transaction", noso);
        }
        return tx;
    } // TransactionServiceC.create()

    /**
     *  @see com.galtaren.broker.admin.TransactionService#start()
     */
    public IdcTransaction start()
    {
        // The no-argument form only logs and then delegates with null, which start(Vector) treats
        // like an empty list.
        if (log.isDebugEnabled())  {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".start");
            log.debug(s.toString());
        }
        return start(null);
    }

    /**
     *  @see com.galtaren.broker.admin.TransactionService#start(java.util.Vector)
     */
    public IdcTransaction start(Vector<Class> readOnlyClasses)
    {
        IdcTransaction tx = null;
        try {
            // A new transaction is created only when none is active; otherwise tx stays null and
            // null is returned, so this caller does not own the outer transaction.
            if (get() == null)  {
                tx = create();
                // A null or empty list skips the unit-of-work call entirely.
                if (readOnlyClasses != null && !readOnlyClasses.isEmpty())
                    tx.getUOW().addReadOnlyClasses(readOnlyClasses);
            }
        }
        catch (IdcNoSuchObjectException noso)  {
            // This checked exception can only come from the unit-of-work step, since create
            // converts its own failure to IllegalStateException; tx is already set by then, so the
            // new transaction is still returned, just without read-only classes.
            log.error("Unable to start transaction", noso);
        }
        if (log.isDebugEnabled())  {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".start ");
            s.append("{ tx = ").append(tx);
            s.append(", readOnlyClasses = ").append(readOnlyClasses);
            s.append('}');
            log.debug(s.toString());
        }
        return tx;
    } // TransactionServiceC.start()

    /**
     *  @see com.galtaren.broker.admin.TransactionService#commit(com.galtaren.session.IdcTransaction)
     */
    public void commit(IdcTransaction tx)
    {
        if (log.isDebugEnabled())  {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".commit ");
            s.append("{ tx = ").append(tx);
            s.append('}');
            log.debug(s.toString());
        }
        // A null transaction, as start returns when one was already active, makes commit a no-op.
        if (tx != null)  {
            try  {
                tx.commit();
            }
            catch (RuntimeException iole)  {
                // Runtime failures are logged together with the transaction and rethrown
                // unchanged, so the caller still sees the failure and can go on to release.
                log.warn("Unable to commit transaction " + tx, iole);
                throw iole;
            }
        }
    }

    /**
     * @see com.galtaren.broker.admin.TransactionService#release(com.galtaren.session.IdcTransaction)
     */
    public void release(IdcTransaction tx)
    {
        if (log.isDebugEnabled())  {
            StringBuilder s = new StringBuilder(200);
            s.append(this).append(".release ");
            s.append("{ tx = ").append(tx);
            s.append('}');
            log.debug(s.toString());
        }
        // As with commit, null is ignored, so passing on whatever start returned is always
        // allowed.
        if (tx != null)
            tx.release();
    }

}  // End TransactionServiceC
