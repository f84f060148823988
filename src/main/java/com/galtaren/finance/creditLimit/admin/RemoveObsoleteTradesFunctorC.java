package com.galtaren.finance.creditLimit.admin;

import com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationFactory;
import com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.facade.RequestStateFacade;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.fx.FXLegDealingPriceC;
import com.galtaren.finance.fx.FXCoverRateC;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.persistence.ClusterCommitEventAdapterC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.NamedWorkflowStateC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowState;
import com.galtaren.workflow.WorkflowStateC;
import com.galtaren.workflow.WorkflowStateMap;
import com.galtaren.workflow.WorkflowStateMapC;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class RemoveObsoleteTradesFunctorC extends CreditFunctorC {
    /**
     * Single source for every switch this class consults: global and per-class purge flags, the
     * multi-thread flag, commit batch sizes, the keep period and the batch sleep interval. It is
     * queried again inside the loops rather than cached, so configuration changes are picked up
     * during a run.
     */
    protected DealingDataPurgeConfigurationMBean purgeConfigMBean = DealingDataPurgeConfigurationFactory
            .getDealingDataPurgeConfigurationMBean();

    // requests
    private AtomicInteger requestsBatchCount = new AtomicInteger();
    /**
     * The request-phase counters are AtomicInteger because RequestPurgeWorker instances may update
     * them concurrently from pool threads. The batch counter advances only when a worker commits a
     * batch that deleted something, while this total counts every request any worker examined.
     * Nothing in this class resets them, so values carry over between retries and runs.
     */
    private AtomicInteger totalRequestsCount = new AtomicInteger();
    /**
     * Incremented once for each request that shouldDeleteRequest accepted, before deleteRequest is
     * attempted, so it counts selections rather than confirmed commits.
     */
    private AtomicInteger deletedRequestsCount = new AtomicInteger();
    /**
     * Set at the start of deleteOldRequests and read by the workers, which compute avgBatchTime as
     * the time since this moment divided by the committed batch number.
     */
    private long requestsStartTime;
    /**
     * Created date of the last request any worker iterated, kept only for the per-batch stats log;
     * with pooled workers it holds whichever worker wrote last.
     */
    private Date lastRequestCreatedDate;

    // orphan workflowstatemaps
    private AtomicInteger workflowStatesBatchCount = new AtomicInteger();
    /**
     * Total of workflow states examined by WorkflowStatePurgeWorker across all batches, shared
     * between pool threads like the request counters.
     */
    private AtomicInteger totalWorkflowStatesCount = new AtomicInteger();
    /**
     * Number of workflow states accepted by shouldDeleteWorkflowState and passed to
     * deleteWorkflowState.
     */
    private AtomicInteger deletedWorkflowStatesCount = new AtomicInteger();
    /**
     * Start of the workflow state phase, the base time for the workers' avgBatchTime.
     */
    private long workflowStatesStartTime;
    /**
     * Created date of the last workflow state a worker examined, logged with the batch stats.
     */
    private Date lastWorkflowStateCreatedDate;

    // orphan dealing prices
    private AtomicInteger dealingPricesBatchCount = new AtomicInteger();
    /**
     * Total of dealing prices examined by DealingPricePurgeWorker across all batches.
     */
    private AtomicInteger totalDealingPricesCount = new AtomicInteger();
    /**
     * Number of dealing prices accepted by shouldDeleteDealingPrice, counted before
     * deleteDealingPrice runs.
     */
    private AtomicInteger deletedDealingPricesCount = new AtomicInteger();
    /**
     * Start of the dealing price phase, the base time for the workers' avgBatchTime.
     */
    private long dealingPricesStartTime;
    /**
     * Created date of the last dealing price a worker examined, logged with the batch stats.
     */
    private Date lastDealingPriceCreatedDate;
    
    // quotes
    private Date lastQuoteCreatedDate;

    /** Approved state */
    public final static String APPROVED_STATE = "Approved";
    /** Modified state */
    public final static String MODIFIED_STATE = "Modified";
    /** Declined state */
    public final static String DECLINED_STATE = "Declined";

    /**
     * Constructs the object.
     * 
     * @param name String
     */
    public RemoveObsoleteTradesFunctorC(String name) {
        setName(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.finance.creditLimit.admin.CreditFunctorC#execute()
     */

    public void execute() {
        // The server type check comes first, so on any other virtual server the run only logs and
        // still reaches finish() through the finally block.
        try {
            String s = ConfigurationFactory.getServerMBean().getVirtualServerType();
            // execute only on brokeradaptor, orderadaptor or fxiserver

            if (s != null && (s.equals("BrokerAdaptor") || s.equals("OrderAdaptor") || s.equals("FXIServer"))) {
                // Both the functor's own enable flag and the global dealing-data purge flag must
                // be true. Each phase below is also gated by the flag for its entity class simple
                // name, for example "RequestC" for the request phase.
                if (isEnabled() && purgeConfigMBean.isDealingDataPurgeEnabled()) {
                    // start() is paired with finish() in the finally block, which runs whether the
                    // phases return normally or an exception reaches the catch below.
                    start();

                    if (purgeConfigMBean.isDealingDataClassPurgeEnabled(RequestC.class.getSimpleName())) {
                        // Runs first; performRequestTradeModelPurge retries the whole request scan
                        // on failure before any later phase begins.
                        this.performRequestTradeModelPurge();
                    }

                    if (purgeConfigMBean.isDealingDataClassPurgeEnabled(WorkflowStateMapC.class.getSimpleName())) {
                        this.deleteOrphanWorkflowStates();
                    }

                    if (purgeConfigMBean.isDealingDataClassPurgeEnabled(TradeC.class.getSimpleName())) {
                        this.deleteOrphanTrades();
                    }
                    
                    if (purgeConfigMBean.isDealingDataClassPurgeEnabled(QuoteC.class.getSimpleName())) {
                        this.deleteOrphanQuotes();
                    }

                    if (purgeConfigMBean.isDealingDataClassPurgeEnabled(FXLegDealingPriceC.class.getSimpleName())) {
                        this.deleteOrphanDealingPrices();
                    }

                    if (purgeConfigMBean.isDealingDataClassPurgeEnabled(FXCoverRateC.class.getSimpleName())) {
                        // Cover rates are purged last, by native SQL rather than through the
                        // cursor-and-worker path.
                        this.deleteOrphanFXCoverRates();
                    }

                    // Final wait for pooled workers still running, so that finish() is not reached
                    // while batches are committing.
                    this.sleepUntilAllWorkersAreCompleted("execute");
                } else {
                    log.info("ROTF.execute : Functor not executed. this=" + this + ",isPurgeEnabled="
                            + purgeConfigMBean.isDealingDataPurgeEnabled());
                }
            } else {
                log.info("ROTF.execute : Functor not executed as it is not a FXI dealing server. serverType=" + s);
            }
        } catch (Exception e) {
            // An exception from a phase skips the remaining phases for this run; it is logged, not
            // rethrown.
            log.error("ROTF.execute : Exception", e);
        } finally {
            finish();
        }
        // Checked after finish(): a suspension requested during the run becomes the suspended
        // state only once the run has completed.
        if (suspensionInitiated) {
            suspended = true;
        }
    }

    private void performRequestTradeModelPurge() {
        // Counts failed attempts. deleteOldRequests is retried until it returns normally or 100
        // attempts have failed, and each attempt re-runs the query from the oldest request.
        int i = 0;

        while (i < 100) {
            try {
                /** delete requests */
                deleteOldRequests();
                // Success ends the retry loop. Only an exception from deleteOldRequests, which
                // rethrows, leads to another attempt.
                break;
            } catch (Exception e) {
                log.error("ROTF.performRequestTradeModelPurge : Exception while doing request/trade model purge. Attempt=" + i, e);
                i++;
            }
        }
    }

    /**
     * Streams non-QUOTED requests oldest first, stops at the adjusted cutoff and hands fixed-size
     * batches to RequestPurgeWorker. The delete decision and the commit happen in the worker, and
     * failures are rethrown so performRequestTradeModelPurge can retry.
     */
    private void deleteOldRequests() throws Exception {
        this.requestsStartTime = System.currentTimeMillis();
        long t0 = System.currentTimeMillis();
        CursoredStream cursor = null;

        try {
            IdcDate cutoffDate = getCutoffDate();
            // The scan bound is two days older than the deletion cutoff. Example: with a 7-day
            // keep period run on day 30, cutoffDate is day 23 and adjustedCutOffDate is day 21, so
            // only requests created up to day 21 are read, while shouldDeleteRequest still
            // compares against day 23.
            IdcDate adjustedCutOffDate = cutoffDate.subtractDays(2);

            // This session is used only for reading; each worker acquires its own session and unit
            // of work for deleting.
            Session session = PersistenceFactory.newSession();
            // batchSize is both the cursor's initial read size and page size and the number of
            // rows read per worker batch.
            int batchSize = purgeConfigMBean.getCommitBatchSize(RequestC.class.getSimpleName());
            ExpressionBuilder eb = new ExpressionBuilder();
            // QUOTED requests are excluded at query level through the
            // requestClassification.shortName path.
            Expression expr = eb.get("requestClassification").get("shortName").notEqual("QUOTED");
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setSelectionCriteria(expr);
            raq.setReferenceClass(RequestC.class);
            raq.useCursoredStream(batchSize, batchSize);
            // Ordering by creation time lets the loop stop at the first request newer than the
            // adjusted cutoff, because every later row is at least as new.
            raq.addOrdering(eb.get("createdDateTime"));
            int num = 0;
            // useCursoredStream makes executeQuery return a CursoredStream, which fetches rows
            // page by page as read() advances.
            cursor = (CursoredStream) session.executeQuery(raq);
            this.log.info("ROTF.deleteOldRequests : Query took " + (System.currentTimeMillis() - t0) + ",batchSize=" + batchSize);
            Collection<Request> requestBatch = new ArrayList<Request>(batchSize);

            while (!cursor.atEnd()) {
                // Flags are re-read before every row, so turning off the functor, the global purge
                // or the RequestC purge stops the scan. The partial batch collected so far is
                // still submitted after the loop.
                if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled()
                        || !purgeConfigMBean.isDealingDataClassPurgeEnabled(RequestC.class.getSimpleName())) {
                    this.log.info("ROTF.deleteOldRequests : Skipping further requests deletion due to configuration change. enabled="
                            + purgeConfigMBean.isDealingDataPurgeEnabled());

                    break;
                }

                Request aRequest = (Request) cursor.read();

                try {
                    // A request newer than the adjusted cutoff ends the scan without being added,
                    // so it is neither counted in num nor sent to a worker.
                    if (aRequest.getCreatedDate().getTime() > adjustedCutOffDate.asJdkDate().getTime()) {
                        this.log.info("ROTF.deleteOldRequests : Skipping further requests upon reaching adjusted cutoff date="
                                + adjustedCutOffDate + ",request.createdDate=" + aRequest.getCreatedDate() + ",request=" + aRequest
                                + ",cutoffDate=" + cutoffDate);

                        break;
                    }

                    requestBatch.add(aRequest);
                } catch (Exception e) {
                    // A failure while checking one request only logs. num still advances below, so
                    // batch boundaries follow rows read rather than rows added.
                    this.log.error("ROTF.deleteOldRequests : Error deleting " + aRequest, e);
                }

                // Batch boundary counted on rows read: with batchSize 500, the 500th row hands the
                // collected requests to a worker and num restarts at zero.
                if (++num == batchSize) {
                    num = 0;

                    // In multi-thread mode the worker goes to the shared pool and the scan moves
                    // on; otherwise it runs on this thread and commits before the next row is
                    // read.
                    if (purgeConfigMBean.isMultiThreadDealingDataPurgeEnabled()) {
                        // The worker receives its own copy of the list, so replacing requestBatch
                        // afterwards never affects a queued worker.
                        CreditFunctorServerC.getInstance().getPooledExecutor().execute(new RequestPurgeWorker(new ArrayList<Request>(requestBatch),
                                cutoffDate));
                    } else {
                        new RequestPurgeWorker(new ArrayList<Request>(requestBatch), cutoffDate).run();
                    }

                    requestBatch = new ArrayList<Request>(batchSize);
                    // Releases the objects already read from the cursor, so memory stays bounded
                    // to about one page while scanning large tables.
                    cursor.releasePrevious();
                }
            }

            // Submits the remainder left by the end of the stream or by either break. Example:
            // 1,230 rows with batchSize 500 leave num at 230 for this last batch.
            if (num > 0) {
                if (purgeConfigMBean.isMultiThreadDealingDataPurgeEnabled()) {
                    CreditFunctorServerC.getInstance().getPooledExecutor().execute(
                            new RequestPurgeWorker(new ArrayList<Request>(requestBatch), cutoffDate));
                } else {
                    new RequestPurgeWorker(new ArrayList<Request>(requestBatch), cutoffDate).run();
                }

                cursor.releasePrevious();
            }

            // Closing here and nulling the reference keeps the finally block from closing the
            // cursor a second time on the normal path.
            cursor.close();
            cursor = null;
        } catch (Exception e) {
            this.log.error("ROTF.deleteOldRequests : Exception while removing the old data", e);
            // Rethrown so the retry loop sees the failure; the finally block still closes the
            // cursor.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        this.log.info("ROTF.deleteOldRequests : completed iteration of old requests. current deleted total="
                + this.deletedRequestsCount.get() + ",currentIteratedTotal=" + this.totalRequestsCount.get() + " time taken="
                + (System.currentTimeMillis() - t0) + ",batchNum=" + this.requestsBatchCount.get());
        // Waits for pooled workers before the final summary, so the atomic totals include every
        // submitted batch.
        this.sleepUntilAllWorkersAreCompleted("deleteOldRequests");

        long elapsed = System.currentTimeMillis() - t0;
        int batches = this.requestsBatchCount.get();
        // batches counts only worker batches that committed at least one deletion; -1 marks a run
        // in which none did.
        double avgBatchTime = (batches > 0) ? (double) (elapsed / batches) : -1;
        this.log.info("ROTF.deleteOldRequests : Removed total order requests " + this.deletedRequestsCount.get() + " of a total of "
                + this.totalRequestsCount.get() + " time taken=" + elapsed + ",batchNum=" + batches + ",avgBatchTime=" + avgBatchTime);
    }

    /**
     * Same cursor-and-worker pattern as deleteOldRequests, but over all workflow states except
     * those in the Approved, Modified or Declined reference states, ordered by objectID. Failures
     * are logged here and not rethrown, so this phase has no retry.
     */
    private void deleteOrphanWorkflowStates() {
        this.workflowStatesStartTime = System.currentTimeMillis();
        CursoredStream cursor = null;

        try {
            IdcDate cutoffDate = getCutoffDate();
            Session session = PersistenceFactory.newSession();
            int batchSize = purgeConfigMBean.getCommitBatchSize(WorkflowStateMapC.class.getSimpleName());
            ExpressionBuilder eb = new ExpressionBuilder();
            ReadAllQuery raq = new ReadAllQuery(eb);
            // The excluded states come from the reference data cache by short name, and the filter
            // is applied only when that collection is non-empty.
            Collection<State> refDataStates = this.getReferenceDataStates();

            if (refDataStates != null && !refDataStates.isEmpty()) {
                Vector<String> stateNames = new Vector<String>();

                for (State state : refDataStates) {
                    stateNames.add(state.getShortName());
                }

                // notIn compares state short names; for example, a workflow state whose state
                // short name is "Approved" is never fetched.
                Expression expr = eb.get("state").get("shortName").notIn(stateNames);
                raq.setSelectionCriteria(expr);
            }
            raq.setReferenceClass(WorkflowStateC.class);
            raq.useCursoredStream(batchSize, batchSize);
            // Rows come in objectID order, and the loop below stops at the first one created after
            // the cutoff, so states after it in that order are not examined in this run.
            raq.addOrdering(eb.get("objectID"));

            int num = 0;
            // Query time is logged from the phase start, which also serves as the base for the
            // workers' average batch time.
            cursor = (CursoredStream) session.executeQuery(raq);
            this.log.info("ROTF.deleteOrphanWorkflowStates : Query took " + (System.currentTimeMillis() - this.workflowStatesStartTime)
                    + ",batchSize=" + batchSize);

            Collection<WorkflowState> workflowStatesBatch = new ArrayList<WorkflowState>(batchSize);

            while (!cursor.atEnd()) {
                if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled()
                        || !purgeConfigMBean.isDealingDataClassPurgeEnabled(WorkflowStateMapC.class.getSimpleName())) {
                    this.log.info("ROTF.deleteOrphanWorkflowStates : Skipping further workflowstatemaps deletion due to configuration change. enabled="
                            + purgeConfigMBean.isDealingDataPurgeEnabled());

                    break;
                }

                WorkflowState ws = (WorkflowState) cursor.read();

                try {
                    // Uses the unadjusted cutoffDate, unlike the request phase; the same date is
                    // passed to the workers for shouldDeleteWorkflowState.
                    if (ws.getCreatedDate().getTime() > cutoffDate.asJdkDate().getTime()) {
                        this.log.info("ROTF.deleteOrphanWorkflowStates : Skipping further requests upon reaching cutoff date="
                                + cutoffDate + ",request.createdDate=" + ws.getCreatedDate() + ",ws=" + ws);

                        break;
                    }

                    workflowStatesBatch.add(ws);
                } catch (Exception e) {
                    this.log.error("ROTF.deleteOrphanWorkflowStates : Error deleting " + ws, e);
                }

                // Batch boundary on rows read, as in the request phase. Each full batch goes to a
                // WorkflowStatePurgeWorker on the pool or inline.
                if (++num == batchSize) {
                    num = 0;

                    if (purgeConfigMBean.isMultiThreadDealingDataPurgeEnabled()) {
                        CreditFunctorServerC.getInstance().getPooledExecutor().execute(
                                new WorkflowStatePurgeWorker(new ArrayList<WorkflowState>(workflowStatesBatch), cutoffDate));
                    } else {
                        new WorkflowStatePurgeWorker(new ArrayList<WorkflowState>(workflowStatesBatch), cutoffDate).run();
                    }

                    workflowStatesBatch = new ArrayList<WorkflowState>(batchSize);
                    cursor.releasePrevious();
                }
            }

            // Hands the last partial batch, including one cut short by a break, to a worker.
            if (num > 0) {
                if (purgeConfigMBean.isMultiThreadDealingDataPurgeEnabled()) {
                    CreditFunctorServerC.getInstance().getPooledExecutor().execute(
                            new WorkflowStatePurgeWorker(new ArrayList<WorkflowState>(workflowStatesBatch), cutoffDate));
                } else {
                    new WorkflowStatePurgeWorker(new ArrayList<WorkflowState>(workflowStatesBatch), cutoffDate).run();
                }

                cursor.releasePrevious();
            }

            cursor.close();
            cursor = null;
        } catch (Exception e) {
            this.log.error("ROTF.deleteOrphanWorkflowStates : Exception while removing the old data", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        this.log.info("ROTF.deleteOrphanWorkflowStates : Removed " + this.deletedWorkflowStatesCount.get() + " of a total of "
                + this.totalWorkflowStatesCount.get() + " time taken=" + (System.currentTimeMillis() - this.workflowStatesStartTime)
                + ",batchNum=" + this.workflowStatesBatchCount.get());
        // Blocks until the shared pool reports no active task, so pooled workflow state workers
        // finish before the trade phase starts.
        this.sleepUntilAllWorkersAreCompleted("deleteOrphanWorkflowStates");
    }

    /**
     * Same pattern for FXLegDealingPriceC rows ordered by objectID, with no query filter: every
     * dealing price up to the first one created after the cutoff is read and judged by
     * DealingPricePurgeWorker.
     */
    private void deleteOrphanDealingPrices() {
        this.dealingPricesStartTime = System.currentTimeMillis();
        CursoredStream cursor = null;
        int dpCount = 0;
        int batchCount = 0;
        int deletedDpTotalCount = 0;

        try {
            IdcDate cutoffDate = getCutoffDate();
            Session session = PersistenceFactory.newSession();
            int batchSize = purgeConfigMBean.getCommitBatchSize(FXLegDealingPriceC.class.getSimpleName());
            ExpressionBuilder eb = new ExpressionBuilder();
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(FXLegDealingPriceC.class);
            raq.useCursoredStream(batchSize, batchSize);
            raq.addOrdering(eb.get("objectID"));

            int num = 0;
            cursor = (CursoredStream) session.executeQuery(raq);

            this.log.info("ROTF.deleteOrphanDealingPrices : Query took " + (System.currentTimeMillis() - this.dealingPricesStartTime)
                    + ",batchSize=" + batchSize);

            Collection<FXLegDealingPrice> dealingPricesBatch = new ArrayList<FXLegDealingPrice>(batchSize);

            while (!cursor.atEnd()) {
                if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled()
                        || !purgeConfigMBean.isDealingDataClassPurgeEnabled(FXLegDealingPriceC.class.getSimpleName())) {
                    this.log.info("ROTF.deleteOrphanDealingPrices : Skipping further dealing prices deletion due to configuration change. enabled="
                            + purgeConfigMBean.isDealingDataPurgeEnabled());

                    break;
                }

                FXLegDealingPrice dp = (FXLegDealingPrice) cursor.read();

                try {
                    // dpCount counts rows read on this thread, including the row that triggers the
                    // cutoff break.
                    dpCount++;

                    if (dp.getCreatedDate().getTime() > cutoffDate.asJdkDate().getTime()) {
                        /**
                         * Stop at the first dealing price created later than
                         * the cutoff date; only older dealing prices are
                         * considered for deletion.
                         */
                        this.log.info("ROTF.deleteOrphanDealingPrices : Skipping further requests upon reaching cutoff date="
                                + cutoffDate + ",request.createdDate=" + dp.getCreatedDate() + ",dp=" + dp);

                        break;
                    }

                    dealingPricesBatch.add(dp);
                } catch (Exception e) {
                    this.log.error("ROTF.deleteOrphanDealingPrices : Error deleting " + dp, e);
                }

                // Batch boundary on rows read; each DealingPricePurgeWorker commits its own batch.
                if (++num == batchSize) {
                    num = 0;

                    if (purgeConfigMBean.isMultiThreadDealingDataPurgeEnabled()) {
                        CreditFunctorServerC.getInstance().getPooledExecutor().execute(
                                new DealingPricePurgeWorker(new ArrayList<FXLegDealingPrice>(dealingPricesBatch), cutoffDate));
                    } else {
                        new DealingPricePurgeWorker(new ArrayList<FXLegDealingPrice>(dealingPricesBatch), cutoffDate).run();
                    }

                    dealingPricesBatch = new ArrayList<FXLegDealingPrice>(batchSize);
                    cursor.releasePrevious();
                }
            }

            // Hands the last partial batch to a worker.
            if (num > 0) {
                if (purgeConfigMBean.isMultiThreadDealingDataPurgeEnabled()) {
                    CreditFunctorServerC.getInstance().getPooledExecutor().execute(
                            new DealingPricePurgeWorker(new ArrayList<FXLegDealingPrice>(dealingPricesBatch), cutoffDate));
                } else {
                    new DealingPricePurgeWorker(new ArrayList<FXLegDealingPrice>(dealingPricesBatch), cutoffDate).run();
                }

                cursor.releasePrevious();
            }

            cursor.close();
            cursor = null;
        } catch (Exception e) {
            this.log.error("ROTF.deleteOrphanDealingPrices : Exception while removing the old data", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        this.log.info("ROTF.deleteOrphanDealingPrices : Removed " + deletedDpTotalCount + " of a total of " + dpCount + " time taken="
                + (System.currentTimeMillis() - this.dealingPricesStartTime) + ",batchNum=" + batchCount);
        // Blocks until pooled dealing price workers are no longer active before the next phase.
        this.sleepUntilAllWorkersAreCompleted("deleteOrphanDealingPrices");
    }

    /**
     * Deletes trades that have no request, on this thread: trades are read through a cursor,
     * judged by shouldDeleteTrade and deleted into a unit of work, which is committed every
     * batchSize rows read.
     */
    private void deleteOrphanTrades() {
        long t0 = System.currentTimeMillis();
        CursoredStream cursor = null;
        int tradesCount = 0;
        int batchCount = 0;
        int deletedTradesTotalCount = 0;

        try {
            IdcDate cutoffDate = getCutoffDate();
            Session session = PersistenceFactory.newSession();
            int batchSize = purgeConfigMBean.getCommitBatchSize(TradeC.class.getSimpleName());
            ExpressionBuilder eb = new ExpressionBuilder();
            ReadAllQuery raq = new ReadAllQuery(eb);
            Expression requestNullExpr = eb.get("request").isNull();
            Expression requestIdZeroExpr = eb.getField("IDCTRD.REQUESTID").equal(0);
            // Trades without a request are matched either by a null request relationship or by a
            // raw IDCTRD.REQUESTID column equal to 0, combined with OR.
            Expression finalExpr = requestNullExpr.or(requestIdZeroExpr);
            raq.setSelectionCriteria(finalExpr);
            raq.setReferenceClass(TradeC.class);
            raq.useCursoredStream(batchSize, batchSize);
            raq.addOrdering(eb.get("objectID"));

            int num = 0;
            cursor = (CursoredStream) session.executeQuery(raq);

            this.log.info("ROTF.deleteOrphanTrades : Query took " + (System.currentTimeMillis() - t0) + ",batchSize=" + batchSize);
            long batchTime = System.currentTimeMillis();
            // One unit of work per batch. The MULTI_APP property is set to its disabled value on
            // every new unit of work, as the workers also do.
            UnitOfWork uow = session.acquireUnitOfWork();
            uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);

            while (!cursor.atEnd()) {
                if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled()
                        || !purgeConfigMBean.isDealingDataClassPurgeEnabled(TradeC.class.getSimpleName())) {
                    this.log.info("ROTF.deleteOrphanTrades : Skipping further dealing prices deletion due to configuration change. enabled="
                            + purgeConfigMBean.isDealingDataPurgeEnabled());

                    break;
                }

                Trade trade = (Trade) cursor.read();

                try {
                    tradesCount++;

                    if (trade.getCreatedDate().getTime() > cutoffDate.asJdkDate().getTime()) {
                        /**
                         * Stop at the first trade created later than the
                         * cutoff date; only older trades are considered for
                         * deletion.
                         */
                        this.log.info("ROTF.deleteOrphanTrades : Skipping further trades upon reaching cutoff date=" + cutoffDate
                                + ",trade.createdDate=" + trade.getCreatedDate() + ",trade=" + trade);
                        break;
                    }

                    // The deletion is only registered in uow; nothing reaches the database until
                    // the batch commit below.
                    if (this.shouldDeleteTrade(trade, cutoffDate)) {
                        this.deleteTrade(trade, uow);
                        deletedTradesTotalCount++;

                        State state = trade.getState();
                        this.log.info(new StringBuilder(300).append("ROTF.deleteOrphanTrades : Deleting trade state=").append(state).append(
                                ",tid/orderId=").append(trade.getTransactionID()).append('/').append(trade.getOrderId()).append(
                                ",createdDate=").append(trade.getCreatedDate()).append(",clsf=").append(trade.getTradeClassification()).append(
                                ",status=").append(trade.getStatus()).toString());
                    } else {
                        State state = trade.getState();
                        this.log.info(new StringBuilder(300).append("ROTF.deleteOrphanTrades : Skipping trade with state=").append(state).append(
                                ",tid/orderId=").append(trade.getTransactionID()).append('/').append(trade.getOrderId()).append(
                                ",createdDate=").append(trade.getCreatedDate()).append(",clsf=").append(trade.getTradeClassification()).append(
                                ",status=").append(trade.getStatus()).toString());
                    }
                } catch (Exception e) {
                    // An error on one trade is logged and the loop continues. Deletions already
                    // registered in the unit of work still commit with the batch.
                    this.log.error("ROTF.deleteOrphanTrades : Error deleting " + trade, e);
                }

                // Commits are counted on rows read, not deletions. With batchSize 200 and 3 trades
                // selected among the first 200 rows, the first commit carries those 3 deletions.
                if (++num == batchSize) {
                    num = 0;
                    batchCount++;

                    // commitTransaction returns the commit duration only. The configured batch
                    // sleep it also performs shows up in batchTime but not in ct.
                    long ct = this.commitTransaction(uow, "deleteOrphanTrades");
                    long now = System.currentTimeMillis();
                    this.log.info(new StringBuilder(400).append("ROTF.deleteOrphanTrades : Stats for batchNum=").append(batchCount).append(
                            ",batchTime=").append(now - batchTime).append(",totalCount=").append(tradesCount).append(",handledTotal=").append(
                            deletedTradesTotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now - t0) / batchCount)
                            .toString());
                    batchTime = System.currentTimeMillis();
                    cursor.releasePrevious();
                    // A fresh unit of work is acquired after each commit, so the next batch's
                    // deletions are tracked apart from the committed one.
                    uow = session.acquireUnitOfWork();
                    uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
                    cursor.releasePrevious();
                }
            }

            // Commits the last partial batch. If the loop ended by a break, deletions registered
            // before the break are still written here.
            if (num > 0) {
                long ct = this.commitTransaction(uow, "deleteOrphanTrades");
                batchCount++;
                long now = System.currentTimeMillis();
                this.log.info(new StringBuilder(400).append("ROTF.deleteOrphanTrades : Stats for batchNum=").append(batchCount).append(
                        ",batchTime=").append(now - batchTime).append(",totalCount=").append(tradesCount).append(",handledTotal=").append(
                        deletedTradesTotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now - t0) / batchCount)
                        .toString());
                cursor.releasePrevious();
            }

            cursor.close();
            cursor = null;
        } catch (Exception e) {
            // Any exception ends the phase with a log; deletions registered in a unit of work that
            // was not committed are not written.
            this.log.error("ROTF.deleteOrphanTrades : Exception while removing the old data", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        this.log.info("ROTF.deleteOrphanTrades : Removed " + deletedTradesTotalCount + " of a total of " + tradesCount + " time taken="
                + (System.currentTimeMillis() - t0) + ",batchNum=" + batchCount);
    }

    /**
     * Deletes quotes which have no request.
     */
    private void deleteOrphanQuotes() {
        // Mirrors deleteOrphanTrades for quotes whose request is null. One unit of work is
        // committed per batchSize rows read on this thread, and the last created date seen is
        // recorded for the stats log.
        long t0 = System.currentTimeMillis();
        CursoredStream cursor = null;
        int quotesCount = 0;
        int batchCount = 0;
        int deletedQuotesTotalCount = 0;

        try {
            IdcDate cutoffDate = getCutoffDate();
            Session session = PersistenceFactory.newSession();
            int batchSize = purgeConfigMBean.getCommitBatchSize(QuoteC.class.getSimpleName());
            ExpressionBuilder eb = new ExpressionBuilder();
            ReadAllQuery raq = new ReadAllQuery(eb);
            // Only quotes without a request are fetched; shouldDeleteQuote repeats the check on
            // the loaded object.
            Expression expr = eb.get("request").isNull();
            raq.setSelectionCriteria(expr);
            raq.setReferenceClass(QuoteC.class);
            raq.useCursoredStream(batchSize, batchSize);
            raq.addOrdering(eb.get("objectID"));
            int num = 0;
            cursor = (CursoredStream) session.executeQuery(raq);

            this.log.info("ROTF.deleteOrphanQuotes : Query took " + (System.currentTimeMillis() - t0) + ",batchSize=" + batchSize);

            long batchTime = System.currentTimeMillis();
            UnitOfWork uow = session.acquireUnitOfWork();
            uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);

            while (!cursor.atEnd()) {
                if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled()
                        || !purgeConfigMBean.isDealingDataClassPurgeEnabled(QuoteC.class.getSimpleName())) {
                    this.log.info("ROTF.deleteOrphanQuotes : Skipping further quotes deletion due to configuration change. enabled="
                            + purgeConfigMBean.isDealingDataPurgeEnabled());

                    break;
                }

                Quote quote = (Quote) cursor.read();

                try {
                    quotesCount++;

                    if (quote.getCreatedDate().getTime() > cutoffDate.asJdkDate().getTime()) {
                        /**
                         * Stop at the first quote created later than the
                         * cutoff date; only older quotes are considered for
                         * deletion.
                         */
                        this.log.info("ROTF.deleteOrphanQuotes : Skipping further quotes upon reaching cutoff date=" + cutoffDate
                                + ",quote.createdDate=" + quote.getCreatedDate() + ",quote=" + quote);
                        break;
                    }

                    // shouldDeleteQuote ignores cutoffDate; the age bound comes only from the
                    // break above.
                    if (this.shouldDeleteQuote(quote, cutoffDate)) {
                        this.deleteQuote(quote, uow);
                        deletedQuotesTotalCount++;

                        this.log.info(new StringBuilder(300).append("ROTF.deleteOrphanQuotes : Deleting quote=").append(quote).append(",request=")
                                .append(quote.getRequest()).append(",createdDate=").append(quote.getCreatedDate()).toString());
                    } else {
                        this.log.info(new StringBuilder(300).append("ROTF.deleteOrphanQuotes : Skipping quote=").append(quote).append(
                                ",request").append(quote.getRequest()).append(",createdDate=").append(quote.getCreatedDate()).toString());
                    }

                    // Updated for every quote examined, deleted or skipped, so the stats show how
                    // far through the ordered stream a batch reached.
                    this.lastQuoteCreatedDate = quote.getCreatedDate();
                } catch (Exception e) {
                    this.log.error("ROTF.deleteOrphanQuotes : Error deleting " + quote, e);
                }

                // Commits the batch and starts a new unit of work every batchSize rows read.
                if (++num == batchSize) {
                    num = 0;
                    batchCount++;

                    long ct = this.commitTransaction(uow, "deleteOrphanQuotes");
                    long now = System.currentTimeMillis();
                    this.log.info(new StringBuilder(400).append("ROTF.deleteOrphanQuotes : Stats for batchNum=").append(batchCount).append(
                            ",batchTime=").append(now - batchTime).append(",totalCount=").append(quotesCount).append(",handledTotal=").append(
                            deletedQuotesTotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now - t0) / batchCount)
                            .append(",lastQuoteCreatedDate=").append(this.lastQuoteCreatedDate).toString());
                    batchTime = System.currentTimeMillis();
                    cursor.releasePrevious();
                    uow = session.acquireUnitOfWork();
                    uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
                    cursor.releasePrevious();
                }
            }

            // Commits the remaining deletions when the stream ends or a break stops it.
            if (num > 0) {
                long ct = this.commitTransaction(uow, "deleteOrphanQuotes");
                batchCount++;
                long now = System.currentTimeMillis();
                this.log.info(new StringBuilder(400).append("ROTF.deleteOrphanQuotes : Stats for batchNum=").append(batchCount).append(
                        ",batchTime=").append(now - batchTime).append(",totalCount=").append(quotesCount).append(",handledTotal=").append(
                        deletedQuotesTotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now - t0) / batchCount)
                        .append(",lastQuoteCreatedDate=").append(this.lastQuoteCreatedDate).toString());
                cursor.releasePrevious();
            }

            cursor.close();
            cursor = null;
        } catch (Exception e) {
            this.log.error("ROTF.deleteOrphanQuotes : Exception while removing the old data", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        this.log.info("ROTF.deleteOrphanQuotes : Removed " + deletedQuotesTotalCount + " of a total of " + quotesCount + " time taken="
                + (System.currentTimeMillis() - t0) + ",batchNum=" + batchCount);
    }

    /**
     * Method shouldDeleteQuote
     * 
     * @param quote Quote
     * @param cutoffDate IdcDate
     */

    private boolean shouldDeleteQuote(Quote quote, IdcDate cutoffDate) {
        // Decides only on the missing request; cutoffDate is not used.
        return (quote.getRequest() == null);
    }

    /**
     * Method shouldDeleteRequest This is called only for request model data.
     * Should not be called for orphan trades
     * 
     * @param request Request
     * @param cutoffDate IdcDate
     */

    private boolean shouldDeleteRequest(Request request, IdcDate cutoffDate) {
        // Returns true when the request may be deleted. Non-QUOTED requests must be older than
        // cutoffDate. Among those, requests in none of the cancelled, expired, accept-verified or
        // declined states are deleted only as active, quoted or initial RFQs whose trades all
        // value before the cutoff, or when they have no workflow state. The remaining requests are
        // deleted once every own and child trade values before the cutoff. Any exception yields
        // false.
        try {
            // A null classification is treated as not QUOTED.
            String clsf = (request.getRequestClassification() != null) ? request.getRequestClassification().getShortName() : null;

            if (!"QUOTED".equals(clsf)) {
                // Strict less-than: a request created exactly at the cutoff instant is kept.
                if (request.getCreatedDate().getTime() < cutoffDate.asJdkDate().getTime()) {
                    RequestStateFacade fcd = (RequestStateFacade) request.getFacade("RequestStateFacade");
                    // Requests with time-in-force value 3 that the facade reports as partial skip
                    // the open-request rules and go to the value-date branch below.
                    boolean iocPartialFilledRequests = (3 == request.getTimeInForce()) && fcd.isPartial();
                    // For IOC, partial filled orders need to kept.
                    // type IOC
                    if (!fcd.isCancelled() && !fcd.isExpired() && !fcd.isAcceptVerified() && !fcd.isDeclined() && !iocPartialFilledRequests) {
                        // Example: an active RFQ with trades valuing on day 20 and day 25, against
                        // cutoff day 23, is kept, because the day-25 trade fails the value-date
                        // test.
                        if ("RFQ".equals(clsf) && (fcd.isActive() || fcd.isQuoted() || fcd.isInitial())) {
                            // If the RFQ has a trade associated whose valuedate
                            // is yet to happen then don't purge
                            Collection<Trade> trades = request.getTrades();

                            if (trades != null && !trades.isEmpty()) {
                                for (Trade trd : trades) {
                                    if (!this.isValueDateEarlierThanCutoffDate(trd, cutoffDate)) {
                                        return false;
                                    }
                                }

                                return true;
                            }

                            // RFQ does not have any trades associated
                            return true;
                        } else if (request.getWorkflowStateMap() == null || request.getWorkflowStateMap().getState() == null) {
                            // A request in none of the excluded states that has no workflow state
                            // map, or a map with no state, is deletable regardless of its trades.
                            return true;
                        }

                        // Any other request in none of those states, for example a non-RFQ request
                        // with a state set, is kept.
                        return false;
                    } else {
                        // Cancelled, expired, accept-verified or declined requests, and the
                        // partial ones above, are deleted only when every trade on the request and
                        // its child requests has all FX legs valued before the cutoff.
                        return this.isValueDateEarlierThanCutoffDate(request, cutoffDate);
                    }
                }

                // Reached for non-QUOTED requests created on or after the cutoff.
                return false;
            } else if ((request.getWorkflowStateMap() != null && request.getWorkflowStateMap().getState() != null)
                    || request.getParentRequest() != null) {
                // if request has state or has a parent request,
                // do not delete it
                return false;
            } else {
                /** purge requests with no workflowstatemap */
                this.log.info("ROTF.shouldDeleteRequest : request state null for request=" + request + ". marking it for deletion.");

                // A QUOTED request with neither a stateful workflow map nor a parent is deleted
                // without any age check.
                return true;
            }
        } catch (Exception e) {
            this.log.error("ROTF.shouldDeleteRequest : Exception on request=" + request, e);
        }

        return false;
    }

    /**
     * Method shouldDeleteTrade
     * 
     * @param trade Trade
     * @param cutoffDate IdcDate
     */

    private boolean shouldDeleteTrade(Trade trade, IdcDate cutoffDate) {
        // Only trades with no request that were created before the cutoff qualify; every other
        // trade, and any trade whose check throws, returns false.
        try {
            if (trade.getRequest() == null && trade.getCreatedDate().getTime() < cutoffDate.asJdkDate().getTime()) {
                TradeStateFacade fcd = (TradeStateFacade) trade.getFacade("TradeStateFacade");

                // A trade qualifies when it has no transaction ID, is inactive, or its facade
                // reports any of the listed states. It is then deleted only if all its FX legs
                // value before the cutoff.
                if (trade.getTransactionID() == null || !trade.isActive() || fcd.isVerified() || fcd.isConfirmed() || fcd.isManual()
                        || fcd.isRejected() || fcd.isNet() || fcd.isNetted() || fcd.isCancelled()) {
                    return this.isValueDateEarlierThanCutoffDate(trade, cutoffDate);
                }

                // An active trade with a transaction ID that is in none of the listed states is
                // kept.
                return false;
            }
        } catch (Exception e) {
            this.log.error("ROTF.shouldDeleteTrade : Exception on trade=" + trade, e);
        }

        return false;
    }

    /**
     * Method getCutoffDate
     * 
     * @return IdcDate
     */
    private IdcDate getCutoffDate() {
        // The keep period is read from configuration on each call, so phases in the same run can
        // use different periods if it changes mid-run.
        return this.getCutoffDate(purgeConfigMBean.getDealingDataPurgeKeepPeriod());
    }

    /**
     * Method getCutoffDate
     * 
     * @param dp DatePeriod
     * 
     * @return IdcDate
     */
    private IdcDate getCutoffDate(DatePeriod dp) {
        IdcDate currentDate = DateTimeFactory.newDate();
        // A missing or non-positive period falls back to 7 days. A 30-day period run on day 40
        // gives day 10; a null period on day 40 gives day 33.
        int daysToKeep = (dp != null && dp.asDays() > 0) ? dp.asDays() : 7;

        this.log.info("ROTF.getCutoffDate : configured date period=" + dp + ",selected days=" + daysToKeep);
        return currentDate.subtractDays(daysToKeep);
    }

    /**
     * Method deleteRequest
     * 
     * @param request Request
     * @param uow UnitOfWork
     */

    private void deleteRequest(Request request, UnitOfWork uow) {
        // Builds the deletion of one request into the caller's unit of work. Child requests lose
        // their quotes, accepted quote and trade links and are removed from the children
        // collection. The request's own trades are detached rather than deleted, its quotes and
        // accepted quote are deleted, and finally the request itself. Nothing is written until the
        // caller commits.
        try {
            // Changes are made on the registered working copy, which the unit of work tracks,
            // rather than on the object passed in.
            Request registeredRequest = (Request) uow.registerObject(request);

            // delete children requests
            Collection<Request> childRequests = registeredRequest.getChildrenRequests();

            if (childRequests != null && !childRequests.isEmpty()) {
                for (Request childRequest : childRequests) {
                    Request registeredCRequest = (Request) uow.registerObject(childRequest);
                    // delete quotes
                    Collection<Quote> quotes = registeredCRequest.getQuotes();

                    if (quotes != null && !quotes.isEmpty()) {
                        for (Quote quote : quotes) {
                            uow.deleteObject(uow.registerObject(quote));
                        }
                    }

                    // delete accepted quote
                    Quote acceptedQuote = registeredCRequest.getAcceptedQuote();

                    if (acceptedQuote != null) {
                        uow.deleteObject(uow.registerObject(acceptedQuote));
                    }

                    // delete trades
                    Collection<Trade> trades = registeredCRequest.getTrades();

                    if (trades != null && !trades.isEmpty()) {
                        // remove it from Trade cpty trades relationship
                        for (Trade cTrade : trades) {
                            Collection<CptyTrade> cptyTrades = cTrade.getCptyTrades();

                            if (cptyTrades != null && !cptyTrades.isEmpty()) {
                                // Counterparty trades are emptied from each child trade, and the
                                // child's trade collection is cleared afterwards; the trades
                                // themselves are not passed to deleteObject here.
                                cTrade.getCptyTrades().clear();
                            }
                        }

                        // remove it from Request Model
                        trades.clear();
                    }
                }

                // remove it from Request Model
                childRequests.clear();
            }

            // delete trades
            Collection<Trade> trades = registeredRequest.getTrades();

            if (trades != null && !trades.isEmpty()) {
                // remove it from Trade cpty trades relationship
                for (Trade trd : trades) {
                    Collection<CptyTrade> cptyTrades = trd.getCptyTrades();

                    if (cptyTrades != null && !cptyTrades.isEmpty()) {
                        // Same detachment for the request's own trades: their counterparty trade
                        // collections are emptied and the trades are not deleted.
                        trd.getCptyTrades().clear();
                    }
                }

                // remove it from Request Model
                trades.clear();
            }

            // delete quotes
            Collection<Quote> quotes = registeredRequest.getQuotes();

            if (quotes != null && !quotes.isEmpty()) {
                for (Quote quote : quotes) {
                    uow.deleteObject(uow.registerObject(quote));
                }
            }

            // delete accepted quote
            Quote acceptedQuote = registeredRequest.getAcceptedQuote();

            if (acceptedQuote != null) {
                uow.deleteObject(uow.registerObject(acceptedQuote));
            }

            // The request is deleted last, after its dependants have been deleted or detached.
            uow.deleteObject(registeredRequest);
        } catch (Exception e) {
            // A failure part-way leaves whatever was already registered in the unit of work, and
            // the caller's commit still runs.
            this.log.error("ROTF.deleteRequest : Exception on request=" + request, e);
        }
    }

    /**
     * Method deleteTrade
     * 
     * @param trade Trade
     * @param uow UnitOfWork
     */

    private void deleteTrade(Trade trade, UnitOfWork uow) {
        // Registers the trade, empties its counterparty trade collection so the relationship is
        // removed in the same commit, and marks the trade deleted in the caller's unit of work. An
        // error is logged and leaves that trade's deletion unregistered.
        try {
            Trade registeredTrade = (Trade) uow.registerObject(trade);

            // clear cpty trades
            Collection<CptyTrade> cptyTrades = registeredTrade.getCptyTrades();

            if (cptyTrades != null && !cptyTrades.isEmpty()) {
                registeredTrade.getCptyTrades().clear();
            }

            uow.deleteObject(registeredTrade);
        } catch (Exception e) {
            this.log.error("ROTF.deleteTrade : Exception on trade=" + trade, e);
        }
    }

    /**
     * Method deleteQuote
     * 
     * @param quote Quote
     * @param uow UnitOfWork
     */

    private void deleteQuote(Quote quote, UnitOfWork uow) {
        // Registers the quote, empties its quote price collection and marks the quote deleted in
        // the caller's unit of work. Errors are only logged.
        try {
            Quote registeredQuote = (Quote) uow.registerObject(quote);

            // clear quote's prices
            Collection<DealingPrice> prices = registeredQuote.getQuotePrices();

            if (prices != null && !prices.isEmpty()) {
                registeredQuote.getQuotePrices().clear();
            }

            uow.deleteObject(registeredQuote);
        } catch (Exception e) {
            this.log.error("ROTF.deleteQuote : Exception on quote=" + quote, e);
        }
    }

    /**
     * Method shouldDeleteWorkflowState
     * 
     * @param ws WorkflowState
     * @param cutoffDate IdcDate
     */

    private boolean shouldDeleteWorkflowState(WorkflowState ws, IdcDate cutoffDate) {
        // Decides by state short-name prefix for records created before the cutoff. States
        // prefixed "TS" or "CS" are deleted only when the record has no parent and no trade refers
        // to it as its workflow state map. States prefixed "RS" are deletable. Anything else,
        // including a null state or short name, is kept.
        try {
            if (ws.getCreatedDate().getTime() >= cutoffDate.asJdkDate().getTime()) {
                return false;
            }

            State wsState = ws.getState();
           
            if (wsState != null && wsState.getShortName() != null
                    && (wsState.getShortName().startsWith("TS") || wsState.getShortName().startsWith("CS"))) {
                if (ws.getParent() == null) {
                    // One extra database read per candidate, looking up a trade by this record's
                    // objectID as its workflowStateMap id.
                    Trade trade = this.getTradeWithWorkflowStateMapId(ws.getObjectID());

                    return (trade == null);
                }

                return false;
            } else if (wsState != null && wsState.getShortName() != null && wsState.getShortName().startsWith("RS")) {
                return true;
            }
        } catch (Exception e) {
            this.log.error("ROTF.shouldDeleteWorkflowState : Exception on wsm=" + ws, e);
        }

        return false;
    }

    /**
     * Method getTradeWithWorkflowStateMapId
     * 
     * @param workflowStateId long
     * 
     * @return Trade
     * 
     * @throws Exception
     */
    public Trade getTradeWithWorkflowStateMapId(long workflowStateId) throws Exception {
        // Reads one TradeC whose workflowStateMap has the given objectID, through a new session. A
        // null result means no trade references that workflow state.
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr = eb.get("workflowStateMap").get("objectID").equal(workflowStateId);

        return (Trade) PersistenceFactory.newSession().readObject(TradeC.class, expr);
    }

    /**
     * Method deleteWorkflowState
     * 
     * @param ws WorkflowState
     * @param uow UnitOfWork
     */
    private void deleteWorkflowState(WorkflowState ws, UnitOfWork uow) {
        // WorkflowStateMap instances are deleted together with their child states. A
        // NamedWorkflowStateC without a parent is deleted alone. Any other kind leaves the unit of
        // work unchanged.
        try {
            if (ws instanceof WorkflowStateMap) {
                WorkflowStateMap registeredWsm = (WorkflowStateMap) uow.registerObject(ws);

                // delete child workflow states
                Collection<WorkflowState> childStates = registeredWsm.getWorkflowStates();

                if (childStates != null && !childStates.isEmpty()) {
                    for (WorkflowState childWs : childStates) {
                        WorkflowState registeredCws = (WorkflowState) uow.registerObject(childWs);
                        // Each child's parent link is cleared before the child is deleted, and the
                        // map's collection is emptied after the loop, so neither side still
                        // references the other when the map is deleted.
                        registeredCws.setParent(null);
                        uow.deleteObject(registeredCws);
                    }

                    registeredWsm.getWorkflowStates().clear();
                }

                uow.deleteObject(registeredWsm);
            } else if (ws instanceof NamedWorkflowStateC && ws.getParent() == null) {
                WorkflowState registeredWs = (WorkflowState) uow.registerObject(ws);
                uow.deleteObject(registeredWs);
            }
        } catch (Exception e) {
            this.log.error("ROTF.deleteWorkflowStateMap : Exception on wsm=" + ws, e);
        }
    }

    /**
     * Method deleteDealingPrice
     * 
     * @param dp FXLegDealingPrice
     * @param uow UnitOfWork
     */

    private void deleteDealingPrice(FXLegDealingPrice dp, UnitOfWork uow) {
        // Registers the price and marks it deleted in the caller's unit of work, without touching
        // related objects. Errors are only logged.
        try {
            FXLegDealingPrice registeredDp = (FXLegDealingPrice) uow.registerObject(dp);
            uow.deleteObject(registeredDp);
        } catch (Exception e) {
            this.log.error("ROTF.deleteDealingPrice : Exception on dp=" + dp, e);
        }
    }

    /**
     * Method shouldDeleteDealingPrice
     * 
     * @param dp FXLegDealingPrice
     * @param cutoffDate IdcDate
     * 
     * @return boolean
     */
    private boolean shouldDeleteDealingPrice(FXLegDealingPrice dp, IdcDate cutoffDate) {
        // Prices created on or after the cutoff are kept.
        try {
            if (dp.getCreatedDate().getTime() >= cutoffDate.asJdkDate().getTime()) {
                return false;
            }

            // If deleted, remove it
            if (dp.getStatus() == 'D') {
                return true;
            }

            // A price whose status is not 'D' is deletable only if it belongs to neither a request
            // nor a quote and its value date is before the cutoff.
            if (dp.getRequest() == null && dp.getQuote() == null && isValueDateEarlierThanCutoffDate(dp, cutoffDate)) {
                return true;
            }
        } catch (Exception e) {
            this.log.error("ROTF.shouldDeleteDealingPrice : Exception on dp=" + dp, e);
        }

        return false;
    }

    /**
     * Method isValueDateEarlierThanCutoffDate
     * 
     * @param dp FXLegDealingPrice
     * @param cutoffDate IdcDate
     * 
     * @return boolean
     */
    private boolean isValueDateEarlierThanCutoffDate(FXLegDealingPrice dp, IdcDate cutoffDate) {
        // A null price or a missing value date counts as not earlier, so such a price is kept by
        // the rule above. Value date day 22 with cutoff day 23 gives true.
        return (dp != null && dp.getValueDate() != null && dp.getValueDate().isEarlierThan(cutoffDate));
    }

    /**
     * Method isValueDateEarlierThanCutoffDate
     * 
     * @param trade Trade
     * @param cutoffDate IdcDate
     * 
     * @return boolean
     */
    private boolean isValueDateEarlierThanCutoffDate(Trade trade, IdcDate cutoffDate) {
        // Returns true only if no leg values on or after the cutoff. A trade with no legs returns
        // true, a leg with a null value date is logged and ignored, and any leg that is not an
        // FXLeg returns false.
        Collection<TradeLeg> tls = trade.getTradeLegs();

        if (tls != null && !tls.isEmpty()) {
            for (TradeLeg tl : tls) {
                if (tl instanceof FXLeg) {
                    FXLeg fxLeg = (FXLeg) tl;
                    IdcDate valDate = fxLeg.getFXPayment().getValueDate();

                    if (valDate != null) {
                        // A value date equal to the cutoff counts as not earlier: value day 23
                        // with cutoff day 23 returns false.
                        if (valDate.isLaterThanOrEqualTo(cutoffDate)) {
                            return false;
                        }
                    } else {
                        this.log.warn("ROTF.isValueDateEarlierThanCutoffDate : value date is null on trade leg=" + tl + ",tid="
                                + trade.getTransactionID());
                    }
                } else {
                    // do not know about other trade leg implementations
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Method isValueDateEarlierThanCutoffDate
     * 
     * @param request Request
     * @param cutoffDate IdcDate
     * 
     * @return boolean
     */
    private boolean isValueDateEarlierThanCutoffDate(Request request, IdcDate cutoffDate) {
        // All trades of every child request, and then of the request itself, must pass the trade
        // value-date test. A request without trades anywhere returns true.
        Collection<Request> childrenRequests = request.getChildrenRequests();

        if (childrenRequests != null && !childrenRequests.isEmpty()) {
            for (Request childRequest : childrenRequests) {
                Collection<Trade> trades = childRequest.getTrades();

                if (trades != null && !trades.isEmpty()) {
                    for (Trade trd : trades) {
                        if (!isValueDateEarlierThanCutoffDate(trd, cutoffDate)) {
                            return false;
                        }
                    }
                }
            }
        }

        Collection<Trade> trades = request.getTrades();

        if (trades != null && !trades.isEmpty()) {
            for (Trade trd : trades) {
                if (!isValueDateEarlierThanCutoffDate(trd, cutoffDate)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Method commitTransaction
     * 
     * @param uow UnitOfWork
     * @param context String
     * 
     * @return long
     */
    private long commitTransaction(UnitOfWork uow, String context) {
        // Commits the unit of work, then sleeps the configured batch interval to spread database
        // load between batches. Returns the commit time only, or 0 if the commit threw, and never
        // rethrows.
        long t0 = System.currentTimeMillis();
        long elapsed = 0;

        try {
            uow.commit();
            elapsed = System.currentTimeMillis() - t0;

            long sleepInterval = purgeConfigMBean.getBatchSleepInterval();

            if (sleepInterval > 0) {
                // The sleep runs on the calling thread, so for pooled workers it holds the
                // worker's pool thread until the interval ends.
                Thread.sleep(sleepInterval);
            }
        } catch (Exception e) {
            this.log.error("ROTF.commitTransaction : Exception on " + context, e);
        }

        return elapsed;
    }

    /**
     * Processes one batch of requests. It examines each request, deletes the accepted ones into
     * its own unit of work, updates the shared counters, and commits once at the end if anything
     * was selected. The batch list is a copy owned by the worker.
     */
    private class RequestPurgeWorker implements Runnable {
        Collection<Request> requests;
        IdcDate cutoffDate;

        /**
         * Constructs the object.
         * 
         * @param coll Collection
         * @param date IdcDate
         */
        public RequestPurgeWorker(Collection<Request> coll, IdcDate date) {
            this.requests = coll;
            this.cutoffDate = date;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */

        public void run() {
            try {
                long batchStartTime = System.currentTimeMillis();
                // Each worker has its own session and unit of work, so concurrent workers commit
                // independently of one another.
                UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
                uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);

                int deletedCount = 0;

                for (Request aRequest : this.requests) {
                    totalRequestsCount.incrementAndGet();

                    // Computed only for the deletion log line below.
                    String clsf = (aRequest.getRequestClassification() != null) ? aRequest.getRequestClassification().getShortName() : null;

                    if (shouldDeleteRequest(aRequest, cutoffDate)) {
                        deletedCount++;
                        deletedRequestsCount.incrementAndGet();
                        deleteRequest(aRequest, uow);

                        State state = (aRequest.getWorkflowStateMap() != null) ? aRequest.getWorkflowStateMap().getState() : null;
                        String stateName = (state != null) ? state.getShortName() : null;

                        log.info(new StringBuilder(300).append("ROTF.deleteOldRequests : Deleting Request state=").append(stateName).append(
                                ",tid/orderId=").append(aRequest.getTransactionID()).append('/').append(aRequest.getOrderId()).append(
                                ",createdDate=").append(aRequest.getCreatedDate()).append(",clsf=").append(clsf).append(",tif=").append(
                                aRequest.getTimeInForce()).toString());
                    }

                    // Updated for every request in the batch, deleted or not.
                    lastRequestCreatedDate = aRequest.getCreatedDate();
                }

                // A batch without deletions is not committed and does not advance
                // requestsBatchCount; its unit of work is simply dropped.
                if (deletedCount > 0) {
                    // The batch number comes from the shared counter before the commit.
                    // avgBatchTime is the time since requestsStartTime divided by it: 90,000 ms
                    // after the start on batch 3 gives 30,000.
                    int batchNum = requestsBatchCount.incrementAndGet();
                    long dt = commitTransaction(uow, "deleteOldRequests");
                    long now = System.currentTimeMillis();

                    log.info(new StringBuilder(400).append("ROTF.deleteOldRequests : Stats for batchNum=").append(batchNum).append(
                            ",batchTime=").append(now - batchStartTime).append(",totalCount=").append(totalRequestsCount.get()).append(
                            ",handledTotal=").append(deletedRequestsCount.get()).append(",commitTime=").append(dt).append(",deletionCount=")
                            .append(deletedCount).append(",avgBatchTime=").append((now - requestsStartTime) / batchNum).append(
                                    ",lastRequestCreatedDate=").append(lastRequestCreatedDate).toString());
                }
            } catch (Exception e) {
                // Any exception ends only this batch; other batches and the scanning thread carry
                // on.
                log.error("RPW.run : Exception while running the purge worker=", e);
            }
        }
    }

    /**
     * Processes one batch of workflow states with its own session and unit of work, applying
     * shouldDeleteWorkflowState and deleteWorkflowState. It updates the shared workflow state
     * counters and commits only when at least one state was selected.
     */
    private class WorkflowStatePurgeWorker implements Runnable {
        Collection<WorkflowState> workflowStates;
        IdcDate cutoffDate;

        /**
         * Constructs the object.
         * 
         * @param coll Collection
         * @param date IdcDate
         */
        public WorkflowStatePurgeWorker(Collection<WorkflowState> coll, IdcDate date) {
            this.workflowStates = coll;
            this.cutoffDate = date;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */

        public void run() {
            try {
                long batchStartTime = System.currentTimeMillis();
                UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
                uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);

                int deletedCount = 0;

                // Every state in the batch is counted and logged, whether deleted or skipped.
                for (WorkflowState ws : this.workflowStates) {
                    totalWorkflowStatesCount.incrementAndGet();

                    if (shouldDeleteWorkflowState(ws, cutoffDate)) {
                        deleteWorkflowState(ws, uow);
                        deletedCount++;
                        deletedWorkflowStatesCount.incrementAndGet();

                        log.info(new StringBuilder(200).append("ROTF.deleteOrphanWorkflowStates : Deleting workflowstatemap=").append(ws).append(
                                ",state=").append(ws.getState()).append(",createdDate=").append(ws.getCreatedDate()).append(",parent=").append(
                                ws.getParent()).toString());
                    } else {
                        log.info(new StringBuilder(200).append("ROTF.deleteOrphanWorkflowStates : Skipping deletion for wsm=").append(ws)
                                .append(",state=").append(ws.getState()).append(",createdDate=").append(ws.getCreatedDate()).append(",parent=")
                                .append(ws.getParent()).toString());
                    }

                    // Updated for every state examined; shown in the stats log as the furthest
                    // created date reached.
                    lastWorkflowStateCreatedDate = ws.getCreatedDate();
                }

                // Batches with no selected state are neither committed nor counted in
                // workflowStatesBatchCount.
                if (deletedCount > 0) {
                    int batchNum = workflowStatesBatchCount.incrementAndGet();
                    long dt = commitTransaction(uow, "deleteOrphanWorkflowStates");
                    long now = System.currentTimeMillis();

                    log.info(new StringBuilder(400).append("ROTF.deleteOrphanWorkflowStates : Stats for batchNum=").append(batchNum).append(
                            ",batchTime=").append(now - batchStartTime).append(",totalCount=").append(totalWorkflowStatesCount.get()).append(
                            ",handledTotal=").append(deletedWorkflowStatesCount.get()).append(",commitTime=").append(dt).append(
                            ",deletionCount=").append(deletedCount).append(",avgBatchTime=").append(
                            (now - workflowStatesStartTime) / batchNum).append(",lastWsCreatdDate=").append(lastWorkflowStateCreatedDate)
                            .toString());
                }
            } catch (Exception e) {
                // Any exception ends only this batch.
                log.error("WSPW.run : Exception while running the purge worker=", e);
            }
        }
    }

    /**
     * Processes one batch of FX leg dealing prices with its own session and unit of work. It
     * updates the shared dealing price counters and commits only when at least one price was
     * selected.
     */
    private class DealingPricePurgeWorker implements Runnable {
        Collection<FXLegDealingPrice> dealingPrices;
        IdcDate cutoffDate;

        /**
         * Constructs the object.
         * 
         * @param coll Collection
         * @param date IdcDate
         */
        public DealingPricePurgeWorker(Collection<FXLegDealingPrice> coll, IdcDate date) {
            this.dealingPrices = coll;
            this.cutoffDate = date;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */

        public void run() {
            try {
                long batchStartTime = System.currentTimeMillis();
                UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
                uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);

                int deletedCount = 0;

                for (FXLegDealingPrice dp : this.dealingPrices) {
                    totalDealingPricesCount.incrementAndGet();

                    // The counters are incremented before deleteDealingPrice runs, so they reflect
                    // selections even if registering the deletion fails.
                    if (shouldDeleteDealingPrice(dp, cutoffDate)) {
                        deletedCount++;
                        deletedDealingPricesCount.incrementAndGet();

                        deleteDealingPrice(dp, uow);

                        log.info(new StringBuilder(200).append("ROTF.deleteOrphanDealingPrices : Deleting dealingPrice=").append(dp).append(
                                ",createdDate=").append(dp.getCreatedDate()).append(",valueDate=").append(dp.getValueDate()).append(",request=")
                                .append(dp.getRequest()).append(",quote=").append(dp.getQuote()).append(",status=").append(dp.getStatus())
                                .toString());
                    } else {
                        log.info(new StringBuilder(200).append("ROTF.deleteOrphanDealingPrices : Skipping deletion for dp=").append(dp)
                                .append(",createdDate=").append(dp.getCreatedDate()).append(",valueDate=").append(dp.getValueDate()).append(
                                        ",request=").append(dp.getRequest()).append(",quote=").append(dp.getQuote()).append(",status=").append(
                                        dp.getStatus()).toString());
                    }

                    // Updated for every price examined, for the stats log.
                    lastDealingPriceCreatedDate = dp.getCreatedDate();
                }

                // Batches with no selected price are neither committed nor counted; avgBatchTime
                // divides the time since dealingPricesStartTime by the shared batch number.
                if (deletedCount > 0) {
                    int batchNum = dealingPricesBatchCount.incrementAndGet();
                    long ct = commitTransaction(uow, "deleteOrphanDealingPrices");
                    long now = System.currentTimeMillis();
                    log.info(new StringBuilder(300).append("ROTF.deleteOrphanDealingPrices : Stats for batchNum=").append(batchNum).append(
                            ",batchTime=").append(now - batchStartTime).append(",totalCount=").append(totalDealingPricesCount.get()).append(
                            ",handledTotal=").append(deletedDealingPricesCount.get()).append(",commitTime=").append(ct).append(",avgBatchTime=")
                            .append((now - dealingPricesStartTime) / batchNum).append(",lastDpCreatedDate=").append(lastDealingPriceCreatedDate)
                            .toString());
                }
            } catch (Exception e) {
                log.error("DPPW.run : Exception while running the purge worker=", e);
            }
        }
    }

    /**
     * Method sleepUntilAllWorkersAreCompleted
     * 
     * @param context String
     */
    private void sleepUntilAllWorkersAreCompleted(String context) {
        // Polls the credit functor server's shared pool once a second until it reports no active
        // tasks; the count covers every active task on that pool. Exceptions from the sleep,
        // including interrupts, are logged and polling continues.
        long t0 = System.currentTimeMillis();

        while (CreditFunctorServerC.getInstance().getPooledExecutor().getActiveCount() > 0) {
            try {
                this.log.info("ROTF.sleepUntilAllWorkersAreCompleted : Sleeping while waiting for worker threads to finish. context=" + context
                        + ",activeWorkersSize=" + CreditFunctorServerC.getInstance().getPooledExecutor().getActiveCount());
                Thread.sleep(1000);
            } catch (Exception e) {
                this.log.error("ROTF.execute : Exception in sleep : ", e);
            }
        }

        this.log.info("ROTF.sleepUntilAllWorkersAreCompleted : Waited for " + (System.currentTimeMillis() - t0) + " " + context);
    }

    private Collection<State> getReferenceDataStates() {
        // Looks up the three states in the reference data cache by short name and returns them in
        // a new list as the exclusion set for deleteOrphanWorkflowStates; entries are added as the
        // cache returns them.
        State approvedState = (State) ReferenceDataCacheC.getInstance().getEntityByShortName(APPROVED_STATE, StateC.class, null, null);
        State modifiedState = (State) ReferenceDataCacheC.getInstance().getEntityByShortName(MODIFIED_STATE, StateC.class, null, null);
        State declinedState = (State) ReferenceDataCacheC.getInstance().getEntityByShortName(DECLINED_STATE, StateC.class, null, null);
        Collection<State> states = new ArrayList<State>(3);
        states.add(approvedState);
        states.add(declinedState);
        states.add(modifiedState);

        return states;
    }
    

    /**
     * Removes FX cover rates that no trade leg references, by native SQL in bounded chunks. One
     * count query decides whether to run and how many batches to plan. Repeated DELETE statements
     * each remove at most batchSize rows, with flag checks and the configured sleep between them.
     */
    private void deleteOrphanFXCoverRates() {
        long t0 = System.currentTimeMillis();
        int fcCount = 0;
        int batchCount = 0;
        int deletedFcTotalCount = 0;
        long oldRecordCount = 0;

        try {
            int batchSize = purgeConfigMBean.getCommitBatchSize(FXCoverRateC.class.getSimpleName());
            // A non-positive configured batch size falls back to 10,000 rows per statement.
            batchSize = batchSize > 0 ? batchSize : 10000;

            // First get the count of records to delete
            oldRecordCount = getOrphanFXCoverRateCount();

            // getOrphanFXCoverRateCount also returns zero after a failed count, so a failed count
            // skips the phase.
            if (oldRecordCount == 0) {
                log.info("ROTF.deleteOrphanFXCoverRates : There are no orphan FXCover rates to remove.");
                return;
            }

            // Example: 25,000 orphans with batchSize 10,000 give 25000 / 10000 + 1 = 3 planned
            // batches; 8,000 orphans give 1.
            batchCount = (oldRecordCount > batchSize) ? (int) oldRecordCount / batchSize + 1 : 1;

            for (int i = 0; i <= batchCount; i++) {
                long dt = System.currentTimeMillis();

                // Each statement re-evaluates the orphan predicate, so rows removed by earlier
                // statements are not targeted again, and a statement issued after the last orphan
                // is gone deletes nothing.
                deleteOrphanFXCoverRates(batchSize);
                deletedFcTotalCount += batchSize;
                log.info(new StringBuilder(200).append("ROTF.deleteOrphanFXCoverRates : Stats for batchNum=").append(i + 1).append(
                        ",deletedCount=").append(deletedFcTotalCount).append(",timeTaken=").append(System.currentTimeMillis() - dt).append(
                        ",oldRecordCount=").append(oldRecordCount).toString());

                // Checked after the delete, so once the phase starts, at least one batch is issued
                // before a configuration change can stop it.
                if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled()
                        || !purgeConfigMBean.isDealingDataClassPurgeEnabled(FXCoverRateC.class.getSimpleName())) {
                    break;
                }

                long sleepDelay = purgeConfigMBean.getBatchSleepInterval();

                if (sleepDelay > 0) {
                    // Sleeps between statements on this thread; an interrupted sleep lands in the
                    // catch and ends the phase.
                    Thread.sleep(sleepDelay);
                }
            }
        } catch (Exception e) {
            log.error("ROTF.deleteOrphanFXCoverRates : Exception while removing the old data", e);
        }

        log.info("ROTF.deleteOrphanFXCoverRates : Removed " + deletedFcTotalCount + " of a total of " + fcCount + " time taken="
                + (System.currentTimeMillis() - t0) + ",batchNum=" + batchCount);
    }

    /**
     * Method getOrphanFXCoverRateCount
     * 
     * @return long
     */
    public long getOrphanFXCoverRateCount() {
        // Counts cover rates whose ID is not referenced by any trade leg's FXCOVERRATEID. Returns
        // 0 on a null or empty result, a null first record, or any exception.
        long recordCount = 0;

        try {
            long t0 = System.currentTimeMillis();
            Session session = PersistenceFactory.newSession();
            // The IS NOT NULL filter in the subquery matters: under SQL semantics, NOT IN against
            // a list containing NULL matches no rows, so without it every cover rate would be
            // treated as referenced.
            Vector orphanCount = session
                    .executeSQL("SELECT COUNT(*) FROM IDCFXCOVERRATE WHERE ID NOT IN ( SELECT FXCOVERRATEID FROM IDCTRDLEG WHERE FXCOVERRATEID IS NOT NULL )");

            if (orphanCount == null || orphanCount.isEmpty()) {
                return recordCount;
            }

            Record dbRecord = (Record) orphanCount.get(0);

            if (dbRecord == null) {
                return recordCount;
            }
            // The count column is read under the key "COUNT(*)" and cast to BigDecimal; any other
            // type raises an exception, which the catch turns into a 0 result.
            BigDecimal count = (BigDecimal) dbRecord.get("COUNT(*)");
            recordCount = count.longValue();

            this.log.info(new StringBuilder(200).append("ROTF.getOrphanFXCoverRateCount : Query for count took ").append(
                    System.currentTimeMillis() - t0).append(",recordCount=").append(recordCount).toString());

            return recordCount;
        } catch (Exception e) {
            log.error("ROTF.getOrphanFXCoverRateCount : exception while getting the FXCoverRate record count.", e);
        }

        return recordCount;
    }

    /**
     * Method deleteOrphanFXCoverRates
     * 
     * @param batchSize int
     * 
     * @return boolean
     */
    public boolean deleteOrphanFXCoverRates(int batchSize) {
        // Issues one DELETE using the same orphan predicate as the count query. Returns true if
        // the statement ran, or false after logging an exception.
        try {
            long t0 = System.currentTimeMillis();
            Session session = PersistenceFactory.newSession();

            // ROWNUM < batchSize + 1 caps the statement at batchSize rows; for example, batchSize
            // 10,000 gives ROWNUM < 10001.
            String deleteSql = "DELETE FROM IDCFXCOVERRATE WHERE ID NOT IN ( SELECT FXCOVERRATEID FROM IDCTRDLEG WHERE FXCOVERRATEID IS NOT NULL ) AND ROWNUM < "
                    + (batchSize + 1);
            session.executeNonSelectingSQL(deleteSql);

            this.log.info(new StringBuilder(200).append("ROTF.deleteOrphanFXCoverRates : Deleted orphan FX cover rates took ").append(
                    System.currentTimeMillis() - t0).append(",batchSize=").append(batchSize).toString());
        } catch (Exception e) {
            log.error("ROTF.deleteOrphanFXCoverRates : exception while getting the IdcFXCoverRate record count.", e);

            return false;
        }

        return true;
    }
}
