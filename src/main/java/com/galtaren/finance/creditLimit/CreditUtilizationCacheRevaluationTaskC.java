/*
 * Runs a long-lived loop, and each pass runs under a private lock. A pass rolls the end-of-day
 * trade dates forward and, when enabled, recalculates the realtime exposure of every cached credit
 * utilization and publishes dealing limit revaluations. It then schedules fetch and stale-rebuild
 * jobs on the notification manager's pooled executor. The pass count drives the periodic fetch,
 * forceFetch triggers an early one, and lastStaleUpdatedTime spaces out the stale rebuilds. Each
 * pass ends by waiting on the lock for the configured period, shortened by the revaluation time
 * when it fits, and stop ends the loop once the current pass finishes.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.businessCenter.EndOfDayService;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

public class CreditUtilizationCacheRevaluationTaskC implements Runnable {

    private static Log log = LogFactory.getLog(CreditUtilizationCacheRevaluationTaskC.class);

    /**
     * Counts passes since a fetch job was last scheduled; it is reset to zero whenever a fetch is
     * submitted.
     */
    private AtomicInteger count = new AtomicInteger();

    private boolean stopped = false;

    private final Object lock = new Object();

    private static int HALF_HOUR = 30 * 60 * 1000;

    private static EndOfDayService endOfDayService = EndOfDayServiceFactory.getEndOfDayService();

    /**
     * Static and public, so it is shared by all task instances and can be set directly as well as
     * through forceFetch(). The next pass where the periodic fetch does not fire clears it.
     */
    public static volatile boolean forceFetch = false;

    /**
     * Initialized at class load, so the first stale rebuild comes only after one full stale period
     * has passed.
     */
    public static volatile long lastStaleUpdatedTime = System.currentTimeMillis();

    public void run() {
        while (!stopped) {
            try {

                synchronized (lock) {
                    // If the current trade date has changed, update the same
                    endOfDayService.updateCurrentTradeDate();

                    // If the current NZD trade date has changed, update the same
                    endOfDayService.updateCurrentNZDTradeDate();

                    // Read at the start of the pass and possibly shortened below by the
                    // revaluation time, so passes keep a steady cadence.
                    long period = CreditLimitConstants.adminConfigMBean.getRealtimeCreditUtilizationCacheRevaluationPeriod();

                    count.incrementAndGet();

                    if (CreditLimitConstants.adminConfigMBean.isPeriodicRealtimeCreditUtilizationCacheRevaluationEnabled()) {
                        long t0 = System.currentTimeMillis();
                        // Calculate / Recalculate realtime credit exposure
                        Collection<CreditUtilization> creditUtils = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getAllCreditUtilizations();

                        for (CreditUtilization cu : creditUtils) {
                            cu.getRealtimeCreditUtilization().recalculate();
                        }

                        if (log.isDebugEnabled()) {
                            log.debug(new StringBuilder(200).append("CUCRT.update.DEBUG : Time taken for credit util calcs=").append((System.currentTimeMillis() - t0)).
                                    append(",creditUtils.size=").append(creditUtils.size()).toString());
                        }

                        // If revaluation is enabled, publish the notifications for revaluation
                        if (CreditLimitConstants.configMBean.isCreditRecalculationEnabled()) {
                            CreditLimitSubscriptionManagerC.getInstance().revaluateCreditDealingLimits();
                        }

                        // From here t0 holds elapsed milliseconds, not a timestamp.
                        t0 = System.currentTimeMillis() - t0;

                        if (log.isDebugEnabled()) {
                            log.debug(new StringBuilder(200).append("CUCRT.update.DEBUG : Revaluation count=").append(count).
                                    append(",total time took ms=").append(t0).toString());
                        }

                        // Subtracts only when the work fits inside the period. With period 1000
                        // and work 300 the wait is 700; work of 1000 or more keeps the full 1000,
                        // so wait never receives zero or a negative value.
                        if (t0 < period) {
                            period -= t0;
                        }
                    }

                    // With a 1000 ms period this fires every 1800 passes, roughly every half hour;
                    // the count must reach the value, and a zero period makes the division
                    // throw.
                    if ((count.get() >= (HALF_HOUR / CreditLimitConstants.adminConfigMBean.getRealtimeCreditUtilizationCacheRevaluationPeriod())) &&
                            CreditLimitConstants.configMBean.isCreditUtilizationPeriodicMemoryFetchEnabled()) {
                        count.set(0);
                        CreditNotificationManagerC.getInstance().getPooledExecutor().
                                execute(new CreditUtilizationCacheFetchFromSubscriptionsC());
                    } else if (forceFetch) {
                        forceFetch = false;
                        count.set(0);
                        CreditNotificationManagerC.getInstance().getPooledExecutor().
                                execute(new CreditUtilizationCacheFetchFromSubscriptionsC());
                    }

                    // Update stale entries if time elapsed
                    if ((System.currentTimeMillis() - lastStaleUpdatedTime) >
                            CreditLimitConstants.adminConfigMBean.getCreditUtilizationCacheEntryUpdateStalePeriod()) {
                        // This check is independent of the fetch branches, so one pass may submit
                        // both a fetch job and a rebuild job.
                        CreditNotificationManagerC.getInstance().getPooledExecutor().
                                execute(new CreditUtilizationCacheFetchFromSubscriptionsC(CreditUtilizationCacheFetchFromSubscriptionsC.REBUILD));
                        // Stamped when the job is submitted, not when the rebuild completes, so
                        // the next rebuild is timed from this pass.
                        lastStaleUpdatedTime = System.currentTimeMillis();
                    }

                    // Waiting releases the lock, so forceFetch can take it meanwhile. Since
                    // nothing notifies the lock, a forced fetch or a stop is acted on only after
                    // this wait times out.
                    lock.wait(period);
                }
            } catch (Exception e) {
                log.error("CreditUtilizationCacheRevaluationTaskC.run.ERROR : Exception.", e);
                try {
                    // Backs off for the configured period, or half an hour when that is zero or
                    // negative, before the next pass.
                    long retry = CreditLimitConstants.adminConfigMBean.getRealtimeCreditUtilizationCacheRevaluationPeriod();
                    Thread.sleep(retry > 0 ? retry : HALF_HOUR);
                } catch (Exception ie) {
                    // continue looping
                }
            }
        }
    }

    public void stop() {
        stopped = true;
    }

    public void forceFetch() {
        synchronized (lock) {
            forceFetch = true;
        }
    }

}
