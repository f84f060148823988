/*
 * Fetches net FX positions for a subscription from the DB query service, sorts them by the
 * subscription's group-by columns when sorting is requested, and fills in their PNL. When
 * aggregate view is on, it then folds the sorted rows into a tree of subtotal rows sitting one to
 * four levels above the leaves. The tree is built in one pass that compares each row with the next
 * to find where a group ends; there is one accumulator per level, which is copied out and reset at
 * each break. The set*GroupByValues methods label those accumulators with group values through
 * reflection, and getGroupByValue turns a row's column into a string that can be compared. A
 * single eagerly created instance also records a per-subscription marker after each fetch, which
 * isMarkerForSubscrExists reads.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.FXNetPositionVOBC;
import com.galtaren.finance.positions.NetPositionC;
import com.galtaren.finance.positions.db.PositionDBQueryServiceProviderC;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.util.PositionSubscriptionHelperC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDate;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The factory class for creating {@link com.galtaren.finance.positions.FXNetPositionVOB}s based on the {@link com.galtaren.finance.positions.service.PositionSubscriptionInfo}
 */
public class FXNetPostionVOBFactory {

    /**
     * Created eagerly when the class loads; getInstance returns this same object to every caller,
     * so the marker map below is shared across all callers.
     */
    private static FXNetPostionVOBFactory factoryInstance = new FXNetPostionVOBFactory();
    /**
     * One marker per subscription, looked up through PositionSubscriptionInfo's equals and
     * hashCode. An entry is added only by updateIncrementalMarker and is never removed or replaced
     * in this class.
     */
    private final Map<PositionSubscriptionInfo, AtomicBoolean> incrementalUpdateMarker = new ConcurrentHashMap <PositionSubscriptionInfo, AtomicBoolean>();
    /**
     * Held only around the check-then-put in updateIncrementalMarker, so that two concurrent
     * fetches for the same subscription store a single marker.
     */
    private final Lock INCR_LOCK = new ReentrantLock();
    private final Log log = LogFactory.getLog(getClass());
    
    public static FXNetPostionVOBFactory getInstance() {
        return factoryInstance;
    }

    private FXNetPostionVOBFactory() {
    }

    /**
     * gets the positions from the dbs based on the other criteria
     *
     * @param subscription - contains the criteria to get the positions from the DB
     * @return List<FXNetPositionVOB> - rerturns the List of VOBs
     */
    public List<FXNetPositionVOB> getPositions(PositionSubscriptionInfo subscription) throws SQLException, PositionSubscriptionException {
        if (log.isDebugEnabled()) {
            log.debug("FXNetVobFactory: subscriptionInfo : "+subscription);
        }
        // Passes null counterparty and value date straight through to getDetailedValues.
        return getPositions(subscription, null, null);
    }

    /**
     * gets the positions from the dbs based on the other criteria
     *
     * @param subscription - contains the criteria to get the positions from the DB
     * @param cp
     * @param valueDate
     * @return List<FXNetPositionVOB> - rerturns the List of VOBs
     */
    public List<FXNetPositionVOB> getPositions(PositionSubscriptionInfo subscription, String cp, IdcDate valueDate) throws SQLException, PositionSubscriptionException {

        // Leaf rows come back unsorted and without PNL. Every later step works on this list in
        // place until processTreeView returns a new one.
        List<FXNetPositionVOB> vobs = PositionDBQueryServiceProviderC.getDBQueryService().getDetailedValues(subscription, cp, valueDate);

        List<String> groupByColms = subscription.groupByColums();

        //do the sorting only if groupby colms
        if (groupByColms != null && groupByColms.size() > 0 && subscription.isDoSorting()) {
            // processTreeView finds a group only where equal values sit next to each other. If
            // aggregate view is on but sorting is off or there are no group columns, rows are
            // grouped wherever they happen to be adjacent.
            Collections.sort(vobs, new FXNetPositionVOBComparator(groupByColms));
        }

        // Must run before aggregation, because processTreeView reads getPNL from each leaf for
        // totalPL and for the level-3 and level-4 sums.
        PositionSubscriptionHelperC.populatePNL(vobs, subscription.getLimitCurrency());
        
        if (subscription.isAggregateViewEnabled()) {
            // vobs is reassigned only when processTreeView returns. On any exception, such as a
            // reflective setter not found or a group property that is not a NamedEntity or
            // IdcDate, a warning is logged and the flat sorted list is returned instead.
            try {
                vobs = processTreeView(vobs, subscription);
            } catch (Exception e) {
                LogFactory.getLog(getClass()).warn("Unable to get Aggregate View, for subscription :" + subscription, e);
            }
        }
        // Reached only when the query did not throw, so a subscription gets its marker after its
        // first successful fetch, even if aggregation failed.
        updateIncrementalMarker(subscription);
        return vobs;
    }

    protected void updateIncrementalMarker(PositionSubscriptionInfo subscription) {
        INCR_LOCK.lock();
        try {
            // An existing marker is kept rather than replaced, so repeated fetches leave the first
            // AtomicBoolean in place.
            if ( !incrementalUpdateMarker.containsKey(subscription)) {
                incrementalUpdateMarker.put(subscription, new AtomicBoolean(true));
            }
        } finally {
            INCR_LOCK.unlock();
        }
    }

    protected Boolean isMarkerForSubscrExists(PositionSubscriptionInfo subscription) throws PositionSubscriptionException  {
        boolean exists = false;
        // Checked before the lookup because ConcurrentHashMap.get rejects a null key with
        // NullPointerException; this turns that into the domain exception.
        if (subscription == null) {
            throw new PositionSubscriptionException("FXNetPositionVOBFactory::isMarkerForSubscrExists:Subscription is null, cannot be null");
        }
        // No marker means false. Otherwise the result is the AtomicBoolean's current value, which
        // updateIncrementalMarker always sets to true.
        AtomicBoolean marker = incrementalUpdateMarker.get(subscription);
        if (marker != null) {
            exists = marker.get();
        }
        return exists;
    }
    /**
     * builds the hierarchical tree based on the query on the subscription and set the index
     *
     * @param vobs
     * @param posQuery
     * @return List<FXNetPositionVOB> - returns the list of cumalative aggregated VOBs
     */
    private List<FXNetPositionVOB> processTreeView(List<FXNetPositionVOB> vobs, PositionSubscriptionInfo posQuery) throws Exception {
        // Accumulators reused across groups, one per tree level: totalObject is level 1,
        // totalObjectGroupBy level 2, totalObjectSubGroupBy level 3 and totalObjectSub1GroupBy
        // level 4. Leaves sit at the level equal to the number of group columns.
        FXNetPositionVOB totalObject = new FXNetPositionVOBC();
        FXNetPositionVOB totalObjectGroupBy = new FXNetPositionVOBC();
        FXNetPositionVOB totalObjectSubGroupBy = new FXNetPositionVOBC();
        FXNetPositionVOB totalObjectSub1GroupBy = new FXNetPositionVOBC();
        // Receives only level-1 totals, or the leaves themselves when there is a single group
        // column. Deeper levels are reachable only as children of these entries.
        List<FXNetPositionVOB> cumalativePositions = new ArrayList<FXNetPositionVOB>();

        //Following are reused to track the change in group by values
        String ongoingGrp1 = null;
        String ongoingGrp2 = null;
        String ongoingGrp3 = null;
        String ongoingGrp4 = null;

        // Sums over every input row regardless of grouping; they are written onto totalObject
        // after the loop.
        double totalPL = 0.0;
        double totalMarketPL = 0.0;

        //populate the VOBs to get the appropriate value of the index
        for (int i = 0; i < vobs.size(); i++) {

            FXNetPositionVOB cuView = vobs.get(i);

            // Each input row is a leaf. With three group columns, for example, leaves get 3, the
            // level-2 totals 2, and the emitted totals 1.
            cuView.setHierarchyIndex(posQuery.groupByColums().size());

            totalPL += cuView.getPNL();
            totalMarketPL += cuView.getMarketProfitLoss();
            // One-row lookahead. A null next row, meaning the last row, makes every break test
            // below true, so all open groups are flushed.
            FXNetPositionVOB nextObject = (i == vobs.size() - 1) ? null : vobs.get(i + 1);

            // totalObject is summed for every row whatever the column count. Instruments and limit
            // currency take the latest row's values, and PNL is not summed here; emitted copies
            // get PNL from innerPopulatePNL.
            totalObject.setPrincipalInstrument(cuView.getPrincipalInstrument());
            totalObject.setSettlementInstrument(cuView.getSettlementInstrument());
            totalObject.setMarketProfitLoss(cuView.getMarketProfitLoss() + totalObject.getMarketProfitLoss());
            totalObject.setPrincipalPayable(cuView.getPrincipalPayable() + totalObject.getPrincipalPayable());
            totalObject.setPrincipalReceivable(cuView.getPrincipalReceivable() + totalObject.getPrincipalReceivable());
            totalObject.setSettlementReceivable(cuView.getSettlementReceivable() + totalObject.getSettlementReceivable());
            totalObject.setSettlementPayable(cuView.getSettlementPayable() + totalObject.getSettlementPayable());
            totalObject.setSettlementMarketReceivable(cuView.getSettlementMarketReceivable() + totalObject.getSettlementMarketReceivable());
            totalObject.setSettlementMarketPayable(cuView.getSettlementMarketPayable() + totalObject.getSettlementMarketPayable());
            totalObject.setLimitCurrency(cuView.getLimitCurrency());

            // With one group column, no totals are built: the sorted leaves are returned as they
            // are, each with hierarchy index 1.
            if (posQuery.groupByColums().size() == 1) {
                cumalativePositions.add(cuView);
            } else if (posQuery.groupByColums().size() == 2) {
                // Two columns: leaves become children of totalObject until the first column
                // changes. For example, first-column values x, x, y give one total holding two
                // leaves, then one total holding one leaf, so two entries come back.
                ongoingGrp1 = getGroupByValue(cuView, posQuery.groupByColums().get(0));
                totalObject.addLeafNode(cuView);
                set2GroupByValues(posQuery, totalObject, cuView);
                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)) {
                    ongoingGrp1 = null;
                    totalObject.setHierarchyIndex(1);
                    // The emitted entry is a new FXNetPositionVOBC built from the accumulator, and
                    // it is built before initializeTotalObject resets the accumulator for the next
                    // group.
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObject);
                    PositionSubscriptionHelperC.innerPopulatePNL(posQuery.getLimitCurrency(), vobCopy);
                    cumalativePositions.add(vobCopy);
                    initializeTotalObject(totalObject);
                }
            } else if (posQuery.groupByColums().size() == 3) {
                // Three columns: leaves collect in totalObjectGroupBy (level 2), whose copies
                // become children of totalObject (level 1), whose copies are emitted.
                totalObjectGroupBy.addLeafNode(cuView);
                totalObjectGroupBy.setLimitCurrency(cuView.getLimitCurrency());
                ongoingGrp1 = getGroupByValue(cuView, posQuery.groupByColums().get(0));
                populateTotalObjectGroupBy(totalObjectGroupBy, cuView);
                ongoingGrp2 = getGroupByValue(cuView, posQuery.groupByColums().get(1));
                set3GroupByValues(posQuery, totalObject, totalObjectGroupBy, cuView);
                // The inner break is tested before the outer one so that the level-2 copy is added
                // to totalObject before totalObject itself is copied. Because the test includes
                // the first column, every outer break also closes the inner group.
                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(1)).equals(ongoingGrp2)) {
                    ongoingGrp2 = null;
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObjectGroupBy);
                    PositionSubscriptionHelperC.innerPopulatePNL(posQuery.getLimitCurrency(), vobCopy);
                    totalObject.addLeafNode(vobCopy);
                    initializeTotalObjectGroupBy(totalObjectGroupBy);
                }

                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)) {
                    ongoingGrp2 = null;
                    ongoingGrp1 = null;
                    totalObject.setHierarchyIndex(1);
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObject);
                    PositionSubscriptionHelperC.innerPopulatePNL(posQuery.getLimitCurrency(), vobCopy);
                    cumalativePositions.add(vobCopy);
                    initializeTotalObject(totalObject);
                }
            } else if (posQuery.groupByColums().size() == 4) {
                // Four columns: leaf, then totalObjectSubGroupBy (3), then totalObjectGroupBy (2),
                // then totalObject (1). The row's money also goes straight into the level-2 sums,
                // while level 1 gets its sums from the shared step above.
                ongoingGrp1 = getGroupByValue(cuView, posQuery.groupByColums().get(0));
                populateTotalSubGroupBy(totalObjectSubGroupBy, cuView);
                totalObjectSubGroupBy.addLeafNode(cuView);
                populateTotalObjectGroupBy(totalObjectGroupBy, cuView);
                ongoingGrp2 = getGroupByValue(cuView, posQuery.groupByColums().get(1));
                ongoingGrp3 = getGroupByValue(cuView, posQuery.groupByColums().get(2));
                // Labels the accumulators with this row's values for the first three columns; the
                // fourth column's value stays on the leaves.
                set4GroupByValues(posQuery, totalObject, totalObjectGroupBy, totalObjectSubGroupBy, totalObjectSub1GroupBy, cuView);
                // The innermost break triggers when any of the first three columns changes. It is
                // checked first so that the level-3 copy is in totalObjectGroupBy before that
                // object is copied at the next test.
                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(1)).equals(ongoingGrp2)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(2)).equals(ongoingGrp3)) {
                    ongoingGrp3 = null;
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObjectSubGroupBy);
                    totalObjectGroupBy.addLeafNode(vobCopy);
                    initializeTotalObjectSubGroupBy(totalObjectSubGroupBy);
                }

                // Runs after the level-3 flush in the same iteration, so the level-2 copy already
                // contains the group just closed.
                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(1)).equals(ongoingGrp2)) {
                    ongoingGrp3 = null;
                    ongoingGrp2 = null;
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObjectGroupBy);
                    PositionSubscriptionHelperC.innerPopulatePNL(posQuery.getLimitCurrency(), vobCopy);
                    totalObject.addLeafNode(vobCopy);
                    initializeTotalObjectGroupBy(totalObjectGroupBy);
                }

                // A level-1 group ends on a first-column change. As in the two- and three-column
                // paths, innerPopulatePNL is called on these copies.
                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)) {
                    ongoingGrp3 = null;
                    ongoingGrp2 = null;
                    ongoingGrp1 = null;
                    totalObject.setHierarchyIndex(1);
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObject);
                    PositionSubscriptionHelperC.innerPopulatePNL(posQuery.getLimitCurrency(), vobCopy);
                    cumalativePositions.add(vobCopy);
                    initializeTotalObject(totalObject);
                }
            } else if (posQuery.groupByColums().size() == 5) {

                // Five columns add totalObjectSub1GroupBy at level 4 below totalObjectSubGroupBy.
                // Each row's money is added directly to levels 4, 3 and 2, and the breaks are
                // tested from the innermost level outward.
                ongoingGrp1 = getGroupByValue(cuView, posQuery.groupByColums().get(0));
                populateTotalSub1GroupBy(totalObjectSub1GroupBy, cuView);
                totalObjectSub1GroupBy.addLeafNode(cuView);
                populateTotalSubGroupBy(totalObjectSubGroupBy, cuView);
                populateTotalObjectGroupBy(totalObjectGroupBy, cuView);
                ongoingGrp2 = getGroupByValue(cuView, posQuery.groupByColums().get(1));
                ongoingGrp3 = getGroupByValue(cuView, posQuery.groupByColums().get(2));
                ongoingGrp4 = getGroupByValue(cuView, posQuery.groupByColums().get(3));
                // Labels the four accumulator levels with this row's values for the first four
                // columns; the fifth column's value is seen only on the leaves.
                set5GroupByValues(posQuery, totalObject, totalObjectGroupBy, totalObjectSubGroupBy, totalObjectSub1GroupBy, cuView);

                // Closes the level-4 group when any of the first four columns changes, and moves
                // its copy under level 3.
                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(1)).equals(ongoingGrp2)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(2)).equals(ongoingGrp3)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(3)).equals(ongoingGrp4)) {
                    ongoingGrp4 = null;
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObjectSub1GroupBy);
                    totalObjectSubGroupBy.addLeafNode(vobCopy);
                    initializeTotalObjectSub1GroupBy(totalObjectSub1GroupBy);
                }

                // Closes level 3 when any of the first three columns changes. Every such change
                // has already flushed level 4 in this iteration.
                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(1)).equals(ongoingGrp2)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(2)).equals(ongoingGrp3)) {
                    ongoingGrp4 = null;
                    ongoingGrp3 = null;
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObjectSubGroupBy);
                    totalObjectGroupBy.addLeafNode(vobCopy);
                    initializeTotalObjectSubGroupBy(totalObjectSubGroupBy);
                }

                // Closes level 2 when either of the first two columns changes. Its copy, with PNL
                // populated, becomes a child of the level-1 total.
                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)
                        || !getGroupByValue(nextObject, posQuery.groupByColums().get(1)).equals(ongoingGrp2)) {
                    ongoingGrp4 = null;
                    ongoingGrp3 = null;
                    ongoingGrp2 = null;
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObjectGroupBy);
                    PositionSubscriptionHelperC.innerPopulatePNL(posQuery.getLimitCurrency(), vobCopy);
                    totalObject.addLeafNode(vobCopy);
                    initializeTotalObjectGroupBy(totalObjectGroupBy);
                }

                if (nextObject == null || !getGroupByValue(nextObject, posQuery.groupByColums().get(0)).equals(ongoingGrp1)) {
                    ongoingGrp4 = null;
                    ongoingGrp3 = null;
                    ongoingGrp2 = null;
                    ongoingGrp1 = null;
                    totalObject.setHierarchyIndex(1);
                    FXNetPositionVOB vobCopy = new FXNetPositionVOBC(totalObject);
                    PositionSubscriptionHelperC.innerPopulatePNL(posQuery.getLimitCurrency(), vobCopy);
                    cumalativePositions.add(vobCopy);
                    initializeTotalObject(totalObject);
                }
            }
        }

        // Applies the all-row sums to the accumulator object after the loop.
        totalObject.setPNL(totalPL);
        totalObject.setMarketProfitLoss(totalMarketPL);
        return cumalativePositions;
    }

    /**
     * sets the group by values of five couping depending on the query
     *
     * @param posQuery              contains info about the query
     * @param totalObject
     * @param totalObjectGroupBy
     * @param totalObjectSubGroupBy
     * @param totalObjectSub1GroupBy
     * @param cuView
     */
    private void set5GroupByValues(PositionSubscriptionInfo posQuery, FXNetPositionVOB totalObject, FXNetPositionVOB totalObjectGroupBy, FXNetPositionVOB totalObjectSubGroupBy, FXNetPositionVOB totalObjectSub1GroupBy, FXNetPositionVOB cuView) throws Exception {

        // Each group column's value is set on the accumulator at its own level and on every deeper
        // one. Column 0 goes to all four, column 1 to levels 2 to 4, column 2 to levels 3 and 4,
        // and column 3 to level 4 only.
        if (posQuery.groupByColums().get(0).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObjectSubGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
            totalObjectGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
            totalObject.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
            totalObjectSub1GroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
        } else {
            // For a column other than currency pair, the value is read as a bean property of the
            // row. The setter is found by the name and parameter type that
            // PositionSubscriptionHelperC gives for that column. One Method serves all
            // accumulators because each is created as an FXNetPositionVOBC.
            Object group1Entity = PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(0)));
            Method methodGroup1 = totalObjectGroupBy.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(0)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(0)));
            methodGroup1.invoke(totalObjectSub1GroupBy, group1Entity);
            methodGroup1.invoke(totalObjectSubGroupBy, group1Entity);
            methodGroup1.invoke(totalObjectGroupBy, group1Entity);
            methodGroup1.invoke(totalObject, group1Entity);
        }

        // Column 1 skips totalObject, since level 1 is labelled by column 0 alone.
        if (posQuery.groupByColums().get(1).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObjectGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(1)));
            totalObjectSubGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(1)));
            totalObjectSub1GroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(1)));
        } else {
            Object group2Entity = PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(1)));
            Method methodGroup1 = totalObjectGroupBy.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(1)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(1)));
            methodGroup1.invoke(totalObjectGroupBy, group2Entity);
            methodGroup1.invoke(totalObjectSubGroupBy, group2Entity);
            methodGroup1.invoke(totalObjectSub1GroupBy, group2Entity);
        }

        if (posQuery.groupByColums().get(2).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObjectSubGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(2)));
            totalObjectSub1GroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(2)));
        } else {
            Object group3Entity = PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(2)));
            Method methodGroup1 = totalObjectSubGroupBy.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(2)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(2)));
            methodGroup1.invoke(totalObjectSubGroupBy, group3Entity);
            methodGroup1.invoke(totalObjectSub1GroupBy, group3Entity);
        }

        // Only the level-4 accumulator carries column 3.
        if (posQuery.groupByColums().get(3).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObjectSub1GroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(3)));
        } else {
            Object group4Entity = PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(3)));
            Method methodGroup1 = totalObjectSubGroupBy.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(3)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(3)));
            methodGroup1.invoke(totalObjectSub1GroupBy, group4Entity);
        }
    }

    /**
     * sets the group by values of four couping depending on the query
     *
     * @param posQuery              contains info about the query
     * @param totalObject
     * @param totalObjectGroupBy
     * @param totalObjectSubGroupBy
     * @param totalObjectSub1GroupBy
     * @param cuView
     */
    private void set4GroupByValues(PositionSubscriptionInfo posQuery, FXNetPositionVOB totalObject, FXNetPositionVOB totalObjectGroupBy, FXNetPositionVOB totalObjectSubGroupBy, FXNetPositionVOB totalObjectSub1GroupBy, FXNetPositionVOB cuView) throws Exception {

        // Same layout as set5GroupByValues for three label columns. Column 0 goes to levels 1 to
        // 3, plus level 4 on the reflective branch; column 1 goes to levels 2 to 4; column 2 goes
        // to levels 3 and 4.
        if (posQuery.groupByColums().get(0).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObjectSubGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
            totalObjectGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
            totalObject.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
        } else {
            Object group1Entity = PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(0)));
            Method methodGroup1 = totalObjectGroupBy.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(0)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(0)));
            methodGroup1.invoke(totalObjectSub1GroupBy, group1Entity);
            methodGroup1.invoke(totalObjectSubGroupBy, group1Entity);
            methodGroup1.invoke(totalObjectGroupBy, group1Entity);
            methodGroup1.invoke(totalObject, group1Entity);
        }

        if (posQuery.groupByColums().get(1).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObjectGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(1)));
            totalObjectSubGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(1)));
            totalObjectSub1GroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(1)));
        } else {
            Object group2Entity = PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(1)));
            Method methodGroup1 = totalObjectGroupBy.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(1)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(1)));
            methodGroup1.invoke(totalObjectGroupBy, group2Entity);
            methodGroup1.invoke(totalObjectSubGroupBy, group2Entity);
            methodGroup1.invoke(totalObjectSub1GroupBy, group2Entity);
        }

        // Column 2 is the deepest label in the four-column tree; the fourth column stays only on
        // the leaves.
        if (posQuery.groupByColums().get(2).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObjectSubGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(2)));
        } else {
            Object group3Entity = PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(2)));
            Method methodGroup1 = totalObjectSubGroupBy.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(2)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(2)));
            methodGroup1.invoke(totalObjectSubGroupBy, group3Entity);
            methodGroup1.invoke(totalObjectSub1GroupBy, group3Entity);
        }
    }

    /**
     * sets the group by values of two couping depending on the query
     *
     * @param posQuery      contains info about the query
     * @param totalObject
     * @param cuView
     */
    private void set2GroupByValues(PositionSubscriptionInfo posQuery, FXNetPositionVOB totalObject, FXNetPositionVOB cuView) throws Exception {

        // Only column 0 labels the single total level; the second column's values stay on the
        // leaves.
        if (posQuery.groupByColums().get(0).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObject.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
            totalObject.setPrincipalInstrument(cuView.getPrincipalInstrument());
            totalObject.setSettlementInstrument(cuView.getSettlementInstrument());
        } else {
            Method methodGroup1 = totalObject.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(0)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(0)));
            methodGroup1.invoke(totalObject, PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(0))));
        }
    }

    /**
     * sets the group by values of three couping depending on the query
     *
     * @param posQuery              contains info about the query
     * @param totalObject
     * @param totalObjectGroupBy
     * @param cuView
     */
    private void set3GroupByValues(PositionSubscriptionInfo posQuery, FXNetPositionVOB totalObject, FXNetPositionVOB totalObjectGroupBy, FXNetPositionVOB cuView) throws Exception {
        // Column 0 labels both totalObject and totalObjectGroupBy, and column 1 labels only
        // totalObjectGroupBy.
        if (posQuery.groupByColums().get(0).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObjectGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
            totalObject.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(0)));
        } else {
            Method methodGroup1 = totalObjectGroupBy.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(0)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(0)));
            methodGroup1.invoke(totalObjectGroupBy, PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(0))));
            methodGroup1.invoke(totalObject, PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(0))));
        }

        if (posQuery.groupByColums().get(1).equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            totalObjectGroupBy.setCurrencyPair(getGroupByValue(cuView, posQuery.groupByColums().get(1)));
        } else {
            // A setter missing for the helper's method name or entity type throws
            // NoSuchMethodException, which ends processTreeView and is caught in getPositions.
            Method methodGroup1 = totalObjectGroupBy.getClass().getMethod(PositionSubscriptionHelperC.getMethodName(posQuery.groupByColums().get(1)), PositionSubscriptionHelperC.getEntityName(posQuery.groupByColums().get(1)));
            methodGroup1.invoke(totalObjectGroupBy, PropertyUtils.getProperty(cuView, PositionSubscriptionHelperC.getBeanMethodName(posQuery.groupByColums().get(1))));
        }
    }

    /**
     * resets the values of the VOB
     *
     * @param totalObjectSub1GroupBy
     */
    private void initializeTotalObjectSub1GroupBy(FXNetPositionVOB totalObjectSub1GroupBy) {
        // Zeroes every summed amount so that the next level-4 group starts from nothing.
        // Instruments and group labels are left in place, and the next row overwrites them.
        totalObjectSub1GroupBy.setPNL(0.0);
        totalObjectSub1GroupBy.setMarketProfitLoss(0.0);
        totalObjectSub1GroupBy.setPrincipalPayable(0.0);
        totalObjectSub1GroupBy.setPrincipalReceivable(0.0);
        totalObjectSub1GroupBy.setSettlementPayable(0.0);
        totalObjectSub1GroupBy.setSettlementReceivable(0.0);
        totalObjectSub1GroupBy.setSettlementMarketPayable(0.0);
        totalObjectSub1GroupBy.setSettlementMarketReceivable(0.0);
        totalObjectSub1GroupBy.setHierarchyIndex(null);
        // Clears the children so that the next group does not inherit the leaves of the one just
        // copied out.
        totalObjectSub1GroupBy.getChildren().clear();
    }

    /**
     * resets the values of the VOB
     *
     * @param totalObjectSubGroupBy
     */
    private void initializeTotalObjectSubGroupBy(FXNetPositionVOB totalObjectSubGroupBy) {
        // Same reset for the level-3 accumulator; its children are the level-4 copies or leaves of
        // the finished group.
        totalObjectSubGroupBy.setPNL(0.0);
        totalObjectSubGroupBy.setMarketProfitLoss(0.0);
        totalObjectSubGroupBy.setPrincipalPayable(0.0);
        totalObjectSubGroupBy.setPrincipalReceivable(0.0);
        totalObjectSubGroupBy.setSettlementPayable(0.0);
        totalObjectSubGroupBy.setSettlementReceivable(0.0);
        totalObjectSubGroupBy.setSettlementMarketPayable(0.0);
        totalObjectSubGroupBy.setSettlementMarketReceivable(0.0);
        totalObjectSubGroupBy.setHierarchyIndex(null);
        totalObjectSubGroupBy.getChildren().clear();
    }

    /**
     * resets the values of the VOB
     *
     * @param totalObjectGroupBy
     */
    private void initializeTotalObjectGroupBy(FXNetPositionVOB totalObjectGroupBy) {
        // Same reset for the level-2 accumulator. Labels set through reflection remain until the
        // next row's set*GroupByValues call replaces them.
        totalObjectGroupBy.setPNL(0.0);
        totalObjectGroupBy.setMarketProfitLoss(0.0);
        totalObjectGroupBy.setPrincipalPayable(0.0);
        totalObjectGroupBy.setPrincipalReceivable(0.0);
        totalObjectGroupBy.setSettlementPayable(0.0);
        totalObjectGroupBy.setSettlementReceivable(0.0);
        totalObjectGroupBy.setSettlementMarketPayable(0.0);
        totalObjectGroupBy.setSettlementMarketReceivable(0.0);
        totalObjectGroupBy.setHierarchyIndex(null);
        totalObjectGroupBy.getChildren().clear();
    }

    /**
     * resets the values of the VOB
     *
     * @param totalObject
     */
    private void initializeTotalObject(FXNetPositionVOB totalObject) {
        // The level-1 reset also clears the currency pair label, and it is called after each
        // emitted copy.
        totalObject.setPNL(0.0);
        totalObject.setMarketProfitLoss(0.0);
        totalObject.setPrincipalPayable(0.0);
        totalObject.setPrincipalReceivable(0.0);
        totalObject.setSettlementPayable(0.0);
        totalObject.setSettlementReceivable(0.0);
        totalObject.setSettlementMarketPayable(0.0);
        totalObject.setSettlementMarketReceivable(0.0);
        totalObject.setCurrencyPair(null);
        totalObject.setHierarchyIndex(null);
        totalObject.getChildren().clear();
    }

    /**
     * accumulates the values into the sub1 group by total, hierarchy index 4
     *
     * @param totalObjectSub1GroupBy
     * @param cuView
     */
    private void populateTotalSub1GroupBy(FXNetPositionVOB totalObjectSub1GroupBy, FXNetPositionVOB cuView) {
        // Adds the row's amounts, including PNL, onto the level-4 running total. Instruments take
        // the latest row's values.
        totalObjectSub1GroupBy.setPrincipalInstrument(cuView.getPrincipalInstrument());
        totalObjectSub1GroupBy.setSettlementInstrument(cuView.getSettlementInstrument());
        totalObjectSub1GroupBy.setPNL(cuView.getPNL() + totalObjectSub1GroupBy.getPNL());
        totalObjectSub1GroupBy.setMarketProfitLoss(cuView.getMarketProfitLoss() + totalObjectSub1GroupBy.getMarketProfitLoss());
        totalObjectSub1GroupBy.setPrincipalPayable(cuView.getPrincipalPayable() + totalObjectSub1GroupBy.getPrincipalPayable());
        totalObjectSub1GroupBy.setPrincipalReceivable(cuView.getPrincipalReceivable() + totalObjectSub1GroupBy.getPrincipalReceivable());
        totalObjectSub1GroupBy.setSettlementReceivable(cuView.getSettlementReceivable() + totalObjectSub1GroupBy.getSettlementReceivable());
        totalObjectSub1GroupBy.setSettlementPayable(cuView.getSettlementPayable() + totalObjectSub1GroupBy.getSettlementPayable());
        totalObjectSub1GroupBy.setSettlementMarketReceivable(cuView.getSettlementMarketReceivable() + totalObjectSub1GroupBy.getSettlementMarketReceivable());
        totalObjectSub1GroupBy.setSettlementMarketPayable(cuView.getSettlementMarketPayable() + totalObjectSub1GroupBy.getSettlementMarketPayable());
        totalObjectSub1GroupBy.setHierarchyIndex(4);//TODO: should be derived than hard coded
    }

    /**
     * accumulates the values into the sub group by total, hierarchy index 3
     *
     * @param totalObjectSubGroupBy
     * @param cuView
     */
    private void populateTotalSubGroupBy(FXNetPositionVOB totalObjectSubGroupBy, FXNetPositionVOB cuView) {
        totalObjectSubGroupBy.setPrincipalInstrument(cuView.getPrincipalInstrument());
        totalObjectSubGroupBy.setSettlementInstrument(cuView.getSettlementInstrument());
        // PNL is summed here as well as the payable, receivable and market amounts.
        totalObjectSubGroupBy.setPNL(cuView.getPNL() + totalObjectSubGroupBy.getPNL());
        totalObjectSubGroupBy.setMarketProfitLoss(cuView.getMarketProfitLoss() + totalObjectSubGroupBy.getMarketProfitLoss());
        totalObjectSubGroupBy.setPrincipalPayable(cuView.getPrincipalPayable() + totalObjectSubGroupBy.getPrincipalPayable());
        totalObjectSubGroupBy.setPrincipalReceivable(cuView.getPrincipalReceivable() + totalObjectSubGroupBy.getPrincipalReceivable());
        totalObjectSubGroupBy.setSettlementReceivable(cuView.getSettlementReceivable() + totalObjectSubGroupBy.getSettlementReceivable());
        totalObjectSubGroupBy.setSettlementPayable(cuView.getSettlementPayable() + totalObjectSubGroupBy.getSettlementPayable());
        totalObjectSubGroupBy.setSettlementMarketReceivable(cuView.getSettlementMarketReceivable() + totalObjectSubGroupBy.getSettlementMarketReceivable());
        totalObjectSubGroupBy.setSettlementMarketPayable(cuView.getSettlementMarketPayable() + totalObjectSubGroupBy.getSettlementMarketPayable());
        totalObjectSubGroupBy.setHierarchyIndex(3);
    }

    /**
     * accumulates the values into the group by total, hierarchy index 2
     *
     * @param totalObjectGroupBy
     * @param cuView
     */
    private void populateTotalObjectGroupBy(FXNetPositionVOB totalObjectGroupBy, FXNetPositionVOB cuView) {
        totalObjectGroupBy.setPrincipalInstrument(cuView.getPrincipalInstrument());
        totalObjectGroupBy.setSettlementInstrument(cuView.getSettlementInstrument());
        // Unlike the level-3 and level-4 versions, PNL is not summed into the level-2 total. Its
        // emitted copies get PNL from innerPopulatePNL in processTreeView.
        totalObjectGroupBy.setMarketProfitLoss(cuView.getMarketProfitLoss() + totalObjectGroupBy.getMarketProfitLoss());
        totalObjectGroupBy.setPrincipalPayable(cuView.getPrincipalPayable() + totalObjectGroupBy.getPrincipalPayable());
        totalObjectGroupBy.setPrincipalReceivable(cuView.getPrincipalReceivable() + totalObjectGroupBy.getPrincipalReceivable());
        totalObjectGroupBy.setSettlementReceivable(cuView.getSettlementReceivable() + totalObjectGroupBy.getSettlementReceivable());
        totalObjectGroupBy.setSettlementPayable(cuView.getSettlementPayable() + totalObjectGroupBy.getSettlementPayable());
        totalObjectGroupBy.setSettlementMarketReceivable(cuView.getSettlementMarketReceivable() + totalObjectGroupBy.getSettlementMarketReceivable());
        totalObjectGroupBy.setSettlementMarketPayable(cuView.getSettlementMarketPayable() + totalObjectGroupBy.getSettlementMarketPayable());
        totalObjectGroupBy.setHierarchyIndex(2);
    }


    /**
     * Gives a comparable string for one group column of a row. processTreeView uses it to detect
     * group breaks, and set*GroupByValues uses it for currency-pair labels.
     */
    public String getGroupByValue(FXNetPositionVOB position, String group) throws Exception {
        // Currency pair and currency columns are read directly as strings. Any other column is
        // read as a bean property through the helper's bean name.
        if (group.equals(PositionSubscriptionHelperC.getCurrencyPairColName())) {
            return position.getCurrencyPair();
        } else if (group.equals(PositionSubscriptionHelperC.getCurrencyColName())) {
            return position.getCurrency();
        }
        Object obj = PropertyUtils.getProperty(position, PositionSubscriptionHelperC.getBeanMethodName(group));
        if (obj instanceof IdcDate) {
            // A date equal to the base date for positions becomes a fixed label: "Prior" for the
            // trade date column, "Settled Position" for any other date column. So all such rows
            // compare equal and fall into one group.
            if (obj.equals(NetPositionC.getBaseDateForPositions())) {
                return (group.equals(PositionSubscriptionHelperC.getTradeDateColName())) ? "Prior" : "Settled Position";
            }
            // Any other date is formatted with pattern code 2 from IdcDate.
            return ((IdcDate) obj).getFormattedDate(2);
        }

        // Any remaining column must hold a NamedEntity. A null value causes a NullPointerException
        // here, and any other type causes a ClassCastException; both propagate to getPositions.
        return ((NamedEntity) obj).getShortName();
    }
}
