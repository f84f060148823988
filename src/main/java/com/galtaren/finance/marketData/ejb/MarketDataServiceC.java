package com.galtaren.finance.marketData.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.persistence.ejb.EntityServiceC;
import com.galtaren.query.PageQueryService;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaBuilder;
import com.galtaren.query.QueryCriteriaBuilderC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryResult;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.time.IdcDateTime;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.jms.JMSException;

import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Base class providing implementation for methods defined in MarketDataService.
 * This implementation is transport independent and can be used by local,
 * remote or cached implementations. Note that this base class does not
 * actually implement MarketDataService unless sub-classed.
 *
 * <b>Operations:</b>  <ul> <li>find(sname) - find earliest by effective date.
 * <li>find(sname,dt) - find earliest at or before given date. <li>
 * update(incremental) <li> updateRealtime <li> roll(mds, dt) </ul>
 */
public class MarketDataServiceC extends IdcSessionC {

    //The topic that will be used to fire update messages.
    public static final String WORKFLOW_TOPIC_VALUE = "MARKETDATA";
    /**
     * The topic and event values are passed with every BusinessEventsManager update, so
     * subscribers filter on them.
     */
    public static final String WORKFLOW_EVENT_VALUE = "UPDATE";

    private String jmsDestination = null;

    /** Creates a new instance of MarketDataServiceC */
    public MarketDataServiceC() {
    }

    public void ejbCreate() {
        // The destination is captured once when the bean is created and cleared in ejbRemove;
        // update() uses only this cached value.
        jmsDestination = getJMSDestination();
    }

    public void ejbActivate() {
    }

    public void ejbRemove() {
        jmsDestination = null;
    }

    public void ejbPassivate() {
    }

    /**
     * Find the named MarketDataSet.
     *
     * @param name
     * @return MarketDataSet.
     * @throws IdcNoSuchObjectException
     * @throws RemoteException
     */
    public MarketDataSet find(String name)
            throws IdcNoSuchObjectException, RemoteException {
        PageQueryService pqs = QueryFactory.getPageQueryService();

        ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(MarketDataSet.class);

        QueryCriteriaBuilder builder = new QueryCriteriaBuilderC();

        //search by name, earliest effective date first
        QueryCriteria search = builder.get("shortName").equal(name);
        // Ascending order on a one-row page returns the earliest matching set.
        QueryCriteria sort = builder.get("effectiveDateTime").ascending();

        // Returns null rather than throwing when the total count is zero, even though
        // IdcNoSuchObjectException is declared.
        QueryResult result = pqs.find(query, 1, 1, search, sort, true);

        if (result.getTotalCount() > 0) {
            Collection mdslist = result.getResultCollection();
            return (MarketDataSet) mdslist.iterator().next();
        }

        return null;
    }

    /**
     * Find the named MarketDataSet.
     *
     * @param name
     * @param dateTime
     * @return MarketDataSet.
     * @throws IdcNoSuchObjectException
     * @throws RemoteException
     */
    public MarketDataSet find(String name, IdcDateTime dateTime)
            throws IdcNoSuchObjectException, RemoteException {
        PageQueryService pqs = QueryFactory.getPageQueryService();

        ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(MarketDataSet.class);

        QueryCriteriaBuilder builder = new QueryCriteriaBuilderC();

        //search by name and effective date at or before the given date time
        QueryCriteria search1 = builder.get("shortName").equal(name);
        // Combined with the ascending sort below, this yields the earliest set at or before
        // dateTime, not the nearest one before it.
        QueryCriteria search2 = builder.get("effectiveDateTime").lessThanEqual(dateTime);
        QueryCriteria search = search1.and(search2);

        QueryCriteria sort = builder.get("effectiveDateTime").ascending();

        QueryResult result = pqs.find(query, 1, 1, search, sort, true);

        if (result.getTotalCount() > 0) {
            Collection mdslist = result.getResultCollection();
            return (MarketDataSet) mdslist.iterator().next();
        }

        return null;
    }

    /**
     * Update a MarketDataElement in the Cache. The JMS update sent over is
     * a PUB/SUB or DURABLE PUB/SUB message depending on whether the
     * MarketDataElement is Realtime or not.
     *
     * @param destination
     * @param mde
     * @param jmsProperties
     * @throws JMSException
     * @throws IOException
     */
    public void updateRealtime(String destination, MarketDataElement mde, Map jmsProperties)
            throws JMSException, IOException {

        // Realtime elements use 4 and the extra trailing true flag; other elements use 2. The 4/2
        // choice is the shared rule with update() below.
        if (mde.isRealtime()) {
            BusinessEventsManager.getInstance().update(destination, mde, WORKFLOW_TOPIC_VALUE, WORKFLOW_EVENT_VALUE,
                    null, jmsProperties, 4, null, null, true);
        } else {
            BusinessEventsManager.getInstance().update(destination, mde, WORKFLOW_TOPIC_VALUE, WORKFLOW_EVENT_VALUE,
                    null, jmsProperties, 2,
                    null, null);
        }
    }

    /**
     * Update a MarketDataElement in the Cache. The JMS update sent over is
     * a PUB/SUB or DURABLE PUB/SUB message depending on whether the
     * MarketDataElement is Realtime or not.
     *
     * @param mde
     * @param jmsProperties
     * @throws JMSException
     * @throws IOException
     */
    public void updateRealtime(MarketDataElement mde, Map jmsProperties)
            throws JMSException, IOException {
        // Relies on ejbCreate having set jmsDestination; before that it is null.
        updateRealtime(jmsDestination, mde, jmsProperties);
    }

    /**
     * Update will add an element with specified date if not already present
     * or replace an element with a new value if already present.
     *
     * Adds the update to a JMS topic in the database for business event
     * consumption.
     *
     * @param mde
     * @param jmsProperties
     * @throws JMSException
     * @throws IOException
     */
    public void update(MarketDataElement mde, Map jmsProperties)
            throws JMSException, IOException {

        if (mde.isRealtime()) {
            BusinessEventsManager.getInstance().update(jmsDestination, mde, WORKFLOW_TOPIC_VALUE, WORKFLOW_EVENT_VALUE,
                    null, jmsProperties, 4, null, null);
        } else {
            BusinessEventsManager.getInstance().update(jmsDestination, mde, WORKFLOW_TOPIC_VALUE, WORKFLOW_EVENT_VALUE,
                    null, jmsProperties, 2, null, null);
        }
    }

    /**
     * Roll a MarketDataSet by cloning it and setting the specified
     * effectiveDateTime on the registered original.
     *
     * @param mds
     * @param effectiveDateTime
     * @throws IdcException
     * @throws RemoteException
     */
    public void roll(MarketDataSet mds, IdcDateTime effectiveDateTime)
            throws IdcException, RemoteException {
        IdcTransaction newTx = null;
        // Joins the caller's transaction if one exists and commits only a transaction it opened
        // itself, leaving the caller's to the caller.
        IdcTransaction tx = getTransaction();
        if (tx == null) {
            tx = newTx = newTransaction();
        }

        EntityServiceC es = new EntityServiceC();
        // The clone is deep (true) and taken before registration so it keeps the old effective
        // date. rolledMds is not used after this line.
        MarketDataSet rolledMds = (MarketDataSet) es.cloneObject(mds, true);

        //Get the managed version
        mds = (MarketDataSet) tx.getUOW().registerObject(mds);
        mds.setEffectiveDateTime(effectiveDateTime);

        if (tx == newTx) {
            tx.commit();
        }
    }

    /**
     * Returns the JMS destination to send the Update to.
     * @return String.
     */
    protected String getJMSDestination() {
        Object val = getContextVariable("jmsDestination");
        if (val == null) {
            // Used when the context holds no jmsDestination variable.
            return "TOPIC.MARKETDATA";
        }
        return (String) val;
    }
}
