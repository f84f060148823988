package com.galtaren.pipeline.metrics;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes the reports of the registered metrics to the metrics log ("com.galtaren.metrics") every
 * timer interval, once started.
 */
public class MetricsManager {
    private static final Log metricsLog = LogFactory.getLog("com.galtaren.metrics");
    private static final Log log = LogFactory.getLog(MetricsManager.class);
    private static final MetricsManager instance = new MetricsManager();

    /**
     * Copy-on-write lets register() run without the lock while the timer thread iterates a
     * snapshot.
     */
    private final List<Metrics> metrics = new CopyOnWriteArrayList<Metrics>();
    private long timerInterval = 30000L;
    private Timer timer;

    private MetricsManager() {
    }

    public static MetricsManager instance() {
        return instance;
    }

    public void register(Metrics m) {
        metrics.add(m);
    }

    /**
     * Calling start() again cancels the running timer and restarts the countdown from a full
     * interval.
     */
    public synchronized void start() {
        schedule();
    }

    /**
     * @param interval milliseconds between reports; a running manager takes it at once
     */
    public synchronized void setTimerInterval(long interval) {
        if (interval <= 0) {
            log.warn("MetricsManager: ignoring timer interval " + interval);
            return;
        }
        timerInterval = interval;
        // Before start() the value is only stored; start() picks it up.
        if (timer != null) {
            schedule();
        }
    }

    private void schedule() {
        if (timer != null) {
            timer.cancel();
        }
        // Daemon thread, so the reporting timer does not keep the JVM alive.
        timer = new Timer("MetricsManager", true);
        timer.schedule(new TimerTask() {
            public void run() {
                report();
            }
        }, timerInterval, timerInterval);
    }

    /**
     * Writes one line with the report of each registered metrics.
     */
    void report() {
        if (metrics.isEmpty() || !metricsLog.isInfoEnabled()) {
            return;
        }
        StringBuilder sb = new StringBuilder(256);
        for (Metrics m : metrics) {
            // A RuntimeException escaping run() would cancel the Timer, so each report is guarded;
            // a failing metric is logged and skipped.
            try {
                sb.append(m.report()).append(' ');
            } catch (RuntimeException e) {
                log.warn("MetricsManager: report failed for " + m, e);
            }
        }
        metricsLog.info(sb.toString().trim());
    }
}
