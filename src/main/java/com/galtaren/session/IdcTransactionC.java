/*
 * Wraps a persistence UnitOfWork together with the session context, a namespace, an attribute map
 * and lists of commit and release handlers. Callers obtain the unit through getUOW, then end it
 * with commit, commitAndResume or release. Commit and release clear the current thread's
 * transaction slot in IdcSessionManager and then pass each handler a message built from a copy of
 * the attributes. When the fake flag is set, no database work happens: isActive is always true,
 * commit only drops the unit and runs commit handlers, and remote functors and registration are
 * skipped.
 */
package com.galtaren.session;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.util.RemoteFunctorUtilC;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.sessions.UnitOfWork;

public class IdcTransactionC implements IdcTransaction {

    protected static Log log = LogFactory.getLog(IdcTransactionC.class);
    protected static Log timingLog = LogFactory.getLog("com.galtaren.session.IdcTransaction.Timing");
    private UnitOfWork uow;
    private Namespace namespace;
    private IdcSessionContext sessionContext;
    /**
     * Attribute store for the transaction; each handler run gets a copy of it as the message map.
     */
    private HashMap transactionInfo;
    /**
     * Created on the first addCommitHandler call and null until then, which handleCommit treats as
     * having nothing to run.
     */
    private Collection commitHandlers;
    private Collection releaseHandlers;
    /**
     * Set only by the boolean constructor; it decides the commit path, isActive, remote functor
     * registration and getRegisteredObject.
     */
    private boolean fakeTransaction = false;
    /**
     * Construction time in milliseconds, used only by toString.
     */
    private long createdTime = System.currentTimeMillis();
    private String name;

    /**
     * @deprecated Use {@link IdcSessionManager#newTransaction(IdcSessionContext)}
     * to obtain an IdcTransaction.
     */
    @Deprecated
    public IdcTransactionC(IdcSessionContext sessCtxt) {

        transactionInfo = new HashMap();
        sessionContext = sessCtxt;

        // If acquiring the session fails, uow stays null and namespace unset; the failure is
        // logged only at debug level, and afterwards getUOW throws and isActive returns false.
        try {
            uow = PersistenceFactory.newSession().acquireUnitOfWork();
            namespace = sessCtxt.getNamespace();
        } catch (PersistenceException e) {
            if (log.isDebugEnabled()) {
                log.debug("IdcTransaction: Error when creating a new session", e);
            }
        }
        
    }
    
    /**
     * Instantiate an IdcTransactionC and optionally give it a name.
     * @param sessCtxt the session context to be used to define the transaction.
     * @param aName optional name of the transaction.  A null value is acceptable.
     */
    public IdcTransactionC(final IdcSessionContext sessCtxt, final String aName) {
    	
    	//call regular constructor
    	this(sessCtxt);
    	//set name
    	this.name = aName;
    }    
    
    /**
     * Can create fake version of UnitOfWork
     */
    public IdcTransactionC(IdcSessionContext sessCtxt, boolean fake) {

        // sessCtxt must be non-null here because getNamespace is called on it.
        transactionInfo = new HashMap();
        sessionContext = sessCtxt;
        // The unit is a FakeUnitOfWork whatever the fake argument is; only fakeTransaction follows
        // the argument.
        uow = new FakeUnitOfWork();
        namespace = sessCtxt.getNamespace();
        fakeTransaction = fake;
    }

    /**
     * Instantiate an IdcTransactionC and optionally give it a name.
     * @param sessCtxt the session context to be used to define the transaction.
     * @param fake create a fake version of the underlying UnitOfWork
     * @param aName optional name of the transaction.  A null value is acceptable.
     */
    public IdcTransactionC(final IdcSessionContext sessCtxt, final boolean fake, final String aName) {
        
        //call regular constructor
        this(sessCtxt, fake);
        //set name
        this.name = aName;
    }     
    
    /**
     * @see com.galtaren.session.IdcTransaction#getUOW()
     */
    public UnitOfWork getUOW() throws IdcNoSuchObjectException {

        // uow is null after a commit, a failed commit or a failed construction, and all of these
        // are reported as an IdcNoSuchObjectException.
        if (uow == null || !uow.isActive()) {
            throw new IdcNoSuchObjectException("Unit of work is not active.");
        }
        
        UnitOfWork uow1 = uow;
        
        // The "ro-init" property makes the admin check run once per unit of work. If the context,
        // user lookup or cast throws, the error is logged, the property stays unset, and the next
        // call tries again.
        if(uow1.getProperty("ro-init") == null) {
        	try {
        		IdcSessionContext cont = getSessionContext();
        		User user = (User) cont.getUser();

        		// Admin users have every read-only class restriction removed from the unit.
        		if (user.isAdmin()) {
        			uow1.removeAllReadOnlyClasses();
        		}
     			
     			uow1.setProperty("ro-init", Boolean.TRUE);
     		} catch (Exception e) {
     		    log.error("IdcTransaction: getUOW exception ", e);
     		}
        }

        return uow;
    }

    /**
     * Returns true if Unit of Work can be used
     */
    public boolean isActive() {
        // A fake transaction counts as active even after commitFake has dropped its unit.
        if(fakeTransaction) {
            return true;
        }
        
        UnitOfWork uow;
        boolean isAvail = false;
        try {
            // Calling getUOW here also triggers its one-time admin read-only setup, and its
            // exception is turned into false.
            uow = getUOW();
            isAvail = uow.isActive();
        } catch (IdcNoSuchObjectException e) {
            if (log.isDebugEnabled()) {
                log.debug("IdcTransaction: UOW is NOT Available\n\n");
            }
        }
        return isAvail;
    }

    /**
     * @see com.galtaren.session.IdcTransaction#commit()
     */
    public void commit() throws DatabaseException, OptimisticLockException {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug("IdcTransaction: COMMITTING tx. for current thread: " + Thread.currentThread() + " where IdcTransaction is " + this);
        }

        if (fakeTransaction) {
            commitFake();
        } else {

            try {
                // Order matters: the database commit comes first, then the thread slot is cleared,
                // then commit handlers run. A RuntimeException thrown by a commit handler lands in
                // the catch below, so the release handlers also run and the exception is rethrown.
                uow.commit();
                long t1 = System.currentTimeMillis();
                modifyLocalTx();
                handleCommit();
                long t2 = System.currentTimeMillis();
                // Timing is logged when either phase takes more than 1000 ms or when timing debug
                // is on; for example, a 1200 ms commit with 50 ms of handlers logs
                // "commit=1200,handlers=50".
                if (t2 - t1 > 1000
                    || t1 - t0 > 1000 
                    || timingLog.isDebugEnabled()) {
                    log.info(new StringBuilder(200).append(
                        "IdcTransactionC.commit : Time taken for commit=")
                        .append(t1 - t0)
                        .append(",handlers=")
                        .append(t2 - t1)
                        .toString());
                }
            } catch (RuntimeException re) {
                if (log.isDebugEnabled()) {
                    log.debug("IdcTransaction: Error during commit: " + re.getMessage());
                }
                // Setting to null makes a later getUOW() throw
                // an IdcNoSuchObjectException.
                uow      = null;
                namespace = null;
                // On failure, the thread slot is still cleared, but release handlers run instead
                // of commit handlers. The unit is dropped without calling release on it.
                long t1 = System.currentTimeMillis();
                modifyLocalTx();
                handleRelease();
                long t2 = System.currentTimeMillis();
                if (t2 - t1 > 1000 
                    || t1 - t0 > 1000
                    || timingLog.isDebugEnabled()) {
                    log.warn(new StringBuilder(200).append(
                        "IdcTransactionC.commit : Time taken for commit failure=")
                        .append(t1 - t0)
                        .append(",handlers=")
                        .append(t2 - t1)
                        .toString());
                }
                // The original exception reaches the caller after cleanup.
                throw re;
            }
        }
    }

    /**
     * Commit a fake tx.
     */
    protected void commitFake() {
        // Setting to null makes a later getUOW() throw
        // an IdcNoSuchObjectException.
        uow = null;
        namespace = null;
        // No database call is made; only the thread slot and the commit handlers are affected.
        modifyLocalTx();
        handleCommit();
    }

    /**
     * Modify the IDCSessionManager's transaction store.
     */
    protected void modifyLocalTx() {
        // remove the transaction from the current thread
        IdcSessionManager.getInstance().setTransaction(null);
    }

    /**
     * @see com.galtaren.session.IdcTransaction#commitAndResume()
     */
    public void commitAndResume() 
        throws DatabaseException, OptimisticLockException {
        if (log.isDebugEnabled()) { 
            log.debug("IdcTransaction: commitAndResume for current thread: " + Thread.currentThread() + " where IdcTransaction is " + this);
        }

        // A fake transaction returns without running any handlers.
        if (fakeTransaction) {
            return;
        }

        try {
            long t0 = System.currentTimeMillis();
            // The unit stays usable and the thread binding is kept. On failure, release handlers
            // run, but the unit and the binding are both left in place.
            uow.commitAndResume();
            long t1 = System.currentTimeMillis();
            handleCommit();
            long t2 = System.currentTimeMillis();
            // Unlike commit, timing here is logged only when timing debug is on.
            if (timingLog.isDebugEnabled()) {
                log.info(new StringBuilder(200).append(
                    "IdcTransactionC.commitAndResume : Time taken for commit=")
                    .append(t1 - t0)
                    .append(",handlers=")
                    .append(t2 - t1)
                    .toString());
            }
        } catch (RuntimeException re) {
            if (log.isDebugEnabled()) {
                log.debug("IdcTransaction: Error during commitAndResume: " + re.getMessage());
            }
            handleRelease();
            throw re;
        }
    }

    /**
     * @see com.galtaren.session.IdcTransaction#release()
     */
    public void release() {
        // The null check covers a release after commit; in that case the thread slot is still
        // cleared and the release handlers still run.
        if (null != uow) {
            if (log.isDebugEnabled()) {
                log.debug("IdcTransaction: RELEASING tx. for current thread: " + Thread.currentThread() + " where IdcTransaction is " + this);
            }

            uow.release();
        }

        // setTransaction(null) clears whatever transaction the current thread holds, not
        // necessarily this one.
        modifyLocalTx();
        handleRelease();
    }

    /**
     * @see com.galtaren.session.IdcTransaction#getAttribute(Object)
     */
    public Object getAttribute(Object key) {
        // Plain HashMap access, so null keys and values are accepted.
        return transactionInfo.get(key);
    }

    /**
     * @see com.galtaren.session.IdcTransaction#setAttribute(Object, Object)
     */
    public void setAttribute(Object key, Object value) {
        transactionInfo.put(key, value);
    }

    /**
     * @see com.galtaren.session.IdcTransaction#removeAttribute(Object)
     */
    public Object removeAttribute(Object key) {
        return transactionInfo.remove(key);
    }

    public IdcSessionContext getSessionContext() {
        return sessionContext;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public void setNamespace(final Namespace aNamespace) {
        namespace = aNamespace;
    }

    /**
     * get the user from our IDC Session Context
     */
    public User getUser() {

        User user = null;
        try {
            // A null context, or a principal that is not a User, is logged and yields null.
            user = (User) getSessionContext().getUser();
        } catch (Exception e) {
            log.error("IdcTransaction: error retrieving user ", e);
        }

        return user;
    }

    public void setSessionContext(IdcSessionContext sessionCtxt) {
        sessionContext = sessionCtxt;
    }

    /**
     * @see com.galtaren.session.IdcTransaction#addCommitHandler(MessageHandler)
     */
    public void addCommitHandler(MessageHandler handler) {
        // Null handlers are ignored. Duplicates are kept and run once per registration, in the
        // order they were added.
        if (handler == null) {
            return;
        }

        if (commitHandlers == null) {
            commitHandlers = new ArrayList();
        }

        commitHandlers.add(handler);
    }

    /**
     * @see com.galtaren.session.IdcTransaction#addReleaseHandler(MessageHandler)
     */
    public void addReleaseHandler(MessageHandler handler) {
        if (handler == null) {
            return;
        }

        if (releaseHandlers == null) {
            releaseHandlers = new ArrayList();
        }
        releaseHandlers.add(handler);
    }

    /**
     * @see com.galtaren.session.IdcTransaction#addRemoteFunctor(Class)
     */
    public void addRemoteFunctor(final Class aClass) {
        // A null class or a fake transaction is skipped here; the String overloads reach the
        // three-argument method, which checks fakeTransaction itself.
        if (aClass != null && !fakeTransaction) {
            addRemoteFunctor(aClass.getName());
        }
    }

    /**
     * @see com.galtaren.session.IdcTransaction#addRemoteFunctor(String)
     */
    public void addRemoteFunctor(final String className) {
        addRemoteFunctor(className, null);
    }

    /**
     * @see com.galtaren.session.IdcTransaction#addRemoteFunctor(String, HashMap)
     */
    public void addRemoteFunctor(
        final String className,
        final HashMap contextData)
        throws IdcIllegalArgumentException {
        
        if (fakeTransaction) {
        	return;
        }
        
        // The functor is tied to the current unit of work, so registration depends on the state of
        // uow at this point.
        RemoteFunctorUtilC.addRemoteFunctor(className, contextData, uow);
    }

    protected void handleCommit() {
        if (commitHandlers != null) {

            // Every handler receives the same message. Only IdcException is caught, so any other
            // exception stops the remaining handlers and propagates to the caller.
            Message message = buildMessage();
            Iterator iterator = commitHandlers.iterator();
            while (iterator.hasNext()) {
                MessageHandler handler = (MessageHandler) iterator.next();

                try {
                    handler.handle(message);
                } catch (IdcException ie) {
                    //log it and continue executing
                	log.warn("Error executing Commit Handler: " + handler, ie);                	
                }
            }
        }
    }

    protected void handleRelease() {
        if (releaseHandlers != null) {

            // Release handlers follow the same rules as commit handlers: one shared message, and
            // only IdcException is tolerated.
            Message message = buildMessage();
            Iterator iterator = releaseHandlers.iterator();
            while (iterator.hasNext()) {
                MessageHandler handler = (MessageHandler) iterator.next();
                try {
                    handler.handle(message);
                } catch (IdcException ie) {
                    //log it and continue executing
                	log.warn("Error executing Release Handler: " + handler, ie);                	
                }
            }
        }
    }

    private Message buildMessage() {
        Message message = MessageFactory.newMessage();
        // The map is copied so that attributes changed after the message is built do not show up
        // in it; the values themselves are shared.
        Map newMap = new HashMap(transactionInfo);
        message.setMap(newMap);
        return message;
    }

    /**
     * Register the object passed in with the UnitOfWork.
     * 
     * <P>For a dependent or fake transaction the original entity is returned; if the
     * transaction does not have an active UOW, or registration fails, null is returned.
     */
    public Entity getRegisteredObject(final Entity e) {
        // The Dependent check can only be true for a subclass that implements Dependent.
        if (this instanceof Dependent || fakeTransaction) {
            return e;
        }

        // isActive goes through getUOW, so a null or inactive unit yields null instead of an
        // exception.
        if (isActive()) {
            try {
                return (Entity) uow.registerObject(e);
            } catch (Exception ex) {
                // A registration failure is hidden from the caller and shows up only as a null
                // result.
                return null;
            }
        }
        return null;
    }

    /**
     * Add Class to Read Only classes
     */
    public void addReadOnlyClass(final Class c) {
        // Read-only registration is skipped for fake or inactive transactions, and its failures
        // are silently ignored.
        if (isActive() && !fakeTransaction) {
            try {
                uow.addReadOnlyClass(c);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Add Classes to Read Only classes
     */
    public void addReadOnlyClasses(final Vector<Class> readOnlyClasses) {
        if (isActive() && !fakeTransaction) {
            try {
                uow.addReadOnlyClasses(readOnlyClasses);
            } catch (Exception ex) {
            }
        }
    }

    public boolean isFakeTransaction() {
        return fakeTransaction;
    }
    
    /**
     * @see com.galtaren.session.IdcTransaction#getName()
     */
    public String getName() {
        return name;
    }
    
    /**
     * @see com.galtaren.session.IdcTransaction#setName(java.lang.String)
     */
    public void setName(final String aName) {
    	name = aName;
    }
    
    public String toString() {
        
        // Null-safe: a missing context or a principal that is not a User prints as "N/A".
        Object usr = (sessionContext != null ? sessionContext.getUser() : null);
        String userName = (usr instanceof User ? ((User)usr).getFullName() : "N/A");
        
        return new StringBuilder(300).append(
            super.toString()).append(
            ",name=").append(
            name).append(
            ",createdTime=").append(
            createdTime).append(
            ",fake=").append(
            fakeTransaction).append(
            ",ns=").append(
            namespace).append(            
            ",context=").append(
            sessionContext).append(
            ",user=").append(
            userName)
                .toString();
    }

}
