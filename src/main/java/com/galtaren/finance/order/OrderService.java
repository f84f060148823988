/*
 * Answers order queries carried in QueryMessage objects and moves stored orders to their
 * organization's virtual server. Each public query method builds a NamedQuery subclass, usually
 * feeds it the message's named criteria, and hands it to queryOrders. queryOrders pages the
 * results through PageQueryServiceC and wraps the Request rows into a success, empty or failure
 * response. createQueryMessage and createQueryParameter build the messages that the
 * migratePersistentOrders methods turn into a server-managed active-orders query. The private
 * migration overload streams that query with a cursor and commits changes in batches of 500.
 */
package com.galtaren.finance.order;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.finance.order.configuration.OrderServiceMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryParameter;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.NamedQuery;
import com.galtaren.query.PageQueryServiceC;
import com.galtaren.query.QueryResult;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ClientSession;

/**
 * One shared instance comes from getInstance; every field is static final, so calls share only the
 * logger, the stopwatch factory and the request states resolved when the class loads.
 */
public final class OrderService {
    private static final Log LOG;
    private static final TimingAwareStopWatchFactory WATCH_FACTORY;
    private static final String ERROR_CODE_ORDER_SERVICE_INVALID_QUERY_PARAMETERS = "ORDER_SERVICE_INVALID_QUERY_PARAMETERS";
    /**
     * Caps the page window: getLastItemIndex never returns more than the first index plus this, so
     * a request starting at 1 ends at 101 at most.
     */
    private static final int MAX_NUMBER_OF_ORDERS = 100;
    /**
     * The constructor is empty, so creating INSTANCE before the static block assigns LOG needs
     * nothing from LOG.
     */
    private static final OrderService INSTANCE = new OrderService();

    /**
     * Query names for NamedCriteria; the migration methods pass GET_ALL_ACTIVE_ORDERS to
     * createQueryMessage.
     */
    public static final String GET_ALL_ACTIVE_ORDERS = "GetActiveOrders";

    public static final String GET_ORDERS_BY_LAST_STATE_CHANGE = "GetOrdersByLastStateChange";
    public static final String GET_ORDERS_BY_ORGANIZATION = "GetOrdersByOrganization";
    public static final String GET_ORDERS_BY_ACCOUNT = "GetOrdersByAccount";
    public static final String GET_ORDERS_BY_EXECUTION_DATE = "GetOrdersByExecutionDate";
    public static final String GET_ORDERS_BY_CREATED_DATE = "GetOrdersByCreatedDate";

    public static final String QUERY_BY_EXAMPLE = "QueryByExample";

    private static final RequestStateMBean REQUEST_STATE_MBEAN = DealingFacadeFactory.getRequestStateMBean();

    private static final String ERROR_CODE_ORDER_SERVICE_GET_ORDERS_FAILED = "ORDER_SERVICE_GET_ORDERS_FAILED";

    /**
     * Looked up once when the class loads; the recent-cancelled and recent-executed queries are
     * built from these states.
     */
    private static final State ACCEPTED_VERIFIED = REQUEST_STATE_MBEAN.getAcceptedVerifiedState();
    private static final State CANCELED = REQUEST_STATE_MBEAN.getCancelledState();

    private OrderService() {
    }

    static {
        LOG = LogFactory.getLog(OrderService.class);
        WATCH_FACTORY = new TimingAwareStopWatchFactory(OrderService.class);
    }

    public static OrderService getInstance() {
        return INSTANCE;
    }

    /**
     * msg must carry query criteria, because getQueryCriteria() is dereferenced here without the
     * null check that the paging helpers make.
     */
    public QueryMessage queryOrdersByExample(QueryMessage msg) {
        NamedQuery namedQuery = new OrderQueryByExample();
        namedQuery.setParameters(msg.getQueryCriteria().getNamedCriteria());
        return queryOrders("OrderService::queryOrdersByExample()", msg, namedQuery);
    }

    public QueryMessage getActiveOrders(QueryMessage msg) {
        NamedQuery namedQuery = new ActiveOrdersQuery();
        NamedCriteria namedCriteria = msg.getQueryCriteria().getNamedCriteria();
        namedQuery.setParameters(namedCriteria);
        return queryOrders("OrderService::getActiveOrders()", msg, namedQuery);
    }

    /**
     * Builds the active-orders query without running it, so the caller executes or cursors it
     * itself; a null return is the case queryOrders reports as invalid parameters.
     */
    public DatabaseQuery getActiveOrdersDatabaseQuery(QueryMessage msg) {
        NamedQuery namedQuery = new ActiveOrdersQuery();
        NamedCriteria namedCriteria = msg.getQueryCriteria().getNamedCriteria();
        namedQuery.setParameters(namedCriteria);
        return namedQuery.getQuery();
    }

    /**
     * Returns only an Expression with no query around it: orders of this user created on or after
     * the current trade date, excluding classifications QUOTED and RFQ.
     */
    public Expression getActiveAndTodayOrders(User user){

	    // The current trade date becomes a SQL date so that it compares with createdBusinessDate
	    // as a date.
	    Date currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().asSqlDate();

	    ExpressionBuilder eb = new ExpressionBuilder();
	    Expression userExp = eb.get("user").equal(user);
	    Expression dateExp = eb.get("createdBusinessDate").greaterThanEqual(currentTradeDate);
	    Expression quotedClsfExpr = eb.get("requestClassification").get("shortName").notEqual("QUOTED");
	    Expression rfsClsfExpr = eb.get("requestClassification").get("shortName").notEqual("RFQ");

	     // All four conditions must hold; an order of this user created today with classification
	     // QUOTED fails the QUOTED test and is excluded.
	     Expression finalExpr = (userExp.and(quotedClsfExpr).and(rfsClsfExpr).and(dateExp));

	    return finalExpr;

		 }

    /**
     * The same steps as getActiveOrdersDatabaseQuery but with ServerManagedActiveOrdersQuery; both
     * migration methods build their cursor query here.
     */
    public DatabaseQuery getServerManagedActiveOrdersDatabaseQuery(QueryMessage msg) {
        NamedQuery namedQuery = new ServerManagedActiveOrdersQuery();
        NamedCriteria namedCriteria = msg.getQueryCriteria().getNamedCriteria();
        namedQuery.setParameters(namedCriteria);
        return namedQuery.getQuery();
    }    
    
    /**
     * No criteria are set; the query is fixed by the state alone, and msg only supplies the paging
     * window.
     */
    public QueryMessage getRecentyCancelledOrders(QueryMessage msg) {
        NamedQuery namedQuery = new RecentStateChangeOrdersQuery(CANCELED);
        return queryOrders("OrderService::getRecentyCancelledOrders()", msg, namedQuery);
    }

    public QueryMessage getRecentyExecutedOrders(QueryMessage msg) {
        NamedQuery namedQuery = new RecentStateChangeOrdersQuery(ACCEPTED_VERIFIED);
        return queryOrders("OrderService::getRecentyExecutedOrders()", msg, namedQuery);
    }

    public QueryMessage getOrdersByDateOfLastStateChange(QueryMessage msg) {
        NamedQuery namedQuery = new OrdersByLastStateChangeDateQuery();
        namedQuery.setParameters(msg.getQueryCriteria().getNamedCriteria());
        return queryOrders("OrderService::getOrdersByDateOfLastStateChange()", msg, namedQuery);
    }

    public QueryMessage getOrdersByAccount(QueryMessage msg) {
        NamedQuery namedQuery = new OrdersByAccountQuery();
        namedQuery.setParameters(msg.getQueryCriteria().getNamedCriteria());
        return queryOrders("OrderService::getOrdersByAccount()", msg, namedQuery);
    }

    /**
     * The sender's organization is given to the query constructor rather than taken from the
     * criteria, so sender and organization must be non-null.
     */
    public QueryMessage getOrdersForAllBrokerCustomers(QueryMessage msg) {
        User sender = msg.getSender();
        Organization organization = sender.getOrganization();
        // A non-broker organization gets an empty success response and no database query runs.
        if (!organization.isBroker()) {
            return OrderServiceUtil.createEmptySuccessResponse();
        }
        NamedQuery namedQuery = new OrdersByAllBrokerCustomersQuery(organization);
        return queryOrders("OrderService::getOrdersForAllBrokerCustomers()", msg, namedQuery);
    }

    public QueryMessage getOrdersByCreateDate(QueryMessage msg) {
        NamedQuery namedQuery = new OrderByCreatedDateQuery();
        namedQuery.setParameters(msg.getQueryCriteria().getNamedCriteria());
        return queryOrders("OrderService::getOrdersByCreateDate()", msg, namedQuery);
    }

    public QueryMessage getOrdersByExecutionDate(QueryMessage msg) {
        NamedQuery namedQuery = new OrdersByExecutionDate();
        namedQuery.setParameters(msg.getQueryCriteria().getNamedCriteria());
        return queryOrders("OrderService::getOrdersByExecutionDate()", msg, namedQuery);
    }

    public QueryMessage getOrdersByOrganization(QueryMessage msg) {
        NamedQuery namedQuery = new OrdersByOrganizationQuery();
        namedQuery.setParameters(msg.getQueryCriteria().getNamedCriteria());
        return queryOrders("OrderService::getOrdersByOrganization()", msg, namedQuery);
    }

    public QueryMessage getOrdersByState(QueryMessage msg) {
        NamedQuery namedQuery = new OrdersByStateQuery();
        namedQuery.setParameters(msg.getQueryCriteria().getNamedCriteria());
        return queryOrders("OrderService::getOrdersByState()", msg, namedQuery);
	}

    /**
     * Shared path for all paged order queries: build the database query, page it, number the rows
     * and set the counts. A missing query, an empty lookup or any other exception each becomes its
     * own response.
     */
    private QueryMessage queryOrders(String methodDescription, QueryMessage msg, NamedQuery namedQuery) {
        TimingAwareStopWatch stopWatch = WATCH_FACTORY.createStopWatch();
        stopWatch.start(methodDescription + " OverallExecution");

        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(methodDescription + " called");
            }

            // A null query means the named query could not be built from its parameters, so a
            // failure with the invalid-parameters code is returned; finally still stops the
            // overall stopwatch.
            final DatabaseQuery databaseQuery = namedQuery.getQuery();
            if (databaseQuery == null) {
                return OrderServiceUtil.createFailureResponse(ERROR_CODE_ORDER_SERVICE_INVALID_QUERY_PARAMETERS);
            }

            // A second stopwatch times only the paged database call, apart from the overall
            // timing.
            TimingAwareStopWatch queryStopWatch = WATCH_FACTORY.createStopWatch().start(methodDescription + " QueryExecution");
            QueryResult queryResult = paginate(databaseQuery, msg);
            queryStopWatch.stopAndLog();

            // The total count comes from the paging service and can exceed count, which is only
            // the size of the page actually returned.
            long totalCount = queryResult.getTotalCount();
            int count = queryResult.getResultCollection().size();

            final QueryMessage response = QueryMessageFactory.newQueryMessage();
            com.galtaren.message.query.QueryResult result = QueryMessageFactory.newQueryResult();

            // Numbering starts at 1 within this page, not at the requested first item; a page
            // starting at item 51 still numbers its first order 1.
            int resultNum = 0;
            final Collection resultCollection = queryResult.getResultCollection();
            for (Object o : resultCollection) {
                // A row that is not a Request throws ClassCastException, which the general catch
                // turns into a failure response.
                final Request order = (Request)o;
                resultNum++;
                result.addResultItem(order, resultNum);
            }

            // The total number of matching orders
            result.setTotalCount(totalCount);
            // The number of orders in the result set
            result.setCount(count);
            response.setQueryResult(result);
            response.setStatus(MessageStatus.SUCCESS);
            if (LOG.isDebugEnabled()) {
                LOG.debug(methodDescription + " No. of order satisfying QueryMessage criterion are " + totalCount + ", while those set on QueryResult are " + count);
            }
            return response;
        } catch (IdcNoSuchObjectException nothingFound) {
            LOG.warn(methodDescription + " - No matching done orders found.");
            return OrderServiceUtil.createEmptySuccessResponse();
        } catch (Exception e) {
            LOG.error(methodDescription + " Error while retrieving the orders.", e);
            return OrderServiceUtil.createFailureResponse(e, ERROR_CODE_ORDER_SERVICE_GET_ORDERS_FAILED);
        } finally {
            // Runs on every path, including the early return for a null query, so the overall
            // timing is always logged.
            stopWatch.stopAndLog();
        }
    }

    /**
     * A new PageQueryServiceC is made per call; the window is the first item index and the capped
     * last item index derived from the request.
     */
    private QueryResult paginate(DatabaseQuery databaseQuery, QueryMessage request) throws IdcNoSuchObjectException {
        PageQueryServiceC queryService = new PageQueryServiceC();

        int firstItemIndex = getFirstItemIndex(request);
        int lastItemIndex = getLastItemIndex(firstItemIndex, request);
        return queryService.find(databaseQuery, firstItemIndex, lastItemIndex, true);
    }

    /**
     * @param request
     * @return integer representing the first item index, 1 if none was requested.
     */
    private int getFirstItemIndex(QueryMessage request) {
        // No criteria or no first item both give index 1, so the window starts at the first
        // result.
        QueryCriteria queryCriteria = request.getQueryCriteria();
        if (queryCriteria == null) {
            return 1;
        }
        Integer firstItem = queryCriteria.getFirstItem();
        return firstItem == null ? 1 : firstItem;
    }

    /**
     * @param firstItemIndex
     * @param request
     * @return integer representing the last item index. This will be at most the first item index plus the maximum number of orders.
     */
    private int getLastItemIndex(int firstItemIndex, QueryMessage request) {
        // Upper bound for the window; for first item 1 it is 101.
        int maxLastItemIndex = firstItemIndex + MAX_NUMBER_OF_ORDERS; 
        QueryCriteria queryCriteria = request.getQueryCriteria();
        if (queryCriteria == null) {
            return maxLastItemIndex;
        }

        // Without criteria or a last item the window spans the full MAX_NUMBER_OF_ORDERS.
        Integer lastItem =  queryCriteria.getLastItem();
        if (lastItem == null) {
            return maxLastItemIndex;
        }

        // Only values above the cap are clamped: first 1 with last 500 gives 101, last 50 stays
        // 50, and a last item below the first is passed through unchanged.
        if (lastItem > maxLastItemIndex) {
            return maxLastItemIndex;
        } else {
            return lastItem;
        }
    }

    /**
     * Generate a query message from the given query name and list of query parameters.
	 * @param queryName the query name to use
	 * @param queryParams the query parameters used by the given query
	 * @return QueryMessage
	 */
	public QueryMessage createQueryMessage(String queryName, Collection<QueryParameter> queryParams)  {
		final QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();

        final QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();

		final NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName(queryName);
		// The parameter collection is stored as passed, so the named query reads these keys and
		// values.
		namedCriteria.setQueryParameters(queryParams);

		// Class.toString() gives the class name with a "class " prefix, and that is the text
		// stored here.
		queryCriteria.setClassName(OrderService.class.toString());
		queryCriteria.setNamedCriteria(namedCriteria);

		queryMessage.setQueryCriteria(queryCriteria);
		return queryMessage;
	}

	/**
	 * Create QueryParameter class to be used for querying.
	 *
	 * @param paramName
	 * @param paramValue
     * @return QueryParameter
     */
	public QueryParameter createQueryParameter(String paramName, String paramValue) {
        // Builds a key and value pair whose value is always a String; parameters with other value
        // types are built directly through QueryMessageFactory.
        QueryParameter orgListParameter = QueryMessageFactory.newQueryParameter();
        orgListParameter.setKey(paramName);
        orgListParameter.setValue(paramValue);
        return orgListParameter;
	}

    /**
     * Bulk update old persistent orders which don't have virtual server set to reflect where server managed 
     * orders feature is switched, i.e. virtual server is set on organization.
     * 
     * @param organization the organization for which old orders will be updated
     */
    public void migratePersistentOrders(Organization organization) {
        OrderService service = OrderService.getInstance();
        
        // define search criteria
        Collection<QueryParameter> params = new ArrayList<QueryParameter>(1); 
        // The key names ClassificationList and OrgShortName must match what the server-managed
        // active-orders query reads from the named criteria.
        params.add(service.createQueryParameter("ClassificationList", OrderServiceMBeanC.getInstance().getPersistentOrderRequestClassifications()));
        params.add(service.createQueryParameter("OrgShortName", organization.getShortName()));
        QueryMessage queryMessage = service.createQueryMessage(OrderService.GET_ALL_ACTIVE_ORDERS, params);
        // The query is built before the virtual server check, so it exists even when nothing is
        // migrated.
        DatabaseQuery dbQuery = service.getServerManagedActiveOrdersDatabaseQuery(queryMessage);
        
        // make sure virtual server is set for the given organization
        if (organization.getVirtualServer() != null) {
            Set<String> organizations = new HashSet<String>();
            // A one-element set; the cursor loop updates only orders whose organization short name
            // is in it.
            organizations.add(organization.getShortName());
            migratePersistentOrders(dbQuery, organizations);
        } else {
            LOG.info("No persistent orders were migrated for organization " + organization.getShortName() + " because virtual server is null");
        }        
    }

    /**
     * Bulk update old persistent orders which don't have virtual server set to reflect where 
     * server managed orders feature is switched.
     * 
     * @param organizations the organizations for which old orders are to be migrated
     * @param virtualServers all configured virtual servers
     */
    public void migratePersistentOrders(Set<String> organizations, HashSet<String> virtualServers) {
        OrderService service = OrderService.getInstance();

        // define search criteria
        Collection<QueryParameter> params = new ArrayList<QueryParameter>(1);
        // The classification list comes from the MBean configuration as one string value.
        params.add(service.createQueryParameter("ClassificationList", OrderServiceMBeanC.getInstance().getPersistentOrderRequestClassifications()));
        QueryParameter serversParam = QueryMessageFactory.newQueryParameter();
        serversParam.setKey("VirtualServersCollection");
        // The virtual servers go in as a collection value, which createQueryParameter cannot build
        // because it takes only strings.
        serversParam.setValue(virtualServers);
        params.add(serversParam);
        QueryMessage queryMessage = service.createQueryMessage(OrderService.GET_ALL_ACTIVE_ORDERS, params);
        DatabaseQuery dbQuery = service.getServerManagedActiveOrdersDatabaseQuery(queryMessage);
        // Unlike the single-organization method, this does not check virtual servers first; each
        // organization in the set must have one set.
        migratePersistentOrders(dbQuery, organizations);
    }
    
    /**
     * Streams the query results, keeps orders of the named organizations, and changes each one
     * whose virtual server differs from its organization's. It commits every 500 changed orders
     * and once more for the remainder, logging counts and timings.
     */
    private void migratePersistentOrders(DatabaseQuery dbQuery, Set<String> organizations) {
        LOG.info("Starting persistent order migration for: " + organizations);
        
        long retrievalTimer = System.currentTimeMillis();        
        Session session = null;
        CursoredStream cursor = null;
        try {
            // The session is opened here and released in finally only when it is a client session.
            session = PersistenceFactory.newSession();
            UnitOfWork uow = session.acquireUnitOfWork();
            // dbQuery must be a ReadAllQuery; any other query type throws ClassCastException,
            // which the PersistenceException catch does not cover.
            ReadAllQuery raq = (ReadAllQuery)dbQuery;
            // Reads results in chunks of 500 rather than loading them all into memory, matching
            // the commit batch size.
            raq.useCursoredStream(500, 500);
            int num = 0;
            int sum = 0;
            cursor = (CursoredStream)session.executeQuery(raq);
            long cursorStartTime;
            long t1 = System.currentTimeMillis();
            cursorStartTime = t1;
            LOG.info("Persistent orders retrieval time: " + (t1-retrievalTimer) + " ms.");
            while (!cursor.atEnd()) {
                Request request = (Request)cursor.read();
                Organization organization = request.getOrganization();
                // Orders of organizations outside the set are skipped without logging.
                if (organizations.contains(organization.getShortName())) {
                    String orgServerName = organization.getVirtualServer().getShortName();
                    // only update if the server is changing
                    if (!orgServerName.equals(request.getVirtualServer())) {
                        // Registering gives a working copy tracked by the unit of work; the change
                        // to the copy is written on commit.
                        request = (Request)uow.registerObject(request);
                        String previousServer = request.getVirtualServer();
                        request.setVirtualServer(orgServerName);
                        LOG.info("Server updated, request " + request.getOrderId() + ", organization " + organization.getShortName() + ", previous server " 
                            + previousServer + ", new server " + orgServerName);
                        // Batch commit: with 1200 changes, commits happen at 500 and 1000, and the
                        // last 200 are committed after the loop, so sum ends at 1200.
                        if (++num == 500) {
                            sum += num;
                            num = 0;
                            uow.commit();
                            // Frees objects already read from the cursor so that memory stays
                            // bounded over a long stream.
                            cursor.releasePrevious();
                            long t2 = System.currentTimeMillis();
                            // A committed unit of work cannot be used again, so a new one is taken
                            // for the next batch.
                            uow = session.acquireUnitOfWork();
                            LOG.info("Updated "+ sum + " requests.");
                            LOG.info("Time to migrate previous 500 orders: " + (t2 - t1) + " ms.");
                            t1 = t2;
                        }
                    } else {
                        LOG.info("Request " + request.getOrderId() + " not modified, because virtual server is already set to " + orgServerName);
                    }
                }
            }            
            // Commits the last partial batch; with no changes at all, both num and sum are zero
            // and only the nothing-migrated message is logged.
            if (num > 0) {
                sum += num;
                uow.commit();
                LOG.info("Updated "+ sum + " requests.");
                long t2 = System.currentTimeMillis();
                LOG.info("Time to migrate previous " + num + " orders: " + (t2 - t1) + " ms.");
            } else if (sum == 0) {
                LOG.info("No persistent orders were migrated.");
            }
            long cursorEndTime = System.currentTimeMillis();            
            LOG.info("Time to migrate " + sum + " orders: " + (cursorEndTime - cursorStartTime) + " ms.");
        } catch (PersistenceException ex) {
            LOG.error("Exception in migrating persistent orders", ex);            
        } finally {
            // Closing the cursor and releasing the session run on success and on failure alike.
            if (cursor != null) {
                cursor.close();
            }
            if (session != null && session.isClientSession()) {
                ((ClientSession)session).release();
            }
        }        
        // Logged even after a caught persistence error, so it means the migration stopped, not
        // that it succeeded.
        LOG.info("Finished persistent order migration for: " + organizations);
    }    
}
