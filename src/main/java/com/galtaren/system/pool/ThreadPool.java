/*
 * Runs queued work items on a bounded set of daemon threads, each wrapping its own Worker built by
 * reflection from the given class. performWork appends data to a shared FIFO list, blocking while
 * the list is full. It then hands the oldest entry to an idle thread popped from the waiting
 * stack, or to a newly created thread if none is idle and the worker count is below the maximum.
 * Each WorkerThread sleeps on its own monitor until wake gives it data, runs the Worker under the
 * submitting user's session context, and then calls schedule to take the next entry or push itself
 * back onto the stack. The waiting stack's monitor guards both the stack and the queue.
 */
package com.galtaren.system.pool;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.Stack;

public class ThreadPool
{
    /**
     * Prefix for every log line and for the names given to created Worker instances.
     */
    private String name;

    /**
     * Idle threads, reused last-in-first-out. Its monitor also guards workFIFOEntries and is
     * notified whenever an entry is removed, so a blocked submitter rechecks the queue size.
     */
    private Stack waiting;

    /**
     * Every thread created so far; its size caps creation and numbers new workers.
     */
    private ArrayList workers;

    /**
     * Pending items, either raw data or UserDataHolder; appended at the end and always taken from
     * index 0.
     */
    private ArrayList workFIFOEntries;

    private int maxNumberOfWorkers;

    /**
     * performWork blocks while this many entries are pending; with the default of 30, a 31st
     * submission waits until a thread removes one.
     */
    private int maxSizeOfWorkQueue=DEFAULT_MAX_SIZE_OF_WORK_QUEUE;

    private Class workerClass;

    /**
     * Upper bound in milliseconds on each wait for queue space, so a blocked submitter rechecks at
     * least once a minute even without a notify.
     */
    private int SLEEP_TIME=60000;

    public static final int DEFAULT_MAX_SIZE_OF_WORK_QUEUE=30;

    /**
     * Replaced by the logger passed to the constructor.
     */
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Uses the default queue limit and a logger named after this class.
     */
    public ThreadPool(String name, int max, Class workerClass) throws IllegalAccessException, InstantiationException
    {
        this(name, max, DEFAULT_MAX_SIZE_OF_WORK_QUEUE, workerClass, LogFactory.getLog("com.galtaren.system.pool.ThreadPool"));
    }

    public ThreadPool(String name, int max, int maxSizeOfWorkQueue, Class workerClass, Log log) throws IllegalAccessException, InstantiationException
    {
        // Field initializers run before this delegated body, so its debug output reports the
        // default queue limit, not the value applied on the next line.
        this(name, max, workerClass, log);
        this.setMaxSizeOfWorkQueue(maxSizeOfWorkQueue);
    }

    public ThreadPool(String name, int max, Class workerClass,Log log) throws IllegalAccessException, InstantiationException
    {
        this.name=name;

        this.log= log;

        if (this.log.isDebugEnabled())
        {
            logDebug("initializing thread pool " + this.name);
            logDebug(" maximum number of worker threads: " + max);
            logDebug(" sleep time between checks: "+SLEEP_TIME);
            logDebug(" max Entries in work queue: " + maxSizeOfWorkQueue);
        }

        // No threads are started here; performWork creates them lazily up to this count.
        maxNumberOfWorkers=max;

        waiting=new Stack();

        workFIFOEntries = new ArrayList();

        this.workerClass=workerClass;

        workers=new ArrayList();
    }


    public void setMaxSizeOfWorkQueue(int maxSizeOfWorkQueue)
    {
        // Submitters already blocked see the new limit the next time they recheck the loop
        // condition.
        this.maxSizeOfWorkQueue=maxSizeOfWorkQueue;
    }

    public int getMaxSizeOfWorkQueue()
    {
        return this.maxSizeOfWorkQueue;
    }

    public String getName()
    {
        return name;
    }
    public void performWork(User user, Object data)
    {

        // Pairing the data with the user lets the worker thread run it inside that user's session
        // context.
        performWork(new UserDataHolder(user, data));
    }

    public void performWork(Object data)  throws IdcIllegalArgumentException
    {
        if(data == null)
            throw new IdcIllegalArgumentException("Data was found to be null. Perform work should be called with a valid data.");

        // Used only to report in the debug log how long the submitter waited for queue space.
        final long startTime = System.currentTimeMillis();
        logDebug("performWork");
        // Wait while the work queue is full.
        // Essentially this mechanism can accomodate maxQueue + numberOfworkerThreads
        // without being refused.
        // Checking must be done in a loop to address spurious wake ups.
        synchronized (waiting)
        {
            while (workFIFOEntries.size() >= this.maxSizeOfWorkQueue)
            {
                if (log.isDebugEnabled())
                {
                    logDebug("Reached maxQueueWork. Waiting #" + SLEEP_TIME + " msec or less");
                }

                try
                {
                    // Releases the monitor until a dispatch notifies or the timeout passes; an
                    // interrupt is only logged and the loop rechecks, so the submission is never
                    // abandoned.
                    waiting.wait(SLEEP_TIME);
                }
                catch (InterruptedException ie)
                {
                    if (log.isDebugEnabled())
                        logDebug("Wait Interrupted:" + ie.toString());
                }
            }

            // Appended at the tail so entries are handed out in submission order.
            workFIFOEntries.add(data);
        }


        final long endTime = System.currentTimeMillis();
        if (log.isDebugEnabled())
        {
            logDebug("wait time before work could be added to Queue is " + (endTime - startTime) + ", Queue size is "
                    + workFIFOEntries.size());
        }

        // Now check if there are any worker threads that are waiting for work
        // Or if there are any worker threads available at all.
        synchronized (waiting)
        {

            // The lock was released after queueing, so another thread may already have taken the
            // entry; hence the empty check below.
            if (waiting.isEmpty() == false)
            {
                //There are threads waiting for work
                if (workFIFOEntries.isEmpty())
                {
                    // return without much ado
                    return;
                }
                WorkerThread w = null;
                // Pops the most recently idled thread and gives it the oldest entry; the notify
                // wakes one submitter blocked on a full queue, since space was just freed.
                w = (WorkerThread) waiting.pop();
                Object firstData = workFIFOEntries.remove(0);
                w.wake(firstData);
                waiting.notify();
                return;
            }
        }


        // Now there are no free threads. Either one of the busy workers
        // picks up the work when it is done, or a new worker is spun up
        // and assigned the work.

        // Make sure that max worker threads are not reached
        if (workers.size() < maxNumberOfWorkers)
        {
            // Reached only when no thread was idle; below the maximum a new thread is created,
            // otherwise the entry stays queued until a busy thread finishes and takes it in
            // schedule.
            WorkerThread w = createWorker();
            // Now assign work
            synchronized (waiting)
            {
                // Other threads may have drained the queue since the entry was added, so the head
                // is taken only if present.
                if (workFIFOEntries.isEmpty() == false)
                {
                    Object firstData = workFIFOEntries.remove(0);
                    w.wake(firstData);
                    waiting.notify();
                }
            }
        }


    }

    /**
     * Builds a Worker through its no-argument constructor and wraps it in a started daemon thread.
     * Numbers come from the list size before adding, e.g. pool "mail" with two threads gives
     * Worker "mail-3" and thread "Worker#3". Reflection failures are logged and null is returned.
     */
    protected WorkerThread createWorker()
    {
        try
        {
            Worker worker=(Worker) workerClass.newInstance();
            worker.setName(this.getName() + '-' + (workers.size() + 1));
            WorkerThread w = new WorkerThread("Worker#" + (workers.size() + 1), worker);
            synchronized (workers)
            {
                workers.add(w);
            }
            // Daemon threads do not keep the JVM alive after other threads end.
            w.setDaemon(true);
            w.start();


            return w;
        }
        catch (InstantiationException ie)
        {
            log.error("Can't create worker class: "+workerClass,ie);

        }
        catch (IllegalAccessException iae)
        {
            log.error("Can't create worker class: "+workerClass,iae);

        }
        return null;
    }

    /**
     * Each worker drops its work through WorkerThread.destroy. Clearing the list lets later
     * performWork calls create fresh workers.
     */
    public void destroy()
    {
        for (int i = 0; i < workers.size(); i++)
        {
            ((WorkerThread) workers.get(i)).destroy();
        }
        workers.clear();
        synchronized (waiting)
        {
            // Clearing the stack stops later submissions from handing entries to destroyed
            // threads; queued entries are left in place.
            waiting.clear();
        }
    }

    protected void finalize() throws Throwable
    {
        // Ends the worker loops when the pool itself is collected.
        this.destroy();
        super.finalize();
    }

    /**
     * Called by a worker thread after finishing an item: it takes the oldest pending entry
     * directly, or else puts itself on the idle stack.
     */
    private void schedule(WorkerThread w)
    {
        synchronized (waiting)
        {
            if (workFIFOEntries.isEmpty() == false)
            {
                w.wake(workFIFOEntries.remove(0));
                waiting.notify();
                return;
            }
        }
        if (log.isDebugEnabled())
        {
            logDebug("Pushing worker thread to stack- thread number: " + w.getName());
        }

        synchronized(waiting)
        {
            // Rechecked because an entry may have been queued while the lock was released for
            // logging; without this the entry could sit in the queue while this thread goes idle.
            if (workFIFOEntries.isEmpty() == false)
            {
                w.wake(workFIFOEntries.remove(0));
                waiting.notify();
                return;
            }
            // Prevents pushing the same thread twice and keeps destroyed threads, whose worker is
            // null, off the stack.
            if (waiting.indexOf(w) < 0 && w.worker != null)
            {
                waiting.push(w);
                waiting.notify();

            }
        }
        if (log.isDebugEnabled())
        {
            logDebug("Successfully pushed to stack- Number of available worker threads is " + waiting.size());
        }
    }

    /**
     * One pool thread. A null worker means it has been destroyed; a null userData means it is
     * idle.
     */
    private class WorkerThread extends Thread
    {
        private Worker worker;

        private UserDataHolder userData;

        WorkerThread(String id, Worker aWorker)
        {
            super(id);
            this.worker = aWorker;
            this.userData = null;
        }

        /**
         * Does not interrupt: a busy thread finishes its current item and then exits its loop, and
         * a sleeping thread is notified so it sees the null worker and exits.
         */
        public void destroy()
        {
            this.worker = null;
            this.userData = null;
            synchronized (this)
            {
                this.notify();
            }
        }


        public void wake(Object data)
        {

            // Raw data is wrapped with no user, so run always reads a holder.
            if (data instanceof UserDataHolder)
                this.userData = (UserDataHolder)data;
            else
                this.userData = new UserDataHolder(null, data);

            synchronized (this)
            {
                this.notify();
            }
        }

        public void run()
        {


            // As long as you are not destroyed
            while (worker != null)
            {
                // fall asleep
                if (userData == null)
                {
                    try
                    {
                        if (log.isDebugEnabled())
                        {
                            logDebug(this.getName() + " is waiting for work");
                        }
                        synchronized (this)
                        {
                            // Rechecked under the monitor because wake or destroy may have
                            // happened since the outer check.
                            if (userData == null && worker != null)
                                this.wait();
                        }


                    }
                    catch (InterruptedException e)
                    {
                        if (log.isDebugEnabled())
                        {
                            // Any interrupt just restarts the loop, which rechecks worker and
                            // userData.
                            logDebug(this.getName() + " is interrupted to do some work", e);
                        }
                        // go back to sleep again.
                        continue;
                    }
                }


                // got some work to do
                if (userData != null)
                {
                    if (log.isDebugEnabled())
                    {
                        logDebug("Work going to be performed by " + this.getName());
                    }

                    try
                    {
                        IdcSessionManager mgr=IdcSessionManager.getInstance();
                        IdcSessionContext ctxt=null;

                        // Without a user, the context is set to null so the previous item's
                        // context is not reused.
                        if (userData.getUser() != null)
                        {

                            ctxt=mgr.getSessionContext(userData.getUser());

                        }

                        mgr.setSessionContext(ctxt);
                        worker.run(userData.getData());
                        mgr.setSessionContext(null);
                    }
                    catch (Exception e)
                    {
                        // The exception is logged and the thread continues with the next item.
                        logError("Worker exception for " + this.getName(), e);

                    }

                    if (log.isDebugEnabled())
                    {
                        logDebug("Work completed by " + this.getName());
                    }

                }

                // Cleared before schedule so the entry schedule hands over through wake is not
                // erased afterwards.
                userData = null;

                //push myself back to the pool
                if (worker != null)
                    schedule(this);
            }


        }
    }

    /**
     * Pairs queued data with the submitting user; the user is null for data passed straight to
     * performWork(Object).
     */
    private class UserDataHolder
    {
        User user;
        Object data;

        UserDataHolder(User user, Object data)
        {
            this.user = user;
            this.data = data;
        }

        Object getData()
        {
            return this.data;
        }

        User getUser()
        {
            return this.user;
        }
    }

    private void logDebug(String message)
    {
        // Adds the pool name and "[P]" so lines from several pools can be told apart.
        log.debug(getName() + "[P]: " + message);
    }

	private void logDebug(String message, Throwable th)
    {
        log.debug(getName() + "[P]: " + message, th);
    }

    private void logError(String message, Throwable th)
    {
        log.error(getName() + "[P]: " + message, th);
    }

}
