package com.galtaren.system.monitor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;

/**
 * Convenient abstract class to use as basis for implementing generic SystemMonitor.
 *
 */
public abstract class SystemMonitorC implements SystemMonitor {

    /** indicates the enabled state of the monitor  **/
    private boolean enabled = true;

    /** monitor name **/
    private String name;

    /** monitor description **/
    private String description;

    /** polling interval (in milliseconds) **/
    private long interval;

    /** failure retry interval (in milliseconds) **/
    private long failureInterval;

    /** retry count **/
    private int retryCount;

    /** healthy state **/
    private boolean healthy;

    /** fatal error state **/
    private boolean fatalOnError = false;

    /**
     * The logger is keyed on the runtime subclass, so each concrete monitor logs under its own
     * category.
     */
    protected Log log = LogFactory.getLog(getClass());

    /** Runtime mbean instance **/
    protected ServerRuntimeMBean runtimeMBean = RuntimeFactory.getServerRuntimeMBean();

    /** monitor mbean instance **/
    protected MonitorMBean monitorMbean = MonitorFactory.getMonitorMBean();

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param aName the name to set
     */
    public void setName(String aName) {
        this.name = aName;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param aText the description to set
     */
    public void setDescription(String aText) {
        this.description = aText;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param aFlag the enabled to set
     */
    public void setEnabled(boolean aFlag) {
        this.enabled = aFlag;
    }

    /**
     * @return the interval
     */
    public long getInterval() {
        return interval;
    }

    /**
     * @param period the interval to set
     */
    public void setInterval(long period) {
        this.interval = period;
    }

    /**
     * @return the failureInterval
     */
    public long getFailureInterval() {
        return failureInterval;
    }

    /**
     * @param period the failureInterval to set
     */
    public void setFailureInterval(long period) {
        this.failureInterval = period;
    }

    /**
     * @return the retryCount
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * @param num the retryCount to set
     */
    public void setRetryCount(int num) {
        this.retryCount = num;
    }

    /**
     * @return the healthy
     */
    public boolean isHealthy() {
        return healthy;
    }

    /**
     * @param aFlag the healthy to set
     */
    protected void setHealthy(boolean aFlag) {
        this.healthy = aFlag;
    }

    /**
     * @return the fatalOnError
     */
    public boolean isFatalOnError() {
        return fatalOnError;
    }

    /**
     * @param aFlag the fatalOnError to set
     */
    public void setFatalOnError(boolean aFlag) {
        this.fatalOnError = aFlag;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Loops until the monitor is disabled; the flag is read on each pass, so clearing it ends
        // the thread after the current check and sleep.
        while (isEnabled()) {
            // Passes attempt number 1, so with retryCount N up to N+1 attempts are made per cycle;
            // for example, retryCount 2 gives attempts 1, 2 and 3.
            boolean state = performCheck(1); 
            // Only transitions are logged and stored, so a steady failure logs one error rather
            // than one per cycle.
            if (!state && isHealthy()) {
                // set healthy state to false
                log.error("System Monitor - " + getName() + ":  failure detected");
                // The health flag starts false, so a first successful check logs a recovery and
                // sets it to true.
                setHealthy(false);
            } else if (state && !isHealthy()) {
                // reset healthy state
                log.info("System Monitor - " + getName() + ":  recovered from failure");
                setHealthy(true);
            }
            try {
                // An interval of zero re-checks without pausing; a negative interval makes
                // Thread.sleep throw IllegalArgumentException, which is not caught here and ends
                // the loop.
                Thread.sleep(getInterval());
            } catch(InterruptedException e) {
            }
        }
    }

    /**
     * Runs one check with recursive retries; only an exception counts as failure here, and the
     * boolean returned by the subclass check is ignored.
     */
    private boolean performCheck(int numberOfTries) {
        boolean state = true;
        try {
            if (log.isDebugEnabled()) {
                log.debug("System Monitor - " + getName() + ": check started");
            }
            // The result is discarded, so a subclass must throw, not return false, for the failure
            // to be noticed.
            performCheck();
            if (log.isDebugEnabled()) {
                log.debug("System Monitor - " + getName() + ": check completed with healty=" + isHealthy());
            }
        } catch(Exception e) {
            // retry as configured
            log.warn("System Monitor - " + getName() + ": error encountered during health check, retrying (attempt #" + numberOfTries + ')', e);
            // if the retry limit has not been reached
            if (numberOfTries <= getRetryCount()) {
                log.debug("sleeping for " + getFailureInterval() + " milliseconds...");
                try {
                    Thread.sleep(getFailureInterval());
                } catch(Exception ex) {
                }
                // Recursion depth grows by one per retry, bounded by retryCount plus one.
                state = performCheck(++numberOfTries);
            } else {
                // Retries are exhausted, so this cycle reports failure.
                state = false;
            }
        }
        return state;
    }

    /**
     * Derived class should perform individual test
     * @throws Exception on test failure
     */
    protected abstract boolean performCheck() throws Exception;

}
