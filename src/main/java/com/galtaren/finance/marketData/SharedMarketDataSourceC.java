package com.galtaren.finance.marketData;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.IdcDateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

/**
 * Loads market data elements once per market data session and caches the filtered results per mask
 * until refresh is called.
 */
public class SharedMarketDataSourceC implements SharedMarketDataSource {
    protected Log log = LogFactory.getLog(this.getClass());
    protected ArrayList elementList;
    /**
     * Keys are masks, and a null key stands for the unfiltered list; values are ArrayLists built
     * from elementList.
     */
    protected HashMap matchedElementsCache = new HashMap();
    /**
     * Created lazily by getSession and then reused for every named query.
     */
    protected Session session;

    /**
     * The Return Column in this query will be the market data element id. This query expects the
     * following arguments:<br>
     * marketDataSetIds = VECTOR;<br>
     * latestDateTime = DATETIME;<br>
     */
    public static final String UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_QUERY_KEY =
        "UniqueLatestMarketDataElementIDs";

    /**
     * The Return Column in this report will be the marketdata element id. This report expects the
     * following
     * arguments:<br>
     * marketDataSetIds = VECTOR;<br>
     * latestDateTime = DATETIME;<br>
     * earliestDateTime = DATETIME;<br>
     */
    public static final String UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_BY_DATE_RANGE_QUERY_KEY =
        "UniqueLatestMarketDataElementIDsByDateRange";

    /**
     * The Return Column in this report will be the marketdata element id. This report expects the
     * following arguments:<br>
     * marketDataSetIds = VECTOR;<br>
     */
    public static final String UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_UNBOUNDED_QUERY_KEY = 
        "UniqueLatestMarketDataElementIDsUnbounded";

    /**
     * The Report Parameters in this report will be a vector of oids.
     */
    public static final String MARKET_DATA_ELEMENTS_IN_ID_LIST_QUERY_KEY = 
        "UniqueMarketDataElementsInIDList";

    /**
     * All the Market Data Elements that are <= the latest date belonging to the
     * market data set ids.<br>
     * The parameters are the market data set ids and the latest date.
     */
    public static final String ALL_MARKET_DATA_ELEMENTS_QUERY_KEY = "AllMarketDataElements";

    /**
     * All the Market Data Elements that are <= the latest date and >= the earliest
     * date belonging to the
     * market data set ids.<br>
     * The parameters are the market data set ids, the latest date and the earliest date.
     */
    public static final String ALL_MARKET_DATA_ELEMENTS_BY_DATE_RANGE_QUERY_KEY =
        "AllMarketDataElementsByDateRange";

    private MarketDataSession marketDataSession;

/**
 * Adds market data elements which match the mask to the cache. Loads elements from the
 * database first if they have not been queried yet. The added cache entry is keyed on the mask.
 */
protected synchronized void addElementsToCache(MarketDataElementMask aMarketDataElementMask) {
    // The key is checked again under the lock, so two threads that miss the cache at once load the
    // elements only once.
    if (!matchedElementsCache.containsKey(aMarketDataElementMask)) {
        matchedElementsCache.put(
            aMarketDataElementMask,
            getElementsToAddToCache(aMarketDataElementMask));
    }
}

/**
 * create and return all market data elements by date range query for this source.
 */
protected ReadAllQuery createAllMarketDataElementsByDateRangeQuery() {
    ExpressionBuilder meBuilder = new ExpressionBuilder();
    Expression meExp =
        meBuilder.get("marketDataSet").get("objectID").in(
            meBuilder.getParameter("marketDataSetIds"));
    // Both bounds are inclusive, so elements effective exactly on the earliest or latest date are
    // returned.
    meExp = meExp.and(meBuilder.get("effectiveDateTime").lessThanEqual(meBuilder.getParameter("latestDate")));
    meExp = meExp.and(meBuilder.get("effectiveDateTime").greaterThanEqual(meBuilder.getParameter("earliestDate")));
    ReadAllQuery aQuery = new ReadAllQuery();
    aQuery.setReferenceClass(MarketDataElement.class);
    aQuery.setSelectionCriteria(meExp);
    aQuery.addArgument("marketDataSetIds");
    aQuery.addArgument("latestDate");
    aQuery.addArgument("earliestDate");
    // Ordering by name ascending and then date descending puts the newest element of each name
    // first within its group.
    aQuery.addAscendingOrdering("shortName");
    aQuery.addDescendingOrdering("effectiveDateTime");

    // It is imperative that the latest MDE be first.
    aQuery.useCollectionClass(ArrayList.class);
    return aQuery;
}

/**
 * create and return all market data elements query for this source.
 */
protected ReadAllQuery createAllMarketDataElementsQuery() {
    ExpressionBuilder meBuilder = new ExpressionBuilder();
    Expression meExp =
        meBuilder.get("marketDataSet").get("objectID").in(
            meBuilder.getParameter("marketDataSetIds"));
    // a null latest date leaves the elements unbounded, as the unique unbounded query does
    meExp = meExp.and(meBuilder.get("effectiveDateTime").lessThanEqual(meBuilder.getParameter("latestDate"))
        .or(meBuilder.getParameter("latestDate").isNull()));
    ReadAllQuery aQuery = new ReadAllQuery();
    aQuery.setReferenceClass(MarketDataElement.class);
    aQuery.setSelectionCriteria(meExp);
    aQuery.addArgument("marketDataSetIds");
    aQuery.addArgument("latestDate");
    aQuery.addAscendingOrdering("shortName");
    aQuery.addDescendingOrdering("effectiveDateTime");

    // It is imperative that the latest MDE be first.
    aQuery.useCollectionClass(ArrayList.class);
    return aQuery;
}

/**
 * Creates and returns a ReadAllQuery for MDE in a list of object IDs
 */
protected ReadAllQuery createMarketDataElementsInIDListQuery() {
    ExpressionBuilder aBuilder = new ExpressionBuilder();
    Expression anExpression = aBuilder.get("objectID").in(aBuilder.getParameter("objectIDS"));
    ReadAllQuery aQuery = new ReadAllQuery();
    aQuery.setReferenceClass(MarketDataElement.class);
    aQuery.setSelectionCriteria(anExpression);
    aQuery.addArgument("objectIDS");
    aQuery.useCollectionClass(ArrayList.class);
    aQuery.addAscendingOrdering("shortName");
    aQuery.addDescendingOrdering("effectiveDateTime");
    return aQuery;
}

/**
 * create and return unique latest market data element ids query for this source bounded by a date
 * range. Uses a report query.
 */
protected DataReadQuery createUniqueLatestMarketDataElementIDsByDateRangeReportQuery() {
    // For each (shortName, set) pair, the subquery keeps the maximum effective time. The outer
    // query returns the ids of the rows with that time, so rows that tie on the maximum each
    // contribute an id.
    String selection =
        "SELECT A.ID From IDCMDE A where (A.SHORTNAME,A.MDSID,A.EFFDATETIME) in "
            + "(SELECT B.SHORTNAME, B.MDSID,  MAX(B.EFFDATETIME) "
            + "from IDCMDE B where B.MDSID IN #marketDataSetIds AND B.EFFDATETIME >= #earliestDateTime AND "
            + "B.EFFDATETIME <= #latestDateTime Group By B.SHORTNAME, B.MDSID) order by A.ID";
    DataReadQuery aQuery = new DataReadQuery();
    aQuery.setSQLString(selection);
    // the set ids are written into the SQL as the value list that "IN #marketDataSetIds" takes
    aQuery.dontBindAllParameters();
    aQuery.addArgument("marketDataSetIds");
    aQuery.addArgument("latestDateTime");
    aQuery.addArgument("earliestDateTime");
    aQuery.useCollectionClass(ArrayList.class);
    return aQuery;
}

/**
 * create and return unique latest market data element ids query for this source. Uses a report
 * query.
 */
protected DataReadQuery createUniqueLatestMarketDataElementIDsReportQuery() {
    String selection =
        "SELECT A.ID From IDCMDE A where (A.SHORTNAME,A.MDSID,A.EFFDATETIME) in "
            + "(SELECT B.SHORTNAME, B.MDSID,  MAX(B.EFFDATETIME) "
            + "from IDCMDE B where B.MDSID IN #marketDataSetIds AND B.EFFDATETIME <= #latestDateTime Group By B.SHORTNAME, "
            + "B.MDSID) order by A.ID";
    DataReadQuery aQuery = new DataReadQuery();
    aQuery.setSQLString(selection);
    // the set ids are written into the SQL as the value list that "IN #marketDataSetIds" takes
    aQuery.dontBindAllParameters();
    aQuery.addArgument("marketDataSetIds");
    aQuery.addArgument("latestDateTime");
    aQuery.useCollectionClass(ArrayList.class);
    return aQuery;
}

/**
 * create and return unique latest market data element ids query for this source unbounded by date.
 * Uses a report query.
 */
protected DataReadQuery createUniqueLatestMarketDataElementIDsUnboundedQuery() {
    String selection =
        "SELECT A.ID From IDCMDE A where (A.SHORTNAME,A.MDSID,A.EFFDATETIME) in "
            + "(SELECT B.SHORTNAME, B.MDSID,  MAX(B.EFFDATETIME) "
            + "from IDCMDE B where B.MDSID IN #marketDataSetIds Group By B.SHORTNAME, B.MDSID) order by A.ID";
    DataReadQuery aQuery = new DataReadQuery();
    aQuery.setSQLString(selection);
    // the set ids are written into the SQL as the value list that "IN #marketDataSetIds" takes
    aQuery.dontBindAllParameters();
    aQuery.addArgument("marketDataSetIds");
    aQuery.useCollectionClass(ArrayList.class);
    return aQuery;
}

/**
 * Execute all market data elements by date range query for this source. Dates are obtained from
 * the session.
 */
protected ArrayList executeAllMarketDataElementsByDateRangeQuery() throws Exception {
    // The query is registered under its key on first use, and later calls run the stored query by
    // name.
    if (!getSession().containsQuery(ALL_MARKET_DATA_ELEMENTS_BY_DATE_RANGE_QUERY_KEY)) {
            getSession().addQuery(ALL_MARKET_DATA_ELEMENTS_BY_DATE_RANGE_QUERY_KEY, createAllMarketDataElementsByDateRangeQuery());
    }
    // The arguments are passed positionally and must follow the order of addArgument: set ids,
    // latest date, earliest date.
    return (ArrayList) getSession().executeQuery(
        ALL_MARKET_DATA_ELEMENTS_BY_DATE_RANGE_QUERY_KEY, 
        getAncestorMarketDataSetIds(), 
        getLatestDate(), 
        getEarliestDate());
    }

/**
 * Execute all market data elements query for this source. The dates are obtained from the session.
 */
protected ArrayList executeAllMarketDataElementsQuery() throws Exception {
    if (!getSession().containsQuery(ALL_MARKET_DATA_ELEMENTS_QUERY_KEY)) {
        getSession().addQuery(ALL_MARKET_DATA_ELEMENTS_QUERY_KEY, createAllMarketDataElementsQuery());
    }
    return (ArrayList) getSession().executeQuery(
        ALL_MARKET_DATA_ELEMENTS_QUERY_KEY, 
        getAncestorMarketDataSetIds(), 
        getLatestDate());
}

/**
 * Executes a query for MDE in a list of object IDs
 */
protected ArrayList executeMarketDataElementsInIDListQuery(Vector primaryKeys) throws Exception {
    if (!getSession().containsQuery(MARKET_DATA_ELEMENTS_IN_ID_LIST_QUERY_KEY)) {
        getSession().addQuery(MARKET_DATA_ELEMENTS_IN_ID_LIST_QUERY_KEY, createMarketDataElementsInIDListQuery());
    }
    return (ArrayList) getSession().executeQuery(MARKET_DATA_ELEMENTS_IN_ID_LIST_QUERY_KEY, primaryKeys);
}

    /**
     * Execute unique market data element ids query for this source bounded by date
     * range. Queries for Report Results which will then need to be transformed. The Latest
     * and Earliest dates and the Market Data Set Ancestor Ids are obtained from the market data session.
     */
protected ArrayList executeUniqueMarketDataElmentIDsByDateRangeQuery() throws Exception {
    if (!getSession().containsQuery(UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_BY_DATE_RANGE_QUERY_KEY)) {
        getSession().addQuery(
            UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_BY_DATE_RANGE_QUERY_KEY,
            createUniqueLatestMarketDataElementIDsByDateRangeReportQuery());
    }

    return (ArrayList) getSession().executeQuery(
        UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_BY_DATE_RANGE_QUERY_KEY,
        getAncestorMarketDataSetIds(),
        getLatestDate(),
        getEarliestDate());
}

    /**
     * Execute unique market data element ids query for this source. Queries for
     * Report Results which will then need to be transformed. The Latest Date and the Market Data Set Ancestor Ids
     * are obtained from the market data session.
     */
protected ArrayList executeUniqueMarketDataElmentIDsQuery() throws Exception {
    if (!getSession().containsQuery(UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_QUERY_KEY)) {
        getSession().addQuery(
            UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_QUERY_KEY,
            createUniqueLatestMarketDataElementIDsReportQuery());
    }

    return (ArrayList) getSession().executeQuery(
        UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_QUERY_KEY,
        getAncestorMarketDataSetIds(),
        getLatestDate());
}

/**
 * Execute unique market data element ids query for this source unbounded by date range. Queries for Report Results which
 * will then need to be transformed. The Market Data Set Ancestor Ids
 * are obtained from the market data session.
 */
protected ArrayList executeUniqueMarketDataElmentIDsUnboundedQuery() throws Exception {
    if (!getSession().containsQuery(UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_UNBOUNDED_QUERY_KEY)) {
        getSession().addQuery(
            UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_UNBOUNDED_QUERY_KEY,
            createUniqueLatestMarketDataElementIDsUnboundedQuery());
    }

    return (ArrayList) getSession().executeQuery(
        UNIQUE_LATEST_MARKET_DATA_ELEMENT_IDS_UNBOUNDED_QUERY_KEY,
        getAncestorMarketDataSetIds());
}

/**
 * Logs when this source is garbage collected.
 */
@Override
protected void finalize() throws Throwable {
    super.finalize();
    log.debug("Garbage Collection: " + this.getClass().getName() + " MD Session = " + marketDataSession);
}

    /**
     * Get the ids of the market data set and its ancestors up to the AncestorLevel of the market data
     * session; a negative AncestorLevel includes all ancestors.
     * These ids become the parameters for the Dynamic queries.
     * @return Vector of ancestor market data set ids
     */
protected Vector getAncestorMarketDataSetIds() {
    Vector marketDataSets = new Vector();
    MarketDataSet currentMDS = getMarketDataSet();
    // The session's own set is always first, so the list is never empty.
    marketDataSets.add(new Long(currentMDS.getObjectID()));

    // Calling getMarketDataSession returns a clone, so changing the level on the returned object
    // does not affect this source.
    int ancestorLevel = getMarketDataSession().getAncestorLevel();
    // A negative level walks up to the root. For example, level 2 with only one parent gives two
    // ids, because a null parent ends the walk early.
    for (int i = 1; i <= ancestorLevel || ancestorLevel < 0; i++) {
        currentMDS = currentMDS.getParentMarketDataSet();
        if (currentMDS == null)
            break;
        marketDataSets.add(new Long(currentMDS.getObjectID()));
    }
    return marketDataSets;
}

    /**
     * Get the Earliest Date from the market data session to be used in the dynamic query.
     * @return IdcDateTime
     */
protected IdcDateTime getEarliestDate() {
    return getMarketDataSession().getEarliestDate();
}

/**
 * Gets market data elements from attached persistence session and return those elements which match the marketDataMask.
 */
protected ArrayList getElementsToAddToCache(MarketDataElementMask aMarketDataElementMask) {
    // The list is loaded lazily on the first lookup after construction or refresh.
    if (elementList == null) {
        populateMarketDataElementList();
    }

    ArrayList filteredElements = new ArrayList();
    // A null mask means no filter, and the result is a copy of the whole list.
    if (aMarketDataElementMask == null) {
        filteredElements.addAll(elementList);
    } else {
        ListIterator allElements = elementList.listIterator();
        while (allElements.hasNext()) {
            MarketDataElement mde = (MarketDataElement) allElements.next();
            if (aMarketDataElementMask.matches(mde)) {
                filteredElements.add(mde);
            }
        }
    }
    return filteredElements;
}

/**
 * Gets those elements which match the marketDataMask
 */
protected synchronized ListIterator getFilteredMarketDataElements(MarketDataElementMask aMarketDataElementMask) {
    // This check and the get below hold the same lock as addElementsToCache and refresh, so the
    // entry cannot be cleared between them.
    if (!matchedElementsCache.containsKey(aMarketDataElementMask)) {
        addElementsToCache(aMarketDataElementMask);
    }
    // Every caller gets a new iterator over the same cached list, so callers that change the list
    // through it affect later lookups with the same mask.
    return ((ArrayList) matchedElementsCache.get(aMarketDataElementMask)).listIterator();
}

    /**
     * Get the Latest Date from the market data session to be used in the dynamic query.
     * @return IdcDateTime
     */
protected IdcDateTime getLatestDate() {
    return getMarketDataSession().getLatestDate();
}

/**
 * @see com.galtaren.finance.marketData.MarketDataSource#getMarketDataElements()
 */
@Override
public ListIterator getMarketDataElements() throws IllegalAncestorLevelException {
    return getFilteredMarketDataElements(null);
}

/**
 * @param aMarketDataElementMask MarketDataElementMask
 */
@Override
public ListIterator getMarketDataElements(MarketDataElementMask aMarketDataElementMask)
    throws IllegalAncestorLevelException {
    return getFilteredMarketDataElements(aMarketDataElementMask);
}

/**
 * @param aMarketDataElementMask com.galtaren.finance.marketData.MarketDataElementMask
 * @param shouldRefreshCache -  if true, forces method to refresh market data elements
 *                               from the underlying market data source before
 *                               executing the query
 */
@Override
public ListIterator getMarketDataElements(MarketDataElementMask aMarketDataElementMask, boolean shouldRefreshCache)
    throws IllegalAncestorLevelException {
        if (shouldRefreshCache) {
            // Refresh clears both the list and the cache, so the next call reloads from the
            // database.
            refresh();
        }
        return getMarketDataElements(aMarketDataElementMask);
}

/**
 * Returns a clone of the market data session.
 * @return MarketDataSession
 */
@Override
public MarketDataSession getMarketDataSession() {
    // A clone is handed out so that callers cannot change the dates, set or level this source
    // queried with.
    return (MarketDataSession) marketDataSession.clone();
}

/**
 * Convenience method.
 */
protected MarketDataSet getMarketDataSet() {
    return getMarketDataSession().getMarketDataSet();
}

/**
 * @return Session - the session which should be used in queries etc
 */
public Session getSession() {
    if (session == null) {
        initializeDatabaseSession();
    }
    return session;
}

/**
 * Convenience method.
 */
public boolean getShouldBeUnique() {
    return getMarketDataSession().getShouldBeUnique();
}

/**
 * Initializes a persistence session for the market data source.
 */
protected void initializeDatabaseSession() {
    try {
        // This is not synchronized, so two threads that first call getSession at the same time can
        // each create a session.
        session = PersistenceFactory.newSession();
    } catch (PersistenceException exc) {
        log.debug("Failed Creating Persistence Session for Shared Market Data Source", exc);
        throw new IdcRuntimeException(exc);
    }
}

/**
 * Populates the ArrayList used as a source of all known MarketDataElements. Should only be called internally.
 */
protected void populateMarketDataElementList() {
    log.debug("Populating Market Data Element List");
    ArrayList aList;
    // By accessing the database.
    try {
        if (getShouldBeUnique()) {
            aList = selectLatestUniqueElements();
        } else {
            aList = selectAllElements();
        }
    } catch (Exception exc) {
        log.error("Error Retrieving Market Data ", exc);
        throw new IdcRuntimeException(exc);
    }
    setElementList(aList);
}

/**
 * Refreshes the data element source used to build the cache.
 */
@Override
public synchronized void refresh() {
    elementList = null;
    matchedElementsCache.clear();
}

/**
 * Database select for all elements, bounded by a date range if an earliest date is set.
 */
protected ArrayList selectAllElements() throws Exception {
    ArrayList aList;
    if (shouldUseDateRangeQuery()) {
        log.debug("Populating Market Data Element List with All Elements by Date Range");
        aList = executeAllMarketDataElementsByDateRangeQuery();
    } else {
        log.debug("Populating Market Data Element List with All Elements <= the Latest Date");
        aList = executeAllMarketDataElementsQuery();
    }
    return aList;
}

/**
 * Query for unique latest elements from the attached persistence session.
 * Reads the ids of the unique latest elements first, then the elements with those ids.
 */
protected ArrayList selectLatestUniqueElements() throws Exception {
    ArrayList reportQueryResults = new ArrayList();
    // The unbounded case is checked first because it needs both dates null, while the date-range
    // case needs only a non-null earliest date.
    if (shouldUseUnboundedQuery()) {
        log.debug("Populating Market Data Element List with Unique Latest Elements Unbounded");
        reportQueryResults = executeUniqueMarketDataElmentIDsUnboundedQuery();
    } else if (shouldUseDateRangeQuery()) {
        log.debug("Populating Market Data Element List with Unique Latest Elements by Date Range");
        reportQueryResults = executeUniqueMarketDataElmentIDsByDateRangeQuery();
    } else {
        log.debug("Populating Market Data Element List with Unique Latest Elements <= the Latest Date");
        reportQueryResults = executeUniqueMarketDataElmentIDsQuery();
    }

    ArrayList marketDataElements = new ArrayList();
    if (!reportQueryResults.isEmpty()) {
        Vector primaryKeys = new Vector(reportQueryResults.size());
        Iterator results = reportQueryResults.iterator();
        while (results.hasNext()) {
            // Each report row holds a single column, the element id, which is taken from its first
            // value.
            primaryKeys.add(((Record) results.next()).values().toArray()[0]);
        }
        // The id list is wrapped in a one-element Vector so that the whole list binds to the
        // single objectIDS argument instead of being spread across arguments.
        Vector primaryKeyParam = new Vector(1);
        primaryKeyParam.add(primaryKeys);
        marketDataElements = executeMarketDataElementsInIDListQuery(primaryKeyParam);
    }
    return marketDataElements;
}

    /**
     * Sets the elementList to the specified list.  All subsequent calls to
     * getMarketDataElements are applied to this new element list.
     * @param newList ArrayList
     */
    protected void setElementList(ArrayList newList) {
        elementList = newList;
        // The masks were computed against the old list, so they are dropped along with it.
        matchedElementsCache.clear();
    }

    /**
     * @param aMarketDataSession com.galtaren.finance.marketData.MarketDataSession
     */
@Override
public void setMarketDataSession(MarketDataSession aMarketDataSession) {
    marketDataSession = aMarketDataSession;
    // Resetting the session invalidates the elements loaded for the previous session's set and
    // dates.
    refresh();
}

/**
 * Should use date range queries. This is the case if the earliest date
 * parameter is not null.
 * @return boolean
 */
protected boolean shouldUseDateRangeQuery() {
    return getEarliestDate() != null;
}

/**
 * Should use an unbounded query. This can be the case if both the earliest date
 * and latest date parameters are null. 
 * @return boolean
 */
protected boolean shouldUseUnboundedQuery() {
    // When the latest date is null but the earliest date is set, the date-range query runs with a
    // null upper bound.
    return getEarliestDate() == null && getLatestDate() == null;
}
}
