/*
 * Runs a fixed set of credit regeneration functors as one admin job held in a single static
 * instance. execute checks the run, suspend and config guards, calls start, emails a start notice
 * and sleeps for a configured delay. It then hands each enabled async functor to the pooled
 * executor of CreditNotificationManagerC and runs each enabled sync functor in turn on the calling
 * thread. A shared atomic counter is raised before each hand-off and lowered by FunctorWorker when
 * its functor ends, and execute polls it down to zero before finishing and sending the end notice.
 * suspend and reset pass down to every functor in both lists, and start resets them all.
 */
package com.galtaren.finance.creditLimit.admin;

import com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationFactory;
import com.galtaren.finance.creditLimit.CreditNotificationManagerC;
import com.galtaren.netting.RemoveRMMNettingPortfolioFunctorC;
import com.galtaren.rule.SendEmailAction;
import com.galtaren.rule.SendEmailActionC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CreditFunctorServerC extends CreditFunctorC {

    protected static final String REMOVE_CREDIT_UTILIZATION = "Remove Credit Utilization";

    protected static final String UPDATE_CREDIT_UTILIZATION = "Update Credit Utilization";

    protected static final String CREATE_CREDIT_UTILIZATION = "Create Credit Utilization";

    protected static final String DELETE_CREDIT_UTILIZATION_EVENT = "Delete Credit Utilization Events";

    protected static final String REMOVE_OBSOLETE_DEALING_DATA = "Remove Obsolete Dealing Data";

    protected static final String REMOVE_OBSOLETE_DEAL_ORDER_DATA = "Remove Obsolete Deal/Order Data";

    protected static final String REMOVE_OBSOLETE_TRADES_DATA = "Remove Obsolete Request/Trade Data";

    protected static final String REMOVE_OBSOLETE_NETTINGPORTFOLIO_DATA = "Remove Obsolete NettingPortfolio Data";

    /**
     * Names handed to each functor's constructor; this one is also the key under which the
     * revaluation functor is stored in standAloneCreditFunctors and fetched by
     * getStandAloneCreditFunctor.
     */
    public static final String REVALUATE_AGGREGATE_CREDIT_UTILIZATION = "RevaluateAggregateCreditUtilization";

    /**
     * Functors run one after another on the thread calling execute, in the order they were added;
     * a Vector keeps that order and accepts the same functor twice.
     */
    private static Collection<CreditFunctor> creditFunctors = new Vector();

    /**
     * Functors that execute hands to the pool, one FunctorWorker each; which purge functors land
     * here is fixed in the constructor.
     */
    private static Collection<CreditFunctor> asyncCreditFunctors = new Vector();

    /**
     * Functors kept by name only for lookup; execute, suspend, reset and start do not touch them,
     * and adding under an existing name replaces the earlier entry.
     */
    private static Map<String, CreditFunctor> standAloneCreditFunctors = new HashMap();

    /**
     * Declared after the three collections: static fields initialize in textual order, so the
     * lists exist when this constructor adds to them; placed above them, construction would fail
     * on a null list.
     */
    private static CreditFunctorServerC creditFunctorServer = new CreditFunctorServerC();

    /**
     * Static count of runs that got past the guards and had a user; it only feeds log lines.
     */
    private static int regenCount = 0;

    /**
     * Async workers handed off but not yet finished. It is raised before each hand-off, so the
     * wait loop in execute cannot read zero while a worker is still queued.
     */
    private AtomicInteger asyncFunctorCount = new AtomicInteger();

    /**
     * Created lazily by getPooledExecutor and then kept for the life of the instance.
     */
    private ThreadPoolExecutor executor = null;

    /*
     * Construct the credit regeneration server and populate it with default credit functors.
     */
    private CreditFunctorServerC() {
        setName("Credit Regeneration Server");
        addCreditFunctor(new UpdateCreditUtilizationFunctorC(UPDATE_CREDIT_UTILIZATION));
        addCreditFunctor(new RemoveObsoleteCreditFunctorC(REMOVE_CREDIT_UTILIZATION));
        addCreditFunctor(new CreateCreditUtilizationFunctorC(CREATE_CREDIT_UTILIZATION));
        // Read once, when the single instance is built: true sends the four purge functors to the
        // pool, false runs them in line after the other three. Changing the flag later does not
        // move them.
        if (creditAdminConfigMBean.isAsyncCreditFunctorInvocationEnabled()) {
            addAsyncCreditFunctor(new RemoveObsoleteTradesFunctorC(
                    REMOVE_OBSOLETE_TRADES_DATA));
            addAsyncCreditFunctor(new RemoveObsoleteDealingDataFunctorC(
                    REMOVE_OBSOLETE_DEALING_DATA));
            addAsyncCreditFunctor(new RemoveDealsFunctorC(
                    REMOVE_OBSOLETE_DEAL_ORDER_DATA));
            addAsyncCreditFunctor(new RemoveRMMNettingPortfolioFunctorC(
                    REMOVE_OBSOLETE_NETTINGPORTFOLIO_DATA));
        } else {
            addCreditFunctor(new RemoveObsoleteTradesFunctorC(
                    REMOVE_OBSOLETE_TRADES_DATA));
            addCreditFunctor(new RemoveObsoleteDealingDataFunctorC(
                    REMOVE_OBSOLETE_DEALING_DATA));
            addCreditFunctor(new RemoveDealsFunctorC(
                    REMOVE_OBSOLETE_DEAL_ORDER_DATA));
            addCreditFunctor(new RemoveRMMNettingPortfolioFunctorC(
                    REMOVE_OBSOLETE_NETTINGPORTFOLIO_DATA));
        }

        // Only registered in the map, so a regeneration run does not execute it; callers fetch it
        // by name.
        addStandAloneCreditFunctor(REVALUATE_AGGREGATE_CREDIT_UTILIZATION,
            new RevaluateAggregateCreditUtilizationFunctorC(
                REVALUATE_AGGREGATE_CREDIT_UTILIZATION));
    }

    /*
     * Get the singular instance of this server.
     */
    public static CreditFunctorServerC getInstance() {
        return creditFunctorServer;
    }

    /**
     * Called by execute before each hand-off and paired with decrementAsyncFunctorCount in
     * FunctorWorker's finally block; an unpaired increment leaves execute waiting forever.
     */
    public void incrementAsyncFunctorCount() {
        asyncFunctorCount.incrementAndGet();
    }

    public void decrementAsyncFunctorCount() {
        asyncFunctorCount.decrementAndGet();
    }

    /*
     * Execute all deployed credit functors.
     */
    @Override
    public void execute() {
        // Returns before start while a run is active, suspended or has a suspension pending, so a
        // new call does not begin a second run alongside or right after one being suspended.
        if (isRunning() || isSuspended() || suspensionInitiated) {
            log.info(
                    "CFS.execute : Credit regeneration functor is already running or suspended. this="
                            + this + ",regenCount=" + regenCount + ",by user="
                            + user);
            return;
        }
        if (!creditAdminConfigMBean.isCreditAdminRegenerationEnabled()) {
            log.info(
                    "CFS.execute : Admin credit regeneration is not enabled.");
            return;
        }
        try {

            // start comes before the user check, so even a call with no user resets every functor
            // and passes through finish in the finally block.
            start();
            if (user == null) {
                log.warn(
                        "CFS.execute : This process can't be initiated without a user.");
                return;
            }
            regenCount++;
            long t0 = System.currentTimeMillis();
            log.info(
                    "CFS.execute : Credit regeneration functor execution started. this="
                            + this + ",regenCount="
                            + regenCount + ",user=" + user);

            // Goes out before the sleep; email failures are caught inside
            // sendCreditRegenerationEmail and do not abort the run.
            sendRegenerationStartEmail();
            long sleepTime = creditAdminConfigMBean
                    .getCreditRegenerationInitialSleep();
            log.info(new StringBuilder(200).append(
                    "Starting Credit Regeneration. This process should not be executed during trading hours. Sleeping for ")
                    .append(sleepTime).append(
                            " milliseconds. Please suspend the credit regeneration if done in trading hours using admin credit utilities.")
                    .toString());
            // The delay leaves a window to suspend: a suspend during it disables every functor, so
            // both loops below skip them all. An interrupt here lands in the catch block.
            Thread.sleep(sleepTime);
            log.info(
                    "CFS.execute : Sleep completed. Starting credit regeneration. this="
                            + this);

            for (CreditFunctor cf : asyncCreditFunctors) {
                // Checked per functor, so a suspend while earlier functors run turns the rest into
                // skips with a warning.
                if (isRunning() && cf.isEnabled()) {
                    // Raised before the hand-off so the counter never trails a queued worker.
                    incrementAsyncFunctorCount();
                    // The session user of this thread is captured now; the worker binds that
                    // user's session on the pool thread before running the functor.
                    CreditNotificationManagerC.getInstance()
                            .getPooledExecutor().execute(
                                    new FunctorWorker(cf, this,
                                            IdcUtilC.getSessionContextUser()));
                } else {
                    log.warn(new StringBuilder(100).append(
                            "CFS.execute : Skip Executing Functor=").append(cf)
                            .append(",this=").append(this).toString());
                }
            }
            for (CreditFunctor cf : creditFunctors) {
                if (isRunning() && cf.isEnabled()) {
                    // Call the functor to perform regeneration.
                    long t2 = System.currentTimeMillis();
                    // Runs in line and blocks; an exception here jumps to the catch block, so the
                    // remaining sync functors and the wait for async ones are skipped.
                    cf.execute();
                    long t3 = System.currentTimeMillis();
                    log.info(
                            new StringBuilder(100).append(
                                    "CFS.execute : Functor=").append(cf)
                                    .append(" execution took ")
                                    .append((t3 - t2)).append(" ms.")
                                    .toString());

                } else {
                    log.warn(new StringBuilder(100).append(
                            "CFS.execute : Skip Executing Functor=").append(cf)
                            .append(",this=").append(this).toString());
                }
            }
            // Wait for the asynchronously executed functors to complete.
            while (asyncFunctorCount.get() > 0) {
                Thread.sleep(1000);
            }
            finish();
            long t1 = System.currentTimeMillis();
            log.info(
                    "CFS.execute : Credit regeneration functor execution finished. took "
                            + (t1 - t0)
                            + " ms. this=" + this + ",user=" + user
                            + ",regenCount=" + regenCount);


            // Only reached on normal completion; a run that throws sends no end email.
            sendRegenerationFinishEmail();

        } catch (Exception e) {
            finish();
            log.error(
                    "CFS.execute : Exception while executing the credit functors. User="
                            + user, e);
        } finally {
            // The finally also runs on the null-user return, so finish follows start on every path
            // past start.
            finish();
        }

        // A suspension requested during the run becomes the suspended state only now, after all
        // work and the wait have ended; the next execute then returns at the guard.
        if (suspensionInitiated) {
            suspended = true;
        }
    }

    /*
     * Add a credit functor to the list of functors to be executed.
     */
    public void addCreditFunctor(CreditFunctor cf) {
        // Appends to the static list that execute runs in order; it takes effect on the next run.
        creditFunctors.add(cf);
    }

    public void addAsyncCreditFunctor(CreditFunctor cf) {
        asyncCreditFunctors.add(cf);
    }

    public void addStandAloneCreditFunctor(String cfName, CreditFunctor cf) {
        standAloneCreditFunctors.put(cfName, cf);
    }

    /*
     * Remove a credit functor from the list of functors to be executed.
     */
    public void removeCreditFunctor(CreditFunctor cf) {
        // Removes only from the sync list, and only the first equal entry; async and standalone
        // functors are unaffected.
        creditFunctors.remove(cf);
    }

    public void removeStandAloneCreditFunctor(String cfName) {
        standAloneCreditFunctors.remove(cfName);
    }

    /*
     * Get all currently deployed credit functors.
     */
    public Collection<CreditFunctor> getCreditFunctors() {
        // Hands back the live static Vector, not a copy, so changes made through it change what
        // execute runs.
        return creditFunctors;
    }

    public Collection<CreditFunctor> getAsyncCreditFunctors() {
        return asyncCreditFunctors;
    }

    /**
     * A new list with sync functors first, then async ones; standalone functors are not included,
     * and later changes to this list do not reach the server.
     */
    public Collection<CreditFunctor> getAllCreditFunctors() {
        Collection<CreditFunctor> cfs = new ArrayList();
        cfs.addAll(getCreditFunctors());
        cfs.addAll(getAsyncCreditFunctors());
        return cfs;
    }

    public CreditFunctor getStandAloneCreditFunctor(String cfName) {
        // Null when no functor was added under that name.
        return standAloneCreditFunctors.get(cfName);
    }

    /*
     * Suspend the server. No new processes will be started while suspended.
     */
    @Override
    public void suspend() {
        // Disables every functor before suspending it, so the loops in an ongoing execute skip
        // whatever they have not reached yet.
        super.suspend();
        enableFunctors(false);
        for (CreditFunctor cf : getCreditFunctors()) {
            cf.suspend();
        }
        if (getAsyncCreditFunctors() != null) {
            for (CreditFunctor cf : getAsyncCreditFunctors()) {
                cf.suspend();
            }
        }
    }

    /*
     * Resets the server. This will clear the current state and re-enable it so that executions can occur again.
     */
    @Override
    public void reset() {
        // Re-enables every functor; in this class it is the only path that undoes the disabling
        // done by suspend.
        super.reset();
        enableFunctors(true);
        for (CreditFunctor cf : getCreditFunctors()) {
            cf.reset();
        }
        if (getAsyncCreditFunctors() != null) {
            for (CreditFunctor cf : getAsyncCreditFunctors()) {
                cf.reset();
            }
        }
    }

    /*
     * Get a string representation of the server.
     */
    @Override
    public String toString() {
        return new StringBuilder(200).append(super.toString()).append(
                ",running=").append(running).append(",functors=").append(
                creditFunctors).append(",asyncFunctors=").append(
                asyncCreditFunctors).append(",startTime=").append(startTime)
                .append(",endTime=").append(endTime).toString();
    }

    @Override
    protected void start() {
        // Resets every functor before a run but does not call enableFunctors, so functors disabled
        // by suspend stay disabled until reset is called.
        super.start();
        for (CreditFunctor crf : getCreditFunctors()) {
            crf.reset();
        }
        if (getAsyncCreditFunctors() != null) {
            for (CreditFunctor crf : getAsyncCreditFunctors()) {
                crf.reset();
            }
        }
    }

    /**
     * Runs one async functor on a pool thread under the given user's session and lowers the
     * server's counter when done, so execute's wait loop can end.
     */
    private class FunctorWorker implements Runnable {

        private CreditFunctor cf;
        private CreditFunctorServerC cfServer;
        private User user;

        public FunctorWorker(CreditFunctor cf, CreditFunctorServerC cfServer,
                User u) {
            this.cf = cf;
            this.cfServer = cfServer;
            this.user = u;
        }

        public void run() {
            try {
                // With any argument missing the functor is skipped with a warning, yet finally
                // still decrements; a null session user captured in execute ends up here.
                if (cf != null && user != null && cfServer != null) {
                    IdcSessionContext sc = IdcSessionManager.getInstance()
                            .getSessionContext(user);
                    // Binds the user's session to this pool thread before the functor runs, so it
                    // executes as the user who started the regeneration.
                    IdcSessionManager.getInstance().setSessionContext(sc);
                    cf.execute();
                } else {
                    log.warn("FW.run : Insufficient params. cf=" + cf
                            + ",user=" + user + ",cfs=" + cfServer);
                }
            } catch (Exception e) {
                // Only the functor is logged, not the exception itself; the counter is still
                // decremented below.
                log.error("FW.run : Exception while running the functor=" + cf);
            } finally {
                if (cfServer != null) {
                    cfServer.decrementAsyncFunctorCount();
                }
            }
        }
    }

    /**
     * Sets the flags that both loops in execute check through isEnabled.
     */
    private void enableFunctors(boolean isEnalbed) {
        for (CreditFunctor cf : creditFunctors) {
            cf.setEnabled(isEnalbed);
        }

        if (getAsyncCreditFunctors() != null) {
            for (CreditFunctor cf : getAsyncCreditFunctors()) {
                cf.setEnabled(isEnalbed);
            }
        }
    }

    private void sendRegenerationStartEmail() {
        String subject = creditAdminConfigMBean
                .getCreditRegenerationStartEmailSubject();
        String emailBody = creditAdminConfigMBean
                .getCreditRegenerationStartEmailContent();
        sendCreditRegenerationEmail(subject, emailBody);
    }

    private void sendRegenerationFinishEmail() {
        String subject = creditAdminConfigMBean
                .getCreditRegenerationEndEmailSubject();
        String emailBody = creditAdminConfigMBean
                .getCreditRegenerationEndEmailContent();
        sendCreditRegenerationEmail(subject, emailBody);
    }

    /**
     * Does nothing when the recipient list or sender address is missing from config. Each
     * exception, including one from a null server URL, is logged and swallowed, so a mail failure
     * does not end the regeneration run.
     */
    private void sendCreditRegenerationEmail(String subject, String emailBody) {
        // Send a credit regeneration notification email.
        try {
            Collection<String> emailIds = creditAdminConfigMBean
                    .getCreditAdminRegenerationEmailToAddresses();
            String fromEmailId = creditAdminConfigMBean
                    .getCreditAdminRegenerationEmailFromAddress();
            if (emailIds == null || fromEmailId == null) {
                return;
            }
            SendEmailAction emailAction = new SendEmailActionC();
            String hostName = ConfigurationFactory.getServerMBean()
                    .getHostName();
            emailAction.putCustomField("hostName", hostName);
            emailAction.putCustomField("environment",
                    ConfigurationFactory.getServerMBean().getEnvironment());
            emailAction.putCustomField("applicationName",
                    ConfigurationFactory.getServerMBean()
                            .getApplicationLongName());
            String serverUrl = ConfigurationFactory.getServerMBean()
                    .getServerURL();
            // String.replace swaps every occurrence of localhost for the configured host name; a
            // URL naming another host is left as is.
            if (serverUrl.indexOf("localhost") != -1) {
                serverUrl = serverUrl.replace("localhost", hostName);
            }
            emailAction.putCustomField("serverUrl", serverUrl);

            emailAction.setFrom(fromEmailId);
            emailAction.setTos(emailIds);

            // Set the subject.
            emailAction.setSubject(subject);
            emailAction.setBody(emailBody);
            emailAction.execute(null);
        } catch (Exception e) {
            log.error(
                    "CFS.sendCreditRegenerationEmail : Error sending credit regeneration started email. subject="
                            + subject + ",body=" + emailBody, e);
        }
    }

    /**
     * synchronized so concurrent first calls build one pool; later calls return the same instance.
     */
    synchronized ThreadPoolExecutor getPooledExecutor() {
        if (executor == null) {
            executor = initExcecutor();
        }
        return executor;
    }

    // Creates the worker pool sized from the dealing data purge configuration
    private ThreadPoolExecutor initExcecutor() {
        if (executor == null) {
            //Initialize Thread Pool
            int poolSize = DealingDataPurgeConfigurationFactory
                    .getDealingDataPurgeConfigurationMBean()
                    .getDataPurgeThreadPoolSize();
            int poolQueueSize = DealingDataPurgeConfigurationFactory
                    .getDealingDataPurgeConfigurationMBean()
                    .getDataPurgeThreadPoolQueueSize();
            // Core and maximum size are both poolSize, so the 120-second keep-alive has no effect
            // unless core thread timeout is turned on; the queue holds at most poolQueueSize
            // waiting tasks. Both sizes must be positive or the constructors throw
            // IllegalArgumentException.
            executor = new ThreadPoolExecutor(poolSize, poolSize, 120,
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue(
                            poolQueueSize),
                    new WeekendProcessThreadFactory(
                            "WeekendProcessThreadGroup"));

            // When all threads are busy and the queue is full, the submitting thread runs the task
            // itself; with 4 threads and a queue of 10, the 15th concurrent task runs on the
            // caller instead of being rejected.
            executor.setRejectedExecutionHandler(
                    new ThreadPoolExecutor.CallerRunsPolicy());

        }
        return executor;
    }


    /**
     * Puts every pool thread into one ThreadGroup created per factory and names them
     * WeekendProcessThread-1, -2 and so on, counting from 1.
     */
    private static class WeekendProcessThreadFactory
            implements ThreadFactory {

        final AtomicInteger threadNumber = new AtomicInteger(1);
        ThreadGroup tg = null;

        public WeekendProcessThreadFactory(String tgName) {
            this.tg = new ThreadGroup(tgName);
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(tg, runnable,
                    "WeekendProcessThread-" + threadNumber.getAndIncrement());
        }
    }

}
