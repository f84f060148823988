/*
 * Runs a Promisable's perform on its own daemon thread, started from the constructor, and lets
 * callers steer it through a control flag. The Promisable receives this object as its callback and
 * calls yield, which blocks while the flag is SUSPEND and throws PromiseStoppedException when it
 * is STOP. The attempt methods change the flag under this object's monitor, and getResult waits on
 * the same monitor until performSafely records a result or failure and sets COMPLETED.
 */
package com.galtaren.system.promise;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.rmi.RemoteException;

/**
 * Default Promise implementation that runs the Promisable on a daemon thread.
 * */
public class PromiseC implements Promise, PromiseCallback
{

    /// THREAD CONTROL STATES
    
	private final static int THREAD_CONTROL_READY = 0;

    private final static int THREAD_CONTROL_RESUME = 1;

    private final static int THREAD_CONTROL_RUN = 2;

    private final static int THREAD_CONTROL_SUSPEND = 3;

    /**
     * Numeric order matters: attemptToStop acts on any value below this one, and yield loops while
     * the flag is at SUSPEND or above.
     */
    private final static int THREAD_CONTROL_STOP = 4;

    private final static int THREAD_CONTROL_COMPLETED = 5;


    /**
     * Lets the task thread call performSafely on this promise.
     */
    private class RunnableAdapter implements Runnable
    {
        public void run()
        {
            performSafely();
        }
    }

    private int threadControlFlag = THREAD_CONTROL_READY;

    private Object result;

    /**
     * Last non-null value the task passed to yield.
     */
    private Object status;

    /**
     * Set when perform throws or is stopped; getResult rethrows it wrapped.
     */
    private Exception failure;
    
    private Promisable promisable;
    
    protected Log log = LogFactory.getLog(getClass());

    /// CONSTRUCTION

    public PromiseC(Promisable aPromisable)
    {
    	promisable=aPromisable;
        // Set to RUN before the thread starts, so the first yield does not block.
        setThreadControlFlag(THREAD_CONTROL_RUN);
        start();

    }

    /// THREAD CONTROL METHODS

    public synchronized void attemptToResume()
    {

        // Only a suspended task can be resumed; a stopped or completed one keeps its state.
        if (threadControlFlag == THREAD_CONTROL_SUSPEND)
        {
            setThreadControlFlag(THREAD_CONTROL_RUN);
            notifyAll();
        }

    }

    public synchronized void attemptToStop()
    {
        // Applies from READY, RUN or SUSPEND. notifyAll wakes a task blocked in yield so it sees
        // STOP and throws.
        if (threadControlFlag < THREAD_CONTROL_STOP)
        {
            setThreadControlFlag(THREAD_CONTROL_STOP);
            notifyAll();
        }
    }

    public synchronized void attemptToSuspend()
    {
        if (threadControlFlag == THREAD_CONTROL_RUN)
        {
            // No notify is needed: the task sees the new flag at its next yield call.
            setThreadControlFlag(THREAD_CONTROL_SUSPEND);
        }
    }

    /**
     * Waits on this monitor until a notifyTask method sets COMPLETED and calls notifyAll;
     * interrupts are ignored and the wait resumes. A stored failure, including a stop, is thrown
     * as a RemoteException whose message is the Promisable's text followed by "failed".
     */
    public synchronized Object getResult() throws RemoteException
    {
        while (isCompleted() == false)
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException ie)
            {
                ;
            }

        }

        if (this.failure != null)
        {
            throw new RemoteException(promisable.toString()+ "failed",failure);
        }

        return this.result;

    }

    /**
     * Returns a Runnable that allows 'this' to be evaluated when the thread
     * is executed.
     */
    private Runnable getRunnable()
    {
        return new RunnableAdapter();
    }

    public Object getStatus()
    {
        return this.status;
    }

    public boolean isCompleted()
    {
        return (threadControlFlag == THREAD_CONTROL_COMPLETED);
    }

    protected synchronized void notifyTaskCompleted(Object result)
    {
        this.result = result;
        setThreadControlFlag(THREAD_CONTROL_COMPLETED);
        this.notifyAll();

    }

    protected synchronized void notifyTaskFailed(Exception exception)
    {
        this.failure = exception;
        log.warn("Failure = " + exception.toString());
        setThreadControlFlag(THREAD_CONTROL_COMPLETED);
        this.notifyAll();

    }

    /**
     * Hook called from yield on the task thread after each wait returns, while the monitor is
     * held.
     */
    protected void notifyTaskResumed()
    {
        // override me.
    }

    protected synchronized void notifyTaskStopped(PromiseStoppedException exception)
    {
        // A stop is stored as the failure, so getResult throws instead of returning a result.
        this.failure = exception;
        log.warn("Task stopped ");
        setThreadControlFlag(THREAD_CONTROL_COMPLETED);
        this.notifyAll();

    }

    /**
     * Hook called from yield on the task thread before each wait, while the monitor is held.
     */
    protected void notifyTaskSuspended()
    {
        // override me.
    }

    /**
     * Runs the Promisable and records its result or failure.
     */
    private final void performSafely()
    {

        try
        {
        	while(this.promisable== null)
        	{
        		log.warn("bad luck");
        	}
            Object result = promisable.perform(this);
            notifyTaskCompleted(result);
        }
        catch (PromiseStoppedException e)
        {
            notifyTaskStopped(e);
            return;
        }
        catch (IdcRuntimeException e)
        {
            notifyTaskFailed(e);
            return;

        }
        catch (Exception e)
        {
            notifyTaskFailed(e);
            return;
        }
        catch (Error e)
        {
            notifyTaskFailed(new Exception(e));
            throw e;
        }
        finally
        {
            setThreadControlFlag(THREAD_CONTROL_COMPLETED);

        }
    }

    private void setThreadControlFlag(int threadControlFlag)
    {
        this.threadControlFlag=threadControlFlag;
    }


    private final void start()
    {
        Thread th =new Thread(this.getRunnable());
        th.setDaemon(true);
        th.start();

    }
    /**
     * Called by the Promisable on the task thread; it records the status and, when suspended,
     * holds the task here until resumed or stopped.
     */
    public synchronized void yield(Object status)
    {
        if (status != null)
        {
            this.status = status;
        }

        // attemptToResume sets the flag back to RUN, which is below SUSPEND, so it ends the loop
        // and a later attemptToSuspend takes effect again.
        while (threadControlFlag >= THREAD_CONTROL_SUSPEND)
        {

            // Block while suspended; a stop request aborts the task.
            if (threadControlFlag == THREAD_CONTROL_STOP)
            {
                // Propagates out of perform to performSafely, which records it as a stop.
                throw new PromiseStoppedException();
            }

            try
            {
                notifyTaskSuspended();
                Thread.currentThread();
                log.debug("before waiting");
                // Releases the monitor while suspended; attemptToResume or attemptToStop calls
                // notifyAll to end the wait.
                this.wait();
                log.debug("before resuming");
                notifyTaskResumed();
            }
            catch(InterruptedException ie)
            {
                ;
            }

        }

    }
}
