/*
 * Delivers utilization-level notifications on a worker thread. Producers call
 * addCreditUtilizations to enqueue a user with a batch of utilizations and wake a waiting worker.
 * run takes batches one at a time, switches the thread to that user's session context and sends
 * the notification. The queue is static, so all task instances share one backlog.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;
import com.galtaren.util.Tuple;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Sends utilization level notifications for queued credit utilizations in the session context of the given user.
 */
public class CreditUtilizationNotificationTaskC implements Runnable {

    private final static Queue<Tuple<User, Collection<CreditUtilization>>> creditUtilsQueue = new ConcurrentLinkedQueue<Tuple<User, Collection<CreditUtilization>>>();

    private static Log log = LogFactory.getLog(CreditUtilizationNotificationTaskC.class);

    private volatile boolean stopped = false;

    public void addCreditUtilizations(Collection<CreditUtilization> creditUtils, User user) {
        synchronized (creditUtilsQueue) {
            creditUtilsQueue.add(new Tuple(user,creditUtils));
            // notify rather than notifyAll wakes a single waiting worker per added batch.
            creditUtilsQueue.notify();
        }
    }

    /**
     * Sets the flag before notifying, so a worker woken here sees stopped and ends its loop.
     */
    public void stop() {
        synchronized(creditUtilsQueue) {
            stopped = true;
            creditUtilsQueue.notify();
        }
    }

    public void run() {

        while (!stopped) {
            try {
                synchronized (creditUtilsQueue) {
                    // An if rather than a loop: after any wake-up, spurious or interrupted,
                    // control falls through to poll. On an empty queue poll returns null and the
                    // loop comes round to wait again.
                    if (creditUtilsQueue.size() == 0 && !stopped) {
                        try {
                            creditUtilsQueue.wait();
                        } catch (InterruptedException e) {
                            // Eat it
                        }
                    }
                }

                // Polled after leaving the monitor; the concurrent queue handles adds that race
                // with this poll, and when several workers compete each batch goes to one of them.
                final Tuple<User, Collection<CreditUtilization>> cusTuple = creditUtilsQueue.poll();

                if (cusTuple != null) {
                    final User usr = cusTuple.first;
                    final Collection<CreditUtilization> cus = cusTuple.second;

                    if ((usr != null) && (cus != null)) {
                        final IdcSessionContext sc = IdcSessionManager.getInstance().getSessionContext(usr);
                        // The context is set on this worker thread before sending, so the
                        // notification runs as the queued user. It is not reset afterwards, so it
                        // stays until the next batch replaces it.
                        IdcSessionManager.getInstance().setSessionContext(sc);
                        CreditNotificationManagerC.getInstance().sendUtilizationLevelNotification(cus);
                    } else {
                        log.warn(new StringBuilder(200).
                                append("CreditUtilizationNotificationTaskC.run.WARN : Null user or credit utils. User=").
                                append(usr).append(",cus=").append(cus).toString());
                    }
                }
            } catch (Throwable e) {
                // Catching Throwable keeps the worker looping after any failure; the failed batch
                // has already been polled, so it is dropped once logged.
                log.error("CreditUtilizationNotificationTaskC.run.ERROR : Exception: " + e.getMessage(), e);
            }
        }
    }
}
