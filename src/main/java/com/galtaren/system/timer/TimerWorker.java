/*
 * Runnable that Timer schedules to deliver one request, calling the target Observer's update with
 * a null Observable and the request's param as the argument.
 */
package com.galtaren.system.timer;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * TimerWorker calls update() on the observer.
 * If it receives an Exception, it logs it.
 */
public class TimerWorker implements Runnable {

    private TimerRequest request = null;
    protected static Log log = LogFactory.getLog(TimerWorker.class);

    private TimerWorker() {
    }

    TimerWorker(TimerRequest timerRequest) {
        this();
        request = timerRequest;
    }

    public void run() {
        try {
            request.getTarget().update(null, request.getParam());
            if (log.isDebugEnabled())
                log.debug("TimerWorker.run.DEBUG : Executed request " + request);
        } catch (Exception e) {
            // Catching here keeps run() from throwing; a scheduled executor would otherwise only
            // hold the exception in the task's future.
            log.error("TimerWorker.run.ERROR : exception while executing request=" + request, e);
        }
    }

}
