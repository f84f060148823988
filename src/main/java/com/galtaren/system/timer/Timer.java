package com.galtaren.system.timer;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Timer service for scheduling one-shot callbacks for objects implementing java.util.Observer.
 * Requests are keyed by their parameter; a new request replaces a pending one with the same key.
 */
public class Timer {

    /**
     * Pool size comes from the timer configuration's default minimum worker count.
     */
    public ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(ConfigurationFactory.getTimerMBean().getDefaultMinWorkerObjects(), new TimerThreadFactory("TimerThreadGroup"));
    protected Log log = LogFactory.getLog(getClass());

    String name = null;
   
   /**
    * Key is the request parameter; value pairs the request with its scheduled future for
    * cancellation.
    */
   protected Map<Object, Tuple<TimerRequest, ScheduledFuture>> scheduledRequestsMap = new ConcurrentHashMap<Object, Tuple<TimerRequest, ScheduledFuture>>();

    Timer(String aName) {
        name = aName;
    }
    
    public static Timer getInstance(){
        return TimerFactory.getTimer();
    }

    /**
     * Returns a snapshot, so later scheduling does not affect the iteration.
     */
    public Iterator getIterator(){
        Collection<TimerRequest> trs = new ArrayList<TimerRequest>();
        for (Tuple<TimerRequest, ScheduledFuture> t: scheduledRequestsMap.values()){
            trs.add(t.first);
        }
        return trs.iterator();
    }

    /**
     * Submit a timer request using relative time
     */
    public void addRequest(Observer target, long offsetInMilliseconds, Object param) {

        TimerRequest req = new TimerRequest(target, offsetInMilliseconds, param);

        addToRequestSet(req);
    }
    
    /**
     * Submit a time request using absolute time
     */
    public void addRequest(Observer target, IdcDate date, Object param) {
        TimerRequest req = new TimerRequest(target, date, param);

        addToRequestSet(req);
    }

    /**
     * Submit a timer request using absolute time
     */
    public void addRequest(Observer target, IdcDateTime date, Object param) {
        if (log.isDebugEnabled())
            log.debug("Add request: IdcDateTime=[" + date.asJdkDate().getTime() + "]");
        TimerRequest req = new TimerRequest(target, date, param);

        addToRequestSet(req);
    }

    /**
     * Submit a timer request using absolute time
     */
    public void addRequest(Observer target, Date date, Object param) {
        TimerRequest req = new TimerRequest(target, date, param);

        addToRequestSet(req);
    }

    /**
     * Remove the given object from the scheduled timer
     */
    public void removeRequest(Observer target, Object param) {
        // Only the parameter matters for removal; with a null param the key is derived from the
        // target's hash code.
        TimerRequest req = new TimerRequest(target, param);

        removeFromRequestSet(req);
    }

    /**
     * Clear all the timer requests from the timer set
     */
    public void clearRequests() {
        if (log.isDebugEnabled())
            log.debug("Timer - clear");
        // Entries are dropped but the scheduled futures are not cancelled, so pending callbacks
        // still fire.
        scheduledRequestsMap.clear();
    }

    /**
     * Dismiss the timer by dropping all tracked requests.
     */
    public void dismiss() {
        // The scheduler is not shut down here, so dismissed() stays false after this call.
        scheduledRequestsMap.clear();
    }

    /**
     * Returns true if the scheduler has been shut down.
     */
    public boolean dismissed() {
        return scheduler.isShutdown();
    }


    protected boolean removeFromRequestSet(TimerRequest request) {

        boolean removed = false;
        // purge existing request for this object.
        Tuple<TimerRequest, ScheduledFuture> t = scheduledRequestsMap.get(request.getParam());
        if (t != null) {
            // cancel(false) lets a callback already running finish; removed is false if it had
            // completed.
            removed = t.second.cancel(false);
            scheduledRequestsMap.remove(request.getParam());
        }
        return removed;
    }
    
    protected synchronized void addToRequestSet(TimerRequest request) {

        // Completed entries are purged first so the map does not grow with finished one-shot
        // requests.
        cleanup();
        // first remove from the set
        removeFromRequestSet(request);

        // A past time gives a negative delay, which is clamped to zero so the callback runs
        // immediately.
        long delay = request.getTime().getTime() - System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug("Timer.addToRequestSet : Scheduling timer request=" + request + ",delay=" + delay);
        }
        ScheduledFuture sf = scheduler.schedule(new TimerWorker(request), (delay > 0)?delay:0, TimeUnit.MILLISECONDS);
        scheduledRequestsMap.put(request.getParam(), new Tuple<TimerRequest, ScheduledFuture>(request, sf));

    }

    /**
     * Get all timer requests
     * @return a iterator of TimerRequest objects
     */
    public synchronized Iterator getRequests() {
        return getIterator();
    }


    public boolean hasRequest(Object key) {
        Tuple<TimerRequest, ScheduledFuture> scheduledTask = scheduledRequestsMap.get(key);
        if (scheduledTask != null) {
            ScheduledFuture sf = scheduledTask.second;
            // Entries left in the map after running count as absent.
            return (!sf.isDone() && !sf.isCancelled());
        }

        return false;
    }

    /**
     * Flush completed tasks.
     */
    public synchronized void cleanup() {

        Collection<Object> trParams = new HashSet<Object>();
        trParams.addAll(scheduledRequestsMap.keySet());

        // Iterates a copy of the keys so removing entries does not interfere with the loop.
        for (Object param: trParams) {
            Tuple<TimerRequest, ScheduledFuture> t = scheduledRequestsMap.get(param);
            ScheduledFuture sf = (t != null) ? t.second : null;
            if (sf != null) {
                if (sf.isDone() || sf.isCancelled()) {
                    scheduledRequestsMap.remove(param);
                }
            }
        }
    }

    public Map getScheduledRequestsMap() {
        return Collections.unmodifiableMap(scheduledRequestsMap);
    }

    private class TimerThreadFactory implements ThreadFactory {
        final AtomicInteger threadNumber = new AtomicInteger(1);
        ThreadGroup tg = null;
        public TimerThreadFactory(String name) {
            tg = new ThreadGroup(name);
        }
        public Thread newThread(Runnable runnable) {
            return new Thread(tg, runnable, "TimerThread-"+threadNumber.getAndIncrement());
        }
    }

    
    /**
     * Schedule a one-off callback that is not tracked in the request map.
     * 
     * @param target Observer to callback
     * @param date when to wakeup.
     */
    public void executeSingleRequest(Observer target, IdcDateTime date) {
        
        // The fixed Boolean.TRUE parameter is passed to the observer's update().
        TimerRequest request = new TimerRequest(target, date, Boolean.TRUE);
        long delay = request.getTime().getTime() - System.currentTimeMillis();
        scheduler.schedule(new TimerWorker(request), (delay > 0)?delay:0, TimeUnit.MILLISECONDS);
    }

}
