/*
 * Purges old dealing data (orders with their deals and deal requests, then deals that have neither
 * a parent nor an order) when the server type, the functor and the purge configuration all allow
 * it. execute picks the purges; orders are read through a cursor in objectID order and handed in
 * batches to OrderPurgeWorker, inline or on a pooled executor, which applies shouldDeleteOrder and
 * deleteOrder and commits per batch. Orderless deals are read and deleted on the calling thread
 * with their own periodic commits. Both passes derive the same cut-off from the configured keep
 * period and stop scanning once a record was created after that cut-off minus two days.
 */
package com.galtaren.finance.creditLimit.admin;

import com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationFactory;
import com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.DealC;
import com.galtaren.finance.dealing.DealRequest;
import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.OrderC;
import com.galtaren.finance.dealing.facade.DealStateFacade;
import com.galtaren.finance.dealing.facade.OrderStateFacade;
import com.galtaren.finance.dealing.fx.FXDealLeg;
import com.galtaren.finance.dealing.fx.FXSingleLegDeal;
import com.galtaren.finance.dealing.fx.FXSwapDeal;
import com.galtaren.persistence.ClusterCommitEventAdapterC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * 
 * Cleansing functor that deletes old orders and deals based on the purge
 * configuration
 * <ul>
 * <li>It deletes <code>Order</code>s together with their child
 * <code>Deal</code>s and <code>DealRequest</code>s when the order state is
 * final (FILLED, CANCELLED, FAILED) and the deals' value dates are earlier than
 * the cut-off date</li>
 * <li>It deletes <code>Deal</code>s that have neither a parent deal nor an
 * order, when their state is final and their value date is earlier than the
 * cut-off date</li>
 * </ul>
 * 
 */
public class RemoveDealsFunctorC extends CreditFunctorC
{
    /**
     * Read on every loop step as well as at start, so a switch turned off in this MBean while a
     * purge runs stops the scan at the next record.
     */
    protected DealingDataPurgeConfigurationMBean purgeConfigMBean = DealingDataPurgeConfigurationFactory.getDealingDataPurgeConfigurationMBean();

    /**
     * Total order deletion batch number
     */
    private AtomicInteger ordersBatchCount = new AtomicInteger();

    /**
     * Total orders number
     */
    private AtomicInteger totalOrdersCount = new AtomicInteger();

    /**
     * Total orders deleted
     */
    private AtomicInteger deletedOrdersCount = new AtomicInteger();

    /**
     * Start time of orders deletion
     */
    private long ordersStartTime;

    /**
     * Creation date of the last order handled by a purge worker
     */
    private Date lastOrderCreatedDate;

    /**
     * Constructor
     * 
     * @param name
     */
    public RemoveDealsFunctorC(String name)
    {
        // The name is stored through the inherited setter, and the log lines print this instance
        // by way of its toString.
        setName(name);
    }

    /**
     * Purges order dealmodel for FXI/OA/BA server components
     */
    @Override
    public void execute()
    {
        try
        {
            // Only the three server types listed below run the purge; a null type or any other
            // value logs and returns before start() is called, though the finally block still
            // calls finish().
            String s = ConfigurationFactory.getServerMBean().getVirtualServerType();
            if (s == null || (!s.equals("BrokerAdaptor") && !s.equals("OrderAdaptor") && !s.equals("FXIServer")))
            {
                log.info("RDF.execute : Functor not executed as it is not a FXI dealing server. serverType=" + s);
                return;
            }
            // Both the functor's own enabled flag and the global purge switch must be on; the
            // per-class switches below then choose which of the two passes run, orders first and
            // deals second.
            if (isEnabled() && purgeConfigMBean.isDealingDataPurgeEnabled())
            {
                start();
                if (purgeConfigMBean.isDealingDataClassPurgeEnabled(OrderC.class.getSimpleName()))
                {
                    performOrderDealModelPurge();
                }
                // The deal pass runs even when the order pass exhausted all its retries, because
                // performOrderDealModelPurge logs its failures rather than throwing.
                if (purgeConfigMBean.isDealingDataClassPurgeEnabled(DealC.class.getSimpleName()))
                {
                    deleteOldRFSDeals();
                }
            }
            else
            {
                log.info("RDF.execute : Functor not executed. this=" + this + ",isPurgeEnabled=" + purgeConfigMBean.isDealingDataPurgeEnabled());
            }
        }
        catch (Exception e)
        {
            log.error("RDF.execute : Exception", e);
        }
        finally
        {
            finish();
        }
        // Placed after the finally block, so a suspension requested during the run only takes
        // effect once finish() has been called.
        if (suspensionInitiated)
        {
            suspended = true;
        }
    }

    /**
     * Performs deletion of orders/deals/deal requests. Upon failure the
     * purge is retried, up to 100 attempts.
     */
    @SuppressWarnings("null")
    private void performOrderDealModelPurge()
    {
        // Counts failed attempts only; a run of deleteOldOrders that returns normally ends the
        // loop at once through the break below.
        int i = 0;
        while (i < 100)
        {
            try
            {
                // Each retry opens a new cursor from the first objectID, and orders already
                // committed as deleted are no longer returned by that query. Errors inside a
                // worker are caught in the worker, so they never cause a retry here.
                deleteOldOrders();
            }
            catch (Exception e)
            {
                // The attempt number is logged before it is incremented, so the logged values run
                // from 0 to 99.
                log.error("RDF.performOrderDealModelPurge : Exception while doing order/deal model purge. Attempt=" + i, e);
                i++;
                continue;
            }
            break;
        }
    }

    /**
     * Reads the orders in batches and hands each batch to an order purge
     * worker, which removes the eligible orders including their legs.
     * Reading stops at the first order created after the adjusted cut-off date.
     */
    @SuppressWarnings("unchecked")
	private void deleteOldOrders() throws Exception
    {
    	// Shared with the workers, which divide the time elapsed since this moment by their
    	// committed batch number to give the average batch time.
    	ordersStartTime = System.currentTimeMillis();
        long t0 = System.currentTimeMillis();
        CursoredStream cursor = null;
        // deletedOrdersTotalCount is only read by the closing log line; the deletions themselves
        // are counted by the workers through the shared atomic counters.
        int ordersCount = 0, batchCount = 0, deletedOrdersTotalCount = 0;
        try
        {
            IdcDate cutoffDate = getCutoffDate();
			// The scan stops at created dates past this earlier date. Example: with a 30-day keep
			// period the cut-off is today minus 30 days and the scan limit is today minus 32,
			// while the value-date rules in the worker still use the 30-day cut-off.
			IdcDate adjustedCutOffDate = cutoffDate.subtractDays(2);
            Session session = PersistenceFactory.newSession();
            // The same size sets the cursor page size, the batch handed to each worker, and the
            // presized capacity of each batch list.
            int batchSize = purgeConfigMBean.getCommitBatchSize(OrderC.class.getSimpleName());
            ExpressionBuilder eb = new ExpressionBuilder();
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(OrderC.class);
            raq.useCursoredStream(batchSize, batchSize);
            // A stable objectID order is what lets the created-date check below end the whole scan
            // at the first order that is too recent.
            raq.addOrdering(eb.get("objectID"));
            int num = 0;
            UnitOfWork uow = session.acquireUnitOfWork();
            uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
            // get a cursor (stream)
            cursor = (CursoredStream) session.executeQuery(raq);
            log.info("RDF.deleteOldOrders : Query took "+ (System.currentTimeMillis() - t0) + ",batchSize=" + batchSize);
            
            // Filled only with orders that passed the created-date check; orders whose read threw
            // are not added, yet still count toward num below.
            Collection<Order> orderBatch = new ArrayList<Order>(batchSize);
            // keep processing while there is data
            while (!cursor.atEnd())
            {
                // The async-deletion switch is also checked here, so turning it off stops the
                // order pass but not the deal pass, which has no such check.
                if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled() || 
                	!purgeConfigMBean.isDealingDataClassPurgeEnabled(OrderC.class.getSimpleName()) || 
                	!purgeConfigMBean.isDealOrderAsyncDeletionEnabled())
                {
                    log.info("RDF.deleteOldOrders : Skipping further orders deletion due to configuration change. enabled="
                            + purgeConfigMBean.isDealingDataPurgeEnabled());
                    break;
                }
                Order anOrder = (Order) cursor.read();
                try
                {
                	ordersCount++;
                	
                    // The break leaves the loop before num is incremented, so orders gathered so
                    // far in a partial batch are still handed to a worker by the num > 0 block
                    // after the loop.
                    if (anOrder != null && 
                    	anOrder.getCreatedDate() != null && 
                    	anOrder.getCreatedDate().getTime() > adjustedCutOffDate.asJdkDate().getTime())
                    {
                        log.info("RDF.deleteOldOrders : Skipping further orders upon reaching adjusted cutoff date=" + adjustedCutOffDate + ",order.createdDate=" + anOrder.getCreatedDate() + ",order=" + anOrder+",cutoffDate="+cutoffDate);
                        break;
                    }
                    orderBatch.add(anOrder);
                }
                catch (Exception e)
                {
                    // A failure on one order is logged and the scan goes on; num is still
                    // incremented below, so batch boundaries follow the number of records read.
                    log.error("RDF.deleteOldOrders : Error deleting " + anOrder + ",createdDate=" + (anOrder != null ? anOrder.getCreatedDate() : null), e);
                }

                // Example: with batchSize 500, after the 500th read the batch goes to a worker,
                // num returns to 0 and a fresh list is started, so no worker ever shares a list
                // with the reading loop.
                if (++num == batchSize)
                {
                    batchCount++;
                    num = 0;
                    if(purgeConfigMBean.isMultiThreadDealingDataPurgeEnabled())
                    {
                    	// With multi-threading on, several workers may commit in parallel and the
                    	// loop does not wait for them, so the final log line of this method can
                    	// come before their commits.
                    	CreditFunctorServerC.getInstance().getPooledExecutor().execute(new OrderPurgeWorker(new ArrayList<Order>(orderBatch), cutoffDate));
                    }
                    else
                    {
                    	// In single-thread mode the batch is deleted and committed on this thread
                    	// before the next order is read.
                    	new OrderPurgeWorker(new ArrayList<Order>(orderBatch), cutoffDate).run();
                    }
                	orderBatch = new ArrayList<Order>(batchSize);
                	// Lets the cursor drop the objects already read, keeping memory bounded by
                	// roughly one page; the worker keeps its own references through the copied
                	// list.
                	cursor.releasePrevious();
                }
            }

            // Flushes the trailing partial batch, whether the loop ended at the end of the cursor,
            // at a configuration change or at the cut-off break.
            if (num > 0)
            {
            	if(purgeConfigMBean.isMultiThreadDealingDataPurgeEnabled())
                {
                	CreditFunctorServerC.getInstance().getPooledExecutor().execute(new OrderPurgeWorker(new ArrayList<Order>(orderBatch), cutoffDate));
                }
                else
                {
                	new OrderPurgeWorker(new ArrayList<Order>(orderBatch), cutoffDate).run();
                }
            	cursor.releasePrevious();
            }
            // Closed here on the normal path and set to null so the finally block does not close
            // it a second time.
            cursor.close();
            cursor=null;
        }
        catch (Exception e)
        {
            log.error("RDF.deleteOldOrders : Exception while removing the old data", e);
            // Rethrown so that performOrderDealModelPurge counts the failure and tries again.
            throw e;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        long elapsed = System.currentTimeMillis() - t0;
        // elapsed / batchCount is long division done before the conversion to double, so the
        // fraction is dropped; -1.0 marks a run in which no full batch was read.
        double avgBatchTime = batchCount > 0 ? (elapsed / batchCount) : -1.0;
        log.info("RDF.deleteOldOrders : Removed total order  " + deletedOrdersTotalCount + " of a total of " + ordersCount + " time taken=" + elapsed + ",batchNum=" + batchCount + ",avgBatchTime="+ avgBatchTime);
    }

    /**
     * Removes the old orderless deals
     */
    @SuppressWarnings("unchecked")
	private void deleteOldRFSDeals()
    {
        long t0 = System.currentTimeMillis(), ct = 0;
        CursoredStream cursor = null;
        int RFSDealsCount = 0, batchCount = 0, deletedRFSDealsTotalCount = 0;
        try
        {
        	IdcDate cutoffDate = getCutoffDate();
			IdcDate adjustedCutOffDate = cutoffDate.subtractDays(2);
            Session session = PersistenceFactory.newSession();
            // Uses the commit batch size configured for the DealC class, separate from the size
            // used for orders.
            int batchSize = purgeConfigMBean.getCommitBatchSize(DealC.class.getSimpleName());
            ExpressionBuilder eb = new ExpressionBuilder();
            ReadAllQuery raq = new ReadAllQuery(eb);
            // condition that selects only the RFS deals
            Expression expr = eb.get("parent").isNull().and(eb.get("order").isNull());
            raq.setSelectionCriteria(expr);
            raq.setReferenceClass(DealC.class);
            raq.useCursoredStream(batchSize, batchSize);
            raq.addOrdering(eb.get("objectID"));
            int num = 0;
            UnitOfWork uow = session.acquireUnitOfWork();
            uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
            // get a cursor (stream)
            long batchTime = System.currentTimeMillis();
            cursor = (CursoredStream) session.executeQuery(raq);
            log.info("RDF.deleteOldRFSDeals : Query took " + (System.currentTimeMillis() - t0) + ",batchSize=" + batchSize);
            
            // keep processing while there is data
            while (!cursor.atEnd())
            {
                // Checked before each read, so a configuration change takes effect between deals;
                // the records already deleted in the open unit of work are still committed by the
                // num > 0 block after the loop.
                if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled() || !purgeConfigMBean.isDealingDataClassPurgeEnabled(DealC.class.getSimpleName()))
                {
                    log.info("RDF.deleteOldRFSDeals : Skipping further RFS deals deletion due to configuration change. enabled=" + purgeConfigMBean.isDealingDataPurgeEnabled());
                    break;
                }
                Deal aDeal = (Deal) cursor.read();
                try
                {
                	RFSDealsCount++;

                    // Same stop rule as the order pass: the first deal, in objectID order, created
                    // after the cut-off minus two days ends the scan, and it is neither deleted
                    // nor counted toward num.
                    if (aDeal != null && 
                    	aDeal.getCreatedDate() != null && 
                    	aDeal.getCreatedDate().getTime() > adjustedCutOffDate.asJdkDate().getTime())
                    {
                        log.info("RDF.deleteOldRFSDeals : Skipping further deals upon reaching adjusted cutoff date=" + adjustedCutOffDate + ",order.createdDate=" + aDeal.getCreatedDate() + ",deal=" + aDeal+",cutoffDate="+cutoffDate);
                        break;
                    }
                	
                    // Unlike the order pass, the decision and the deletion are made inline on this
                    // thread, registering into the unit of work that the next commit flushes.
                    if (shouldDeleteDeal(aDeal, cutoffDate))
                    {
                        deleteDeal(aDeal, uow);
                        deletedRFSDealsTotalCount++;                        
                        log.info(new StringBuilder(300).
            			append("RDF.deleteOldRFSDeals : Deleting deal state="). 
            			append(aDeal.getState()). 
            			append(",tid="). 
            			append(aDeal.getTransactionId()). 
            			append(",createdDate="). 
            			append(aDeal.getCreatedDate()). 
            			append(",clsf="). 
            			append(aDeal.getTradeClassification()). 
            			toString());
                    }
                    else
                    {
                    	 log.info(new StringBuilder(300).
                         append("RDF.deleteOldRFSDeals : Skipping deal with state="). 
                         append(aDeal.getState()). 
                         append(",tid="). 
                         append(aDeal.getTransactionId()). 
                         append(",createdDate="). 
                         append(aDeal.getCreatedDate()). 
                         append(",clsf="). 
                         append(aDeal.getTradeClassification()). 
                         toString());
                    }
                }
                catch (Exception e)
                {
                    log.error("RDF.deleteOldRFSDeals : Error deleting " + aDeal + ",createdDate=" + (aDeal != null ? aDeal.getCreatedDate() : null), e);
                }

                // Commits every batchSize deals read, counting skipped and failed ones too, so a
                // batch may commit few or no deletions.
                if (++num == batchSize)
                {
                    num = 0;
                    // Returns only the commit time; the configured sleep between batches is
                    // excluded from it but still delays the loop.
                    ct = commitTransaction(uow, "deleteOldRFSDeals");
                    long now = System.currentTimeMillis();
                    log.info(new StringBuilder(400).
                        append("RDF.deleteOldRFSDeals : Stats for batchNum="). 
                        append(++batchCount). 
                        append(",batchTime="). 
                        append(now - batchTime). 
                        append(",totalCount="). 
                        append(RFSDealsCount). 
                        append(",handledTotal="). 
                        append(deletedRFSDealsTotalCount). 
                        append(",commitTime="). 
                        append(ct). 
                        append(",avgBatchTime="). 
                        append((now - t0) / batchCount).
                        toString());
                    // Reset after the commit and its sleep, so the next batch's time starts from
                    // here.
                    batchTime = System.currentTimeMillis();
                    cursor.releasePrevious();
                    // A new unit of work is required after each commit; the deletions of the next
                    // batch are registered in this one.
                    uow = session.acquireUnitOfWork();
                    uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
                }
            }
            // Commits the deletions of the trailing partial batch, including one cut short by a
            // configuration change or by the cut-off break.
            if (num > 0)
            {
                ct = commitTransaction(uow, "deleteOldRFSDeals");
                ++batchCount;
                long now = System.currentTimeMillis();
                log.info(new StringBuilder(300).
                    append("RDF.deleteOldRFSDeals : Stats for batchNum="). 
                    append(batchCount). 
                    append(",batchTime="). 
                    append(now - batchTime). 
                    append(",totalCount="). 
                    append(RFSDealsCount). 
                    append(",handledTotal="). 
                    append(deletedRFSDealsTotalCount). 
                    append(",commitTime="). 
                    append(ct). 
                    append(",avgBatchTime="). 
                    append((now - t0) / batchCount).
                    toString());                
            }
            cursor.close();
            cursor = null;
        }
        catch (Exception e)
        {
            // Logged and not rethrown, so there is no retry for this pass; the finally block still
            // closes the cursor.
            log.error("RDF.deleteOldRFSDeals : Exception while removing the old data", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        log.info("RDF.deleteOldRFSDeals : Removed total RFS deal  " + deletedRFSDealsTotalCount + " of a total of " + RFSDealsCount + " time taken=" + (System.currentTimeMillis() - t0) + ",batchNum=" + batchCount);
    }

    /**
     * Checks if this order should be deleted:
     * <ul>
     * <li>If order state is failed, or</li>
     * <li>Order state is filled or cancelled and the order value date is earlier than the cut-off date, or</li>
     * <li>Order state is created, it was created more than two years before the cut-off date
     * and the order value date is earlier than the cut-off date</li>
     * </ul>
     * 
     * @param order
     *            to be checked
     * @param cutoffDate
     *            that is used as reference
     * @return true if order meets the criteria, false otherwise
     */
    private boolean shouldDeleteOrder(Order order, IdcDate cutoffDate)
    {
        try
        {
            // The facade is looked up by name and cast; a missing or different facade raises an
            // exception, which is caught below and keeps the order.
            OrderStateFacade ocd = (OrderStateFacade) order.getFacade("OrderStateFacade");
            if (ocd.isCancelled() || ocd.isFailed() || ocd.isFilled())
            {
                // Inside the final-state branch this is true only for a failed order, which is
                // deleted whatever its deals' value dates are.
                if (!ocd.isCancelled() && !ocd.isFilled())
                {
                    return true;
                }
                else if (isOrderValueDateEarlierThanCutoffDate(order, cutoffDate))
                {
                    return true;
                }
            }
            // Reached by a cancelled or filled order whose deals are not all before the cut-off,
            // as well as by any order that is in none of the three final states.
            if (ocd.isCreated())
            {
            	// Example: with a cut-off of today minus 7 days, a created-state order qualifies
            	// only if it was created before that date minus two years and all its deal value
            	// dates fall before the cut-off.
            	IdcDate fartherCutOffDate = cutoffDate.subtractYears(2);
            	if(order.getCreatedDate() != null && 
            		order.getCreatedDate().before(fartherCutOffDate.asJdkDate()) && 
            		isOrderValueDateEarlierThanCutoffDate(order, cutoffDate))
            	{
            		return true;
            	}
            }
            return false;
        }
        catch (Exception e)
        {
            log.error("RDF.shouldDeleteOrder : Exception on order=" + order, e);
            // Any failure while deciding keeps the order, so a broken record is left in place
            // rather than deleted.
            return false;
        }
    }

    /**
     * Checks if this deal should be deleted:
     * <ul>
     * <li>If its state or transaction id is null, or</li>
     * <li>Deal state is final (verified, rejected, cancelled, filled, delayed verification)
     * and the deal value date is earlier than the cut-off date</li>
     * </ul>
     * 
     * @param deal
     *            to be checked
     * @param cutoffDate
     *            that is used as reference
     * @return true if deal meets the criteria, false otherwise
     */
    private boolean shouldDeleteDeal(Deal deal, IdcDate cutoffDate)
    {
        try
        {
            // A deal with no state or no transaction id is deleted at once, without any value-date
            // check.
            if (deal.getState() == null || deal.getTransactionId() == null)
            {
                return true;
            }
            DealStateFacade dcd = (DealStateFacade) deal.getFacade("DealStateFacade");
            // Five deal states count as final here; any other state keeps the deal whatever its
            // value date.
            if ((dcd.isVerified() || dcd.isRejected() || dcd.isCancelled() || dcd.isFilled()|| dcd.isDelayedVerification()))
            {
                if (isDealValueDateEarlierThanCutoffDate(deal, cutoffDate))
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            log.error("RDF.shouldDeleteDeal : Exception on deal=" + deal, e);
        }
        // Reached both for non-final deals and after an exception, so an error also keeps the
        // deal.
        return false;
    }

    /**
     * Uses the default purge configuration to calculate a cut-off date
     * 
     * @return IdcDate based on the configuration and current date
     */
    private IdcDate getCutoffDate()
    {
        // The keep period is read on each call, and each pass calls this once, so the two passes
        // can use different cut-offs if the configuration changes between them.
        return getCutoffDate(purgeConfigMBean.getDealingDataPurgeKeepPeriod());
    }

    /**
     * Gets the number of days to be used to calculate cutoff in
     * <code>DatePeriod</code> format
     * @param dp
     *        the DatePeriod to be used to calculate the cut-off date
     * @return IdcDate based on the configured period and current date
     */
    private IdcDate getCutoffDate(DatePeriod dp)
    {
		  IdcDate currentDate = DateTimeFactory.newDate();
		  // A null period or one of zero or fewer days falls back to 7 days; a 14-day period gives
		  // today minus 14 days.
		  int daysToKeep = (dp!=null && dp.asDays() > 0 ? dp.asDays() : 7);
		  log.info("RDF.getCutoffDate : configured date period=" +dp + ",selected days=" +daysToKeep);
		  // Built on the current date from DateTimeFactory, so time of day plays no part in the
		  // cut-off.
		  return currentDate.subtractDays(daysToKeep);
    }

    /**
     * Checks order's child deals value date to decide if it's earlier than the
     * given cut-off date
     * 
     * @param order
     *            to be checked
     * @param cutoffDate
     *            used as a reference to calculate
     * @return true if all deals value dates are earlier than cutoffDate
     */
    private boolean isOrderValueDateEarlierThanCutoffDate(Order order, IdcDate cutoffDate)
    {
        // An order with no deals, or a null deal collection, passes this check, so for a cancelled
        // or filled order only its state decides.
        Collection<Deal> cDeals = order.getDeals();
        if (cDeals != null && !cDeals.isEmpty())
        {
            for (Deal cDeal : cDeals)
            {
                // Child deals are checked before their parent, and one child value date on or
                // after the cut-off blocks the whole order; deeper levels are not visited.
                Collection<Deal> ccDeals = cDeal.getDeals();
                if (ccDeals != null && !ccDeals.isEmpty())
                {
                    for (Deal deal : ccDeals)
                    {
                        if (!isDealValueDateEarlierThanCutoffDate(deal, cutoffDate))
                        {
                            return false;
                        }
                    }
                }
                // Applied to every top-level deal even when it has no children, so a deal type
                // other than single-leg or swap keeps the order.
                if (!isDealValueDateEarlierThanCutoffDate(cDeal, cutoffDate))
                {
                    return false;
                }
            }
        }
        // True when no deal failed the check, which includes having no deals at all.
        return true;
    }

    /**
     * Uses deal legs value date to decide if it's earlier than cutoffDate
     * @param deal
     *        to be examined
     * @param cutoffDate
     *        used as a reference to calculate
     * @return true if the value dates of the deal legs are earlier than cutoffDate,
     *         false otherwise or if the trade type is unsupported
     */
    private boolean isDealValueDateEarlierThanCutoffDate(Deal deal, IdcDate cutoffDate)
    {
        // Only single-leg and swap deals are understood; any other type is logged and treated as
        // not before the cut-off, which keeps its parent order or the deal itself.
        if (deal instanceof FXSingleLegDeal)
        {
            FXDealLeg fxDealLeg = ((FXSingleLegDeal) deal).getFXDealLeg();
            // A value date equal to the cut-off blocks deletion, while a null value date does not,
            // so a leg with no value date counts as earlier.
            if (fxDealLeg.getValueDate() != null && fxDealLeg.getValueDate().isLaterThanOrEqualTo(cutoffDate))
            {
                return false;
            }
        }
        else if (deal instanceof FXSwapDeal)
        {
            FXDealLeg nearDealLeg = ((FXSwapDeal) deal).getNearDealLeg();
            if (nearDealLeg.getValueDate() != null && nearDealLeg.getValueDate().isLaterThanOrEqualTo(cutoffDate))
            {
                return false;
            }
            FXDealLeg farDealLeg = ((FXSwapDeal) deal).getFarDealLeg();
            if (farDealLeg.getValueDate() != null && farDealLeg.getValueDate().isLaterThanOrEqualTo(cutoffDate))
            {
                return false;
            }
        }
        else
        {
            // Returning false means a deal of an unknown type is never purged by the value-date
            // rule, though shouldDeleteDeal still purges it when its state or transaction id is
            // null.
            log.warn("RDF.isDealValueDateEarlierThanCutoffDate : unsupported trade type. deal=" + deal);
            return false;
        }
        return true;
    }

    /**
     * Removes the deal and its connection to DealRequest
     * 
     * @param aDeal
     *            to be deleted
     * @param uow
     *            ORM UnitOfWork
     */
    private void deleteDeal(Deal aDeal, UnitOfWork uow)
    {
        try
        {
            // Changes are made to the unit-of-work clone returned here and not to the cursor's
            // object, so they are only written when the caller commits.
            Deal registeredDeal = (Deal)uow.registerObject(aDeal);
            Collection<Deal> cDeals = registeredDeal.getDeals();
            if (cDeals != null && !cDeals.isEmpty())
            {
                for (Deal cDeal : cDeals)
                {
                    Deal registeredCDeal = (Deal)uow.registerObject(cDeal);
                    // Both sides of the link to the deal request are cleared before it is deleted,
                    // so no remaining object refers to a deleted one when the unit of work is
                    // committed.
                    DealRequest dealRequest = registeredCDeal.getDealRequest();
                    if (dealRequest != null)
                    {
                        DealRequest registeredDealRequest = (DealRequest)uow.registerObject(dealRequest);
                        // The link is cleared on the deal-request side as well as the deal side,
                        // and the deal request is then deleted in the same unit of work.
                        registeredDealRequest.setDeal(null);
                        registeredCDeal.setDealRequest(null);
                        uow.deleteObject(registeredDealRequest);
                    }
                }
            }
            // remove it's dealrequest
            DealRequest dealRequest = registeredDeal.getDealRequest();
            if (dealRequest != null)
            {
                DealRequest registeredDealRequest = (DealRequest)uow.registerObject(dealRequest);
                registeredDealRequest.setDeal(null);
                registeredDeal.setDealRequest(null);
                uow.deleteObject(registeredDealRequest);
            }
            // finally remove the deal
            uow.deleteObject(registeredDeal);
        }
        catch (Exception e)
        {
            log.error("RDF.deleteDeal : Exception. deal=" + aDeal, e);
        }
    }

    /**
     * Removes the order and its children deals
     * which will also remove children DealRequests
     * 
     * @param order
     *            to be deleted
     * @param uow
     *            ORM UnitOfWork
     */
    private void deleteOrder(Order order, UnitOfWork uow)
    {
        try
        {
            // Deletes from the bottom up: child deal requests and child deals, then each deal's
            // own request and the deal, then the order, all in one unit of work committed later by
            // the worker.
            Order registeredOrder = (Order)uow.registerObject(order);
            Collection<Deal> deals = registeredOrder.getDeals();
            if (deals != null && !deals.isEmpty())
            {
                for (Deal deal : deals)
                {
                    Deal registeredDeal = (Deal)uow.registerObject(deal);
                    DealRequest dealRequest = registeredDeal.getDealRequest();
                    if (dealRequest != null)
                    {
                        DealRequest registeredDealRequest = (DealRequest)uow.registerObject(dealRequest);
                        registeredDealRequest.setDeal(null);
                        registeredDeal.setDealRequest(null);
                        uow.deleteObject(registeredDealRequest);
                    }
                    // Only one level of child deals is walked, matching the two levels inspected
                    // by isOrderValueDateEarlierThanCutoffDate.
                    Collection<Deal> childrenDeals = registeredDeal.getDeals();
                    if (childrenDeals != null && !childrenDeals.isEmpty())
                    {
                        for (Deal cDeal : childrenDeals)
                        {
                            Deal registeredCDeal = (Deal)uow.registerObject(cDeal);
                            DealRequest cDealRequest = registeredCDeal.getDealRequest();
                            if (cDealRequest != null)
                            {
                                DealRequest registeredCDealRequest = (DealRequest)uow.registerObject(cDealRequest);
                                registeredCDealRequest.setDeal(null);
                                registeredCDeal.setDealRequest(null);
                                uow.deleteObject(registeredCDealRequest);
                            }
                            uow.deleteObject(registeredCDeal);
                        }
                    }
                    uow.deleteObject(registeredDeal);
                }
            }
            // Any exception above is caught and logged, so part of the order's graph may stay
            // registered for deletion in the shared unit of work and be committed with the rest of
            // the batch.
            uow.deleteObject(registeredOrder);
        }
        catch (Exception e)
        {
            log.error("RDF.deleteOrder : Exception. order=" + order, e);
        }
    }

    /**
     * Commits the supplied transaction
     * 
     * @param uow
     *            ORM UnitOfWork
     * @param context
     *            hint
     * @return time taken in milliseconds
     */
    private long commitTransaction(UnitOfWork uow, String context)
    {
        // Only the commit is timed; the sleep that follows is outside the measured interval.
        long t0 = System.currentTimeMillis();
        long elapsed = 0;
        try
        {
            // If the commit throws, elapsed stays 0 and the error is only logged, so callers go on
            // to the next batch as if it had been committed.
            uow.commit();
            elapsed = System.currentTimeMillis() - t0;
            // sleep the current thread for the configured interval between batches
            long sleepInterval = purgeConfigMBean.getBatchSleepInterval();
            // A zero or negative interval skips the sleep; a positive one throttles the purge by
            // pausing the calling thread, either the scanning thread or a pool thread, after each
            // commit.
            if (sleepInterval > 0)
            {
                Thread.sleep(sleepInterval);
            }
        }
        catch (Exception e)
        {
            log.error("RDF.commitTransaction : Exception on " + context, e);
        }
        // An interrupted sleep is caught like any other exception, and the commit time measured
        // before it is still returned.
        return elapsed;
    }
    
    /**
     * Purge worker that deletes the eligible orders of a batch and commits them
     */
    private class OrderPurgeWorker implements Runnable
    {
    	/**
    	 * Each worker owns its copy of the batch, and the scanning loop replaces its own list
    	 * rather than clearing it, so no list is shared between threads.
    	 */
    	Collection<Order> orders;
    	IdcDate cutoffDate;
    	
    	public OrderPurgeWorker(Collection<Order> coll, IdcDate date)
    	{
    		this.orders = coll;
    		cutoffDate = date;
    	}
    	
    	/**
    	 * May run on the scanning thread or on a pool thread; each run opens its own session and
    	 * unit of work, so workers do not share persistence state with one another.
    	 */
    	public void run()
    	{
    		try
    		{
    			long batchStartTime = System.currentTimeMillis();
	    		UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
	    		uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
	    		int deletedCount = 0;
	    		// Orders that fail shouldDeleteOrder are only counted, and their created date
	    		// still updates lastOrderCreatedDate for the stats line.
	    		for(Order anOrder : orders)
	    		{
	    			// The counters are atomic because several workers may update them at once;
	    			// nothing in this class resets them, so their totals add up across runs of the
	    			// same functor instance.
	    			totalOrdersCount.incrementAndGet();
	    			if(shouldDeleteOrder(anOrder, cutoffDate))
	                {
	    				deletedCount++;
	    				deletedOrdersCount.incrementAndGet();
	                	deleteOrder(anOrder, uow);
	                	State state = anOrder.getState();
	                    String stateName = (state != null ? state.getShortName() : null);
	                    
	                    String clsfName = anOrder.getOrderClassification()!=null ? anOrder.getOrderClassification().getShortName() :null;
	                    
	                    log.info(new StringBuilder(300).
	                		append("RDF.deleteOldOrders : Deleting order state="). 
	                		append(stateName). 
	                		append(",tid/orderId="). 
	                		append(anOrder.getTransactionId()). 
	                		append('/'). 
	                		append(anOrder.getOrderId()).
	                		append(",createdDate="). 
	                		append(anOrder.getCreatedDate()). 
	                		append(",clsf="). 
	                		append(clsfName). 
	                		toString());
	                	
	                	
	                }
	    			// A plain field written by every worker, so with several workers it holds
	    			// whichever order was handled last, not the newest one.
	    			lastOrderCreatedDate = anOrder.getCreatedDate();
	    		}
	    		// A batch with no deletions is neither committed nor counted in ordersBatchCount,
	    		// so batch numbers count committed batches only.
	    		if(deletedCount >0)
	    		{
				    // Taken before the commit, so batch numbers from parallel workers may appear
				    // in the log out of order; the average divides the time since ordersStartTime
				    // by this number.
				    int batchNum = ordersBatchCount.incrementAndGet();
		            long dt = commitTransaction(uow, "deleteOldOrders");
		            long now = System.currentTimeMillis();
		            log.info(new StringBuilder(400).
		                append("RDF.deleteOldOrders : Stats for batchNum="). 
		                append(batchNum). 
		                append(",batchTime="). 
		                append(now - batchStartTime).
		                append(",totalCount="). 
		                append(totalOrdersCount.get()).
		                append(",handledTotal=").
		                append(deletedOrdersCount.get()). 
		                append(",commitTime="). 
		                append(dt). 
		                append(",deletionCount="). 
		                append(deletedCount).
		                append(",avgBatchTime="). 
		                append((now - ordersStartTime) / batchNum).
		                append(",lastOrderCreatedDate="). 
		                append(lastOrderCreatedDate).
		                toString());
	    		}
    		}
    		catch(Exception e)
    		{
    			log.error("OPW.run : Exception while running the order purge worker=", e);
    		}
    	}
    }
}
