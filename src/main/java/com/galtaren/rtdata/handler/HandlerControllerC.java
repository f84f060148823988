/*
 * Runs one processing stage on its own thread. handle() drops messages while the controller is
 * stopped; otherwise it optionally clones each message and appends it to a queue. The worker
 * thread created by start() removes messages in arrival order and passes each to the DataHandler.
 * Unless the handler returns null or marks the result aborted, the dequeued message goes to every
 * next controller and then to every registered listener. The queue, the next-controller set and
 * the listener set are shared between caller threads and the worker, and each is guarded by its
 * own monitor; stop() sets the flag and then wakes the worker through the queue monitor so the
 * loop can end.
 */
package com.galtaren.rtdata.handler;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.rtdata.DataHandler;
import com.galtaren.rtdata.Deployment;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.RTDataEntityC;
import com.galtaren.rtdata.RTMessage;
import com.galtaren.rtdata.RTMessageListener;
import com.galtaren.rtdata.deployment.DeploymentManager;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.util.StopWatchC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Controller that queues messages, passes them through its DataHandler on its own thread
 * and forwards the results to the next controllers and listeners.
 */
public class HandlerControllerC extends RTDataEntityC
        implements HandlerController, Runnable {

    /**
     * Holds the owning Deployment; setOwner stores a value here only when the owner is a
     * Deployment, so getOwner and getDeployment return a Deployment or null.
     */
    protected ValueHolderInterface parentDeployment = new ValueHolder();
    protected ValueHolderInterface dataHandler = new ValueHolder();
    /**
     * The backing set is synchronized, but it is read through the owned view from
     * _getOwnedNextControllers, and iteration locks that view.
     */
    protected ValueHolderInterface nextControllers = new ValueHolder(
            Collections.synchronizedSet(new HashSet()));
    /**
     * When true, handle() queues a clone, so this controller's handler does not work on the same
     * object that the sender and its other targets hold.
     */
    protected boolean copyOnWrite = false;
    /**
     * A persisted flag written only through setIsStarted; isStarted() reports the runtime state
     * from stopped instead.
     */
    protected boolean isStarted = false;
    
    /**
     * Starts true, so handle() drops everything until start() has run.
     */
    protected transient  boolean stopped = true;
    /**
     * Identifies the current worker; the loop exits once this no longer names the running thread,
     * which is how a thread left over from an earlier start gives way to a newer one.
     */
    private transient volatile Thread myThread = null;
    /**
     * The wait/notify handshake between callers and the worker uses this Vector's monitor.
     */
    protected transient Vector fifo = new Vector();
    protected transient Set listeners = Collections.synchronizedSet(new HashSet());
    /**
     * Accumulates wall-clock milliseconds per message, including forwarding, and is read by
     * getAverageHandlingTime.
     */
    protected transient long totalProcessingTime = 0;
    protected transient long numMessages = 0;

    // lazily created owned view of nextControllers
    protected transient Collection ownedNextControllers = null;
    
    /** We support this key as an application level key to set a sessionside variable for the thread(s) associated with this
     * controller.
     */
    public static final String FULLY_QUALIFIED_USER_KEY = "fquser";

    public void resetTransients() {
        super.resetTransients();
        
        // Dropping the cached view makes _getOwnedNextControllers wrap the current nextControllers
        // value again on the next use.
        ownedNextControllers = null;
    }
    
    /**
     * Get the DataHandler for this HandlerController
     */
    public DataHandler getDataHandler() {
        return (DataHandler) dataHandler.getValue();
    }

    /**
     * Set the DataHandler for this HandlerController
     */
    public void setDataHandler(DataHandler handler) {
        // The check runs before anything is stored, so a rejected handler leaves the previous one
        // in place; a null handler passes the check, is stored, and then the setOwner call throws
        // NullPointerException.
        if (handler instanceof DataHandlerDelegate) {
            RuntimeException e = new RuntimeException(
                    "handler cannot be instanceof DataHandlerDelegate...");
            log.error("HandlerControllerC.setDataHandler: ---->>>> ", e);
            throw e;
        }
        dataHandler.setValue(handler);
        handler.setOwner(this);
    }

    /** @see com.galtaren.rtdata.HandlerController#isStarted() */
    public boolean isStarted() {
        return !stopped;
    }

    /**
     * Synchronized with stop() and with the worker's exit block, so a start cannot interleave with
     * those.
     */
    public synchronized void start() {
        if (!stopped) {
            if (getLog().isDebugEnabled())
                getLog().debug(getFQName() + ": Controller is already started.");
            return;
        }

        if (getLog().isDebugEnabled())
            getLog().debug(getFQName() + ": Starting Controller.");
        // Cleared before the thread starts so the loop condition holds on its first test.
        stopped = false;

        // Create a Thread for this controller
        ThreadGroup tg = DeploymentManager.getInstance()
                .getDeploymentThreadGroup();
        // Daemon, in the deployment's thread group, named by the FQ name, at priority 5 + 3 = 8.
        myThread = new Thread(tg, this, getFQName());
        myThread.setDaemon(true);
        myThread.setPriority(Thread.NORM_PRIORITY + 3);
        myThread.start();

        // Perform dataHandler startup
        try {
            // The handler starts after the worker is already running; if it fails, the failure is
            // only logged and the controller stays started.
            getDataHandler().start();
        } catch (Exception e) {
            log.error("Exception: " + e.getMessage(), e);
        }
    }

    /** @see com.galtaren.rtdata.HandlerController#stop() */
    public synchronized void stop() {
        if (getLog().isDebugEnabled())
            getLog().debug(getFQName() + ": Stopping Controller.");
        // Set before the wakeup so that a woken worker fails its loop condition.
        stopped = true;

        // Perform dataHandler cleanup
        try {
            getDataHandler().stop();
        } catch (Exception e) {
            log.error("Exception: " + e.getMessage(), e);
        }
        notifyAll();
        // An idle worker waits on the queue monitor, so only this notify lets it observe stopped
        // and leave run().
        synchronized (fifo) {
            fifo.notifyAll();
        }
    }

    /** @see com.galtaren.rtdata.HandlerController#handle(com.galtaren.rtdata.RTMessage) */
    public void handle(RTMessage msg) {
        // Messages arriving while stopped are discarded without a log entry.
        if (stopped)
            return;

        RTMessage clone = msg;

        if (copyOnWrite) {
            try {
                clone = (RTMessage) msg.clone();
            } catch (CloneNotSupportedException e) {
                log.error("Exception: " + e.getMessage(), e);
                // A message that cannot be cloned is dropped after logging.
                return;
            }
        }

        handleImpl(clone);
    }

    protected void handleImpl(RTMessage message) {
        synchronized (fifo) {
            fifo.add(message);
            // A single notify is enough because only the current worker waits on the queue.
            fifo.notify();
        }
    }

    /** @see java.lang.Runnable#run() */
    public void run() {
        // set the session context for this thread from the fquser property setting.
        try {
            // The user name comes from the handler's custom field; without it the thread runs with
            // no session context set.
            CustomField fquserCF = getDataHandler().getCustomField(FULLY_QUALIFIED_USER_KEY);
            String fquser = null;
            if (fquserCF != null){
                fquser = (String)fquserCF.getValue();
            }

            if (fquser == null) {
                if (log.isDebugEnabled())
                    log.debug(getFQName()
                        + ": HandlerControllerC.run: " + FULLY_QUALIFIED_USER_KEY + " is null. SessionContext will not be set for this thread.");
            } else {
                // Qualify the user with the namespace of this controller, replacing any namespace given.
                if (super.getNamespace() != null) {
                    String namespaceName = super.getNamespace().getShortName();
                    // For example, with namespace short name "ns2", "user1@ns1" becomes
                    // "user1@ns2" and "user1" becomes "user1@ns2".
                    int atIndex = fquser.indexOf('@');
                    if (atIndex != -1) {
                        String user = fquser.substring(0, atIndex);
                        fquser = user + '@' + namespaceName;
                    } else {
                        fquser = fquser + '@' + namespaceName;
                    }
                }

                if (log.isDebugEnabled())
                    log.debug(getFQName()
                        + ": HandlerControllerC.run: Setting IdcSessionContext to " + FULLY_QUALIFIED_USER_KEY + ": " + fquser);

                IdcSessionContext ctx = null;
                // If the lookup throws IdcNoSuchObjectException, the catch below logs it and the
                // loop still runs without a session context.
                ctx = IdcSessionManager.getInstance().getSessionContextFromUserNamespacePath(fquser);
                IdcSessionManager.getInstance().setSessionContext(ctx);

            }
        } catch (IdcNoSuchObjectException e) {
            log.error("Exception: ", e);
        }

        // The main loop.
        while (!stopped && myThread == Thread.currentThread()) {
            try {
                // lock the fifo vector and wait on it if its size is zero
                synchronized (fifo) {
                    // Uses an if rather than a while; the check after the wait handles empty
                    // wakeups and replacement of this thread by going round the loop again.
                    if (fifo.size() == 0) {
                        try {
                            fifo.wait();
                        } catch (InterruptedException e) {
                            // unimportant
                        }
                    }

                    // didn't get any messages? just continue...
                    if (fifo.size() == 0 || myThread != Thread.currentThread())
                        continue;
                }

                long start = System.currentTimeMillis();

                // get the RTMessage
                RTMessage message = (RTMessage) fifo.remove(0);
                // Adds this controller's name to the message's trail before the handler sees it.
                message.addFootprint(getName());

                if (log.isInfoEnabled()) {
                    // log the message
                    log.info(getFQName() + "." + message.getThreadId() + ".IN "
                            + System.currentTimeMillis());
                    // log the queue size
                    log.info(getFQName() + " fifo.size() = " + fifo.size());
                }

                try {
                    // process and check

                    RTMessage transformedMessage = getDataHandler().handle(
                            message);

                    if (log.isInfoEnabled()) {
                        // now that message is out, we can log again...

                        // log the message
                        log.info(getFQName() + "." + message.getThreadId()
                                + ".OUT " + System.currentTimeMillis());
                        // log the queue size
                        log.info(getFQName() + " fifo.size() = " + fifo.size());
                    }

                    // A null result ends this message's processing; the finally block still counts
                    // it in the timing totals.
                    if (transformedMessage == null) {
                        if (getLog().isInfoEnabled())
                            getLog().info(
                                    getFQName()
                                            + ": HandlerControllerC.run: handler returned null for: "
                                            + message.getThreadId());
                        continue;
                    }
                    // An aborted result is not forwarded to any next controller or listener.
                    if (transformedMessage.isAbort()) {

                        if (getLog().isInfoEnabled())
                            getLog().info(
                                    getFQName()
                                            + ": HandlerControllerC.run: Aborting processing of RTMessage with threadId: "
                                            + message.getThreadId());

                        continue;
                    }

                    // StopWatch stuff in here
                    StopWatchC notifyWatch = null;
                    if (LogFactory.isTimingEnabled(this.getClass()))
                        notifyWatch = new StopWatchC(this.getClass(),
                                getFQName() + ": notifyListener: [tid: "
                                        + message.getThreadId() + "]");
                    // The dequeued message, not the handler's return value, is forwarded; the
                    // return value only decides whether forwarding happens.
                    _notifyListeners(message);
                    if (notifyWatch != null)
                        notifyWatch.stopAndLog();
                } finally {
                    long end = System.currentTimeMillis();

                    // Includes handler and forwarding time; since next controllers only queue the
                    // message, their own processing is not included.
                    totalProcessingTime += end - start;
                    numMessages++;
                }
            } catch (Exception e) {
                // Any failure is logged per message and the loop carries on with the next one.
                log.error("Exception: ", e);
            }
        } // end while
        
        // run() method exiting...
        if (log.isInfoEnabled())
            log.info(getFQName() + ": HandlerControllerC.run: Stopped and clearing fifo of: " + fifo.size() + " messages.");
        
        // Takes the same lock as start(), so only the thread that is still current clears the
        // queue and resets myThread; a superseded thread leaves the queue to its successor.
        synchronized (this) {
            if (myThread == Thread.currentThread()) {
                fifo.clear();

                myThread = null;
            }
        }
    }

    private void _notifyListeners(RTMessage message) {
        // Next controllers are notified first, each under the view's lock, then listeners under
        // the listener set's lock, so add and remove calls wait until a delivery finishes.
        Collection controllers = _getOwnedNextControllers();
        synchronized (controllers) {
            Iterator it = controllers.iterator();
            while (it.hasNext()) {
                HandlerController controller = (HandlerController) it.next();
                if (getLog().isDebugEnabled())
                    getLog().debug(
                            getFQName() + ": Notifying Controller: "
                                    + controller.getFQName()
                                    + " for message : "
                                    + message.getThreadId());
                // Every next controller receives the same reference unless its own copyOnWrite
                // makes it clone.
                controller.handle(message);
            }
        }
        // also notify the registered listeners
        synchronized(listeners)
        {
            Iterator it = listeners.iterator();
            while(it.hasNext())
            {       
                Object o = it.next();                 
                if(getLog().isDebugEnabled())
                    getLog().debug(getFQName() + ": Notifying Listener: " + ((RTMessageListener) o).toString());
                
                ((RTMessageListener) o).onMessage(message);
            }
        }
    }

    public Deployment getDeployment() {
        return (Deployment) getOwner();
    }

    public Entity getOwner() {
        return (Entity) parentDeployment.getValue();
    }

    public void setOwner(Entity e) {
        // this is being called for us when we are added to nextControllers for
        // a parent HandlerController. That works on reference. But the item
        // we add to the parent replaces the containment even though it is the
        // same object.
        if (e instanceof Deployment)
            parentDeployment.setValue(e);
        else if (e instanceof HandlerController) {

        }
        // Every owner, whatever its type, is also passed on to the superclass.
        super.setOwner(e);
    }

    public void addNextController(HandlerController nextController) {
        // Additions go through the owned view, which is built with this controller as its owner.
        _getOwnedNextControllers().add(nextController);
    }

    public void removeNextController(HandlerController nextController) {
        _getOwnedNextControllers().remove(nextController);
    }

    public List getNextControllers() {

        // Returns a copy made under the lock, so callers can iterate without holding it.
        ArrayList list = new ArrayList();
        Collection collection = _getOwnedNextControllers();
        synchronized (collection) {
            Iterator it = collection.iterator();
            Object o;
            while (it.hasNext()) {
                o = it.next();
                list.add(o);
            }
        }
        return list;
    }

    public void addListener(RTMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RTMessageListener listener) {
        listeners.remove(listener);
    }

    /** @see com.galtaren.rtdata.RTDataEntity#getFQName() */
    public String getFQName() {
        if (fqname == null) {
            // Built once; for example, deployment "d1" and name "c1" give "d1.c1". It is cached,
            // so a later rename is not reflected.
            StringBuilder buff = new StringBuilder(getDeployment().getFQName());
            buff.append('.');
            buff.append(getName());

            fqname = buff.toString();
        }

        return fqname;
    }

    public Log getLog() {
        if (log == null) // lazy setup for transient
        {
            // The logger category extends the package name with the FQ name, giving each
            // controller its own log category.
            log = LogFactory
                    .getLog("com.galtaren.rtdata.handler." + getFQName());
        }
        return log;
    }

    public void setCopyOnWrite(boolean value) {
        copyOnWrite = value;
    }

    public boolean getCopyOnWrite() {
        return copyOnWrite;
    }

    /** @see com.galtaren.rtdata.HandlerController#getNumQueuedMessages() */
    public int getNumQueuedMessages() {
        return fifo.size();
    }

    public void flushQueuedMessages() {
        // Discards queued messages without processing them or counting them in the averages.
        fifo.clear();
    }

    public long getAverageHandlingTime() {
        if (numMessages == 0)
            return 0;
        // Integer division; for example, 10 ms over 3 messages returns 3.
        return (totalProcessingTime / numMessages);
    }

    /** @see com.galtaren.rtdata.HandlerController#setIsStarted(boolean) */
    public void setIsStarted(boolean value) {
        isStarted = value;
    }

    public boolean getIsStarted() {
        return isStarted;
    }

    protected Collection _getOwnedNextControllers() {
        if (ownedNextControllers == null) {
            // Created on first use with no lock, and wraps whatever collection the value holder
            // contains at that moment.
            ownedNextControllers = new OwnedEntityCollectionC(this,
                    (Collection) nextControllers.getValue());
        }
        return ownedNextControllers;
    }
    
}
