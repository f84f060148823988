/*
 * Exercises the order query operations of OrderService against a database fixture inherited from
 * DealingPTestCaseC. Most tests follow one path: open a transaction, mark the helper's classes
 * read-only, build an order with createOrder, adjust its status, workflow state or time of last
 * state change, and commit. They then send a QueryMessage to the service and assert that the reply
 * holds a non-empty list of ResultItem objects. Parameters are key/value pairs made by
 * createParameter, and date bounds pass through createDateParameter using the yyyy-MM-dd format
 * from OrderServiceUtil.
 */
package com.galtaren.finance.order;

import com.galtaren.finance.businessCenter.EndOfDayService;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageC;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryParameter;
import com.galtaren.message.query.QueryResult;
import com.galtaren.message.query.ResultItem;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowStateMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Test class for {@code OrderService}.
 */
public final class OrderServiceTest extends DealingPTestCaseC {

    /**
     * The {@code OrderService} instance under test.
     */
    private OrderService orderService = null;

    /**
     * The trade amount.
     */
    private static final int TRADE_AMT = 1000;

    /**
     * Constructor.
     *
     * @param aName the name of the test case
     */
    public OrderServiceTest(final String aName) {
        super(aName);
    }

    /**
     * Test method for {@code getInstance}.
     */
    public void testGetInstance() {
        // Only checks that setUp obtained an instance; whether getInstance returns the same object
        // on each call is not asserted here.
        assertNotNull(orderService);
    }

    /**
     * Test method for {@code queryOrdersByExample}.
     */
    public void testQueryOrdersByExample() throws Exception {
        // Opens a transaction through the inherited helper; its unit of work is where the new
        // order is built and later committed.
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        // Marks the classes from the inherited helper as read-only in this unit of work, so commit
        // does not write changes to them; EclipseLink rejects changes to the read-only set once
        // objects are registered, so this must come before createOrder.
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        // Every order-building test sets this same status character before commit, so all queries
        // run against orders created in the same status.
        request.setStatus('A');
        WorkflowStateMap map = request.getWorkflowStateMap();
        // Stamps the last state change with the current time so it falls inside the
        // one-day-either-side window built below.
        map.setTimeOfLastStateChange(DateTimeFactory.newDateTime());
        uow.refreshObject(request);
        // Commits before querying so the service's own read can see the stored order and its
        // workflow map.
        tx.commit();
        // The window runs from one day before now to one day after; formatted to yyyy-MM-dd it
        // becomes yesterday's and tomorrow's dates, so an order stamped today lies between them
        // whether the end day is treated as inclusive or exclusive.
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_MONTH, -1);
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DAY_OF_MONTH, 1);
        // createDateRangeFormat returns a new formatter on each call, built from
        // DATE_RANGE_FORMAT, so this test does not share its instance with any other code.
        final SimpleDateFormat dateRangeFormat =
                OrderServiceUtil.createDateRangeFormat();
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        // This example query combines date bounds with organization and account filters; the
        // organization short name appears under both OrgShortNameList and OrgShortName, and the
        // counterparty short name is the only entry in AcctShortNameList.
        params.add(createDateParameter("FromLastStateChangeDate",
                startDate, dateRangeFormat));
        params.add(createDateParameter("ToLastStateChangeDate",
                endDate, dateRangeFormat));
        params.add(createParameter("OrgShortNameList", request.
                getOrganization().getShortName()));
        params.add(createParameter("OrgShortName", request.getOrganization().
                getShortName()));
        params.add(createParameter("AcctShortNameList", request.
                getCounterparty().getShortName()));
        // Builds a message named GetOrdersByAccount, but hands it to queryOrdersByExample rather
        // than getOrdersByAccount, so the example query receives the same message type.
        QueryMessage msg = OrderService.getInstance().createQueryMessage(
                "GetOrdersByAccount", params);
        QueryMessage queryMessage = orderService.queryOrdersByExample(msg);
        // The status is checked before the result is read, so a FAILURE reply stops the test here
        // rather than at a missing result.
        assertEquals(MessageStatus.SUCCESS, queryMessage.getStatus());
        QueryResult result = queryMessage.getQueryResult();
        List items = result.getResultItems();
        // This size check is needed besides the type loop below, which passes on an empty list
        // without asserting anything.
        assertTrue("Number of items should be greater than zero",
                items.size() > 0);
        Class expectedItemClass = ResultItem.class;
        // isAssignableFrom accepts ResultItem itself or any subtype, so the concrete item class
        // returned by the service can vary without breaking the test.
        for (Object item : items) {
            assertTrue("Item should be of type " + expectedItemClass,
                    expectedItemClass.isAssignableFrom(item.getClass()));
        }
    }

    /**
     * Test method for {@code getOrdersByAccount}.
     */
    public void testGetOrdersByAccount() throws Exception {
        // Same setup as the example query test, but without touching the workflow map, since this
        // query filters on names only.
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        uow.refreshObject(request);
        tx.commit();
        String orgShortName = request.getOrganization().getShortName();
        // The short names are checked as non-blank because OrdersByAccountQuery in this package
        // throws IllegalArgumentException when OrgShortName or AcctShortNameList is null or empty,
        // which would turn into a failure reply instead of results.
        assertTrue("Org's short name should not be blank: " + orgShortName,
                (orgShortName != null && orgShortName.trim().length() > 0));
        String acctShortName = request.getCounterparty().getShortName();
        assertTrue("Acct's short name should not be blank: " + acctShortName,
                (acctShortName != null && acctShortName.trim().length() > 0));
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        params.add(createParameter("OrgShortName", orgShortName));
        // OrdersByAccountQuery splits AcctShortNameList on commas, so one name gives a one-entry
        // list; a value such as "A1,A2" would give two entries matched against the organization's
        // legal entities.
        params.add(createParameter("AcctShortNameList", acctShortName));
        QueryMessage msg = OrderService.getInstance().createQueryMessage(
                "GetOrdersByAccount", params);
        QueryMessage queryMessage = orderService.getOrdersByAccount(msg);
        assertEquals(MessageStatus.SUCCESS, queryMessage.getStatus());
        QueryResult result = queryMessage.getQueryResult();
        List items = result.getResultItems();
        assertTrue("Number of items should be greater than zero",
                items.size() > 0);
        Class expectedItemClass = ResultItem.class;
        for (Object item : items) {
            assertTrue("Item should be of type " + expectedItemClass,
                    expectedItemClass.isAssignableFrom(item.getClass()));
        }
    }

    /**
     * Test method for {@code getOrdersForAllBrokerCustomers}.
     */
    public void testGetOrdersForAllBrokerCustomers() throws Exception {
        // The order is committed so that some stored request exists before the broker query runs.
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        uow.refreshObject(request);
        tx.commit();
        // A bare message with no parameters; only the sender is set, to the inherited fiUser.
        QueryMessage msg = new QueryMessageC();
        msg.setSender(fiUser);
        QueryMessage queryMessage = orderService.getOrdersForAllBrokerCustomers(
                msg);
        assertEquals(MessageStatus.SUCCESS, queryMessage.getStatus());
        QueryResult result = queryMessage.getQueryResult();
        List items = result.getResultItems();
        fail("Need to set up a user to be a broker and its org to be a broker" +
                " for the org of this order");
        assertTrue("Number of items should be greater than zero",
                items.size() > 0);
        Class expectedItemClass = ResultItem.class;
        for (Object item : items) {
            assertTrue("Item should be of type " + expectedItemClass,
                    expectedItemClass.isAssignableFrom(item.getClass()));
        }
    }

    /**
     * Test method for {@code getOrdersByOrganization}.
     */
    public void testGetOrdersByOrganization() throws Exception {
        // Only the organization filter matters here, so the workflow map is left as createOrder
        // built it.
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        uow.refreshObject(request);
        tx.commit();
        String orgShortName = request.getOrganization().getShortName();
        assertTrue("Org's short name should not be blank: " + orgShortName,
                (orgShortName != null && orgShortName.trim().length() > 0));
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        // Only OrgShortNameList is supplied; no account or date filters are given to
        // GetOrdersByOrganization.
        params.add(createParameter("OrgShortNameList", orgShortName));
        QueryMessage msg = OrderService.getInstance().createQueryMessage(
                "GetOrdersByOrganization", params);
        QueryMessage queryMessage = orderService.getOrdersByOrganization(msg);
        assertEquals(MessageStatus.SUCCESS, queryMessage.getStatus());
        QueryResult result = queryMessage.getQueryResult();
        List items = result.getResultItems();
        assertTrue("Number of items should be greater than zero",
                items.size() > 0);
        Class expectedItemClass = ResultItem.class;
        for (Object item : items) {
            assertTrue("Item should be of type " + expectedItemClass,
                    expectedItemClass.isAssignableFrom(item.getClass()));
        }
    }

    /**
     * Test the retrieval of the recently executed orders.
     */
    public void testRecentyExecutedOrders() throws Exception {
        // Builds an order in the executed state, stamped with the current trade date, for a query
        // that takes no parameters.
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        WorkflowStateMap map = request.getWorkflowStateMap();
        // Looks up the workflow state entity by its short name through the inherited reader and
        // casts it to State; a ClassCastException follows if the reader returns another Entity
        // type.
        map.setState((State) namedEntityReader.execute(
                StateC.class, "RSEXECUTED"));
        // The state change is stamped with the current trade date from EndOfDayService rather than
        // the wall clock used by the date-range tests; the request below carries no date, so the
        // service alone decides what counts as recent.
        EndOfDayService dayService = EndOfDayServiceFactory.
                getEndOfDayService();
        IdcDateTime currentTradeDate =
                dayService.getCurrentTradeDate().toIdcDateTime();
        map.setTimeOfLastStateChange(currentTradeDate);
        uow.refreshObject(request);
        tx.commit();
        // An empty message: no parameters and no sender are set.
        QueryMessage msg = new QueryMessageC();
        QueryMessage queryMessage = orderService.getRecentyExecutedOrders(msg);
        assertEquals(MessageStatus.SUCCESS, queryMessage.getStatus());
        QueryResult result = queryMessage.getQueryResult();
        List items = result.getResultItems();
        assertTrue("Number of items should be greater than zero",
                items.size() > 0);
        Class expectedItemClass = ResultItem.class;
        for (Object item : items) {
            assertTrue("Item should be of type " + expectedItemClass,
                    expectedItemClass.isAssignableFrom(item.getClass()));
        }
    }

    /**
     * Test the retrieval of the recently cancelled orders.
     */
    public void testRecentyCancelledOrders() throws Exception {
        // Mirrors the executed-orders test, changing only the state short name looked up and the
        // service method called.
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        WorkflowStateMap map = request.getWorkflowStateMap();
        // The cancelled state is read the same way as the executed one, by short name through the
        // inherited reader.
        map.setState((State) namedEntityReader.execute(
                StateC.class, "RSCANCELED"));
        EndOfDayService dayService = EndOfDayServiceFactory.
                getEndOfDayService();
        IdcDateTime currentTradeDate =
                dayService.getCurrentTradeDate().toIdcDateTime();
        // Uses the same current trade date as the executed-orders test, so both recent queries see
        // an order stamped on that trade date.
        map.setTimeOfLastStateChange(currentTradeDate);
        uow.refreshObject(request);
        tx.commit();
        QueryMessage msg = new QueryMessageC();
        QueryMessage queryMessage =
                orderService.getRecentyCancelledOrders(msg);
        assertEquals(MessageStatus.SUCCESS, queryMessage.getStatus());
        QueryResult result = queryMessage.getQueryResult();
        List items = result.getResultItems();
        assertTrue("Number of items should be greater than zero",
                items.size() > 0);
        Class expectedItemClass = ResultItem.class;
        for (Object item : items) {
            assertTrue("Item should be of type " + expectedItemClass,
                    expectedItemClass.isAssignableFrom(item.getClass()));
        }
    }

    /**
     * Test the retrieval of the active orders.
     */
    public void testGetActiveOrders() throws Exception {
        // Sets the order's workflow state to the active one and queries with an empty message.
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        WorkflowStateMap map = request.getWorkflowStateMap();
        // The state entity is held as Entity and cast to State only when assigned to the workflow
        // map.
        Entity activeState = namedEntityReader.execute(StateC.class,
                "RSACTIVE");
        map.setState((State) activeState);
        uow.refreshObject(request);
        tx.commit();
        QueryMessage msg = new QueryMessageC();
        // No parameters are passed, so the service chooses which state counts as active; the test
        // relies on that matching the state looked up above.
        QueryMessage queryMessage = orderService.getActiveOrders(msg);
        assertEquals(MessageStatus.SUCCESS, queryMessage.getStatus());
        QueryResult result = queryMessage.getQueryResult();
        List items = result.getResultItems();
        assertTrue("Number of items should be greater than zero",
                items.size() > 0);
        Class expectedItemClass = ResultItem.class;
        for (Object item : items) {
            assertTrue("Item should be of type " +
                    expectedItemClass, expectedItemClass.isAssignableFrom(
                    item.getClass()));
        }
    }

    /**
     * Test method for {@code getOrdersByState}.
     */
    public void testGetOrdersByState() throws Exception {
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        // The same short name is used twice: to set the order's state and as the State query
        // parameter, so the query is asked for exactly the state just committed.
        String stateShortName = "RSACTIVE";
        Entity activeState = namedEntityReader.execute(StateC.class,
                stateShortName);
        WorkflowStateMap map = request.getWorkflowStateMap();
        map.setState((State) activeState);
        uow.refreshObject(request);
        tx.commit();
        final Collection<QueryParameter> params =
                new ArrayList<QueryParameter>();
        params.add(createParameter("State", stateShortName));
        // The message name GetOrdersByLastStateChange is paired here with a State parameter rather
        // than date bounds.
        final QueryMessage msg = OrderService.getInstance().
                createQueryMessage("GetOrdersByLastStateChange", params);
        final QueryMessage response =
                orderService.getOrdersByState(msg);
        assertEquals(MessageStatus.SUCCESS, response.getStatus());
        final QueryResult result = response.getQueryResult();
        final List items = result.getResultItems();
        assertTrue("Number of items should be greater than zero",
                items.size() > 0);
        final Class expectedItemClass = ResultItem.class;
        for (Object item : items) {
            assertTrue("Item should be of type " + expectedItemClass,
                    expectedItemClass.isAssignableFrom(item.getClass()));
        }
    }

    /**
     * Test method for {@code getOrdersByDateOfLastStateChange}.
     */
    public void testGetOrdersByDateOfLastStateChange() throws Exception {
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        WorkflowStateMap map = request.getWorkflowStateMap();
        // The state change time is set to now, so the yesterday-to-tomorrow window below contains
        // it.
        map.setTimeOfLastStateChange(DateTimeFactory.newDateTime());
        uow.refreshObject(request);
        tx.commit();
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_MONTH, -1);
        final Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DAY_OF_MONTH, 1);
        final SimpleDateFormat dateRangeFormat =
                OrderServiceUtil.createDateRangeFormat();
        final Collection<QueryParameter> params =
                new ArrayList<QueryParameter>();
        // The keys FromLastStateChangeDate and ToLastStateChangeDate carry the window as
        // yyyy-MM-dd strings.
        params.add(createDateParameter("FromLastStateChangeDate", startDate,
                dateRangeFormat));
        params.add(createDateParameter("ToLastStateChangeDate", endDate,
                dateRangeFormat));
        final QueryMessage queryMessage =
                OrderService.getInstance().createQueryMessage(
                        "GetOrdersByLastStateChange", params);
        final QueryMessage resultMessage =
                orderService.getOrdersByDateOfLastStateChange(queryMessage);
        // Only the presence and non-emptiness of the items are asserted here, not the reply status
        // or the item types.
        final List resultItems =
                resultMessage.getQueryResult().getResultItems();
        assertNotNull("Result items cannot be null", resultItems);
        assertTrue("Result items cannot be empty", !resultItems.isEmpty());
    }

    /**
     * Test method for {@code getOrdersByExecutionDate}.
     */
    public void testGetOrdersByExecutionDate() throws Exception {
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        WorkflowStateMap map = request.getWorkflowStateMap();
        // Both the time and the state are set, so the order matched by execution date is in the
        // executed state and stamped now.
        map.setTimeOfLastStateChange(DateTimeFactory.newDateTime());
        map.setState((State) namedEntityReader.execute(StateC.class,
                "RSEXECUTED"));
        uow.refreshObject(request);
        tx.commit();
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_MONTH, -1);
        final Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DAY_OF_MONTH, 1);
        final SimpleDateFormat dateRangeFormat =
                OrderServiceUtil.createDateRangeFormat();
        final Collection<QueryParameter> params =
                new ArrayList<QueryParameter>();
        // FromExecutionDate and ToExecutionDate bound the window from yesterday's date to
        // tomorrow's.
        params.add(createDateParameter("FromExecutionDate", startDate,
                dateRangeFormat));
        params.add(createDateParameter("ToExecutionDate", endDate,
                dateRangeFormat));
        final QueryMessage queryMessage =
                OrderService.getInstance().createQueryMessage(
                        "GetOrdersByExecutionDate", params);
        final QueryMessage resultMessage =
                orderService.getOrdersByExecutionDate(queryMessage);
        final List resultItems =
                resultMessage.getQueryResult().getResultItems();
        assertNotNull("Result items cannot be null", resultItems);
        assertTrue("Result items cannot be empty", !resultItems.isEmpty());
    }

    /**
     * Test method for {@code getOrdersByCreateDate}.
     */
    public void testGetOrdersByCreateDate() throws Exception {
        // No workflow changes are made; the order is built during this test, so a window around
        // the current day is expected to contain its creation date.
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        Request request = createOrder();
        request.setStatus('A');
        uow.refreshObject(request);
        tx.commit();
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_MONTH, -1);
        final Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DAY_OF_MONTH, 1);
        final SimpleDateFormat dateRangeFormat =
                OrderServiceUtil.createDateRangeFormat();
        final Collection<QueryParameter> params =
                new ArrayList<QueryParameter>();
        // FromCreatedDate and ToCreatedDate carry the bounds; the message is named
        // GetOrdersByCreatedDate.
        params.add(createDateParameter("FromCreatedDate", startDate,
                dateRangeFormat));
        params.add(createDateParameter("ToCreatedDate", endDate,
                dateRangeFormat));
        final QueryMessage queryMessage =
                OrderService.getInstance().createQueryMessage(
                        "GetOrdersByCreatedDate", params);
        final QueryMessage resultMessage =
                orderService.getOrdersByCreateDate(queryMessage);
        final List resultItems =
                resultMessage.getQueryResult().getResultItems();
        assertNotNull("Result items cannot be null", resultItems);
        assertTrue("Result items cannot be empty", !resultItems.isEmpty());
    }

    /**
     * Create a new order for testing.
     *
     * @return the order created.
     */
    private Request createOrder() {
        // Builds a single-leg trade of TRADE_AMT, that is 1000, in EUR/GBP through the inherited
        // helper, with two boolean flags set true and the fixture's organization, rate and spot
        // date, then wraps it in a Request.
        FXSingleLeg fxSingleLeg = prepareSingleLegTrade(TRADE_AMT,
                true, true, "EUR/GBP", lpOrg, lpTpForDd, bidRates[0], spotDate);
        return prepareSingleLegRequest(fxSingleLeg);
    }

    /**
     * Create a {@code QueryParameter} with name {@code paramName} and
     * a date value {@code date}. The format to use is {@code dateFormat}.
     *
     * @param paramName the name of the parameter
     * @param date the date
     * @param dateFormat the format to use
     * @return the {@code QueryParameter} created
     */
    private QueryParameter createDateParameter(final String paramName,
                                               final Calendar date,
                                               final SimpleDateFormat dateFormat) {
        // Formats the calendar's instant with the given formatter; with the yyyy-MM-dd format the
        // time of day is dropped, so a Calendar one day back becomes just that day's date string.
        String value = dateFormat.format(date.getTime());
        return createParameter(paramName, value);
    }

    /**
     * Create a string {@code QueryParameter} with name {@code paramName}
     * and string value {@code value}.
     *
     * @param paramName the name
     * @param value the string value
     * @return the {@code QueryParameter} created
     */
    private QueryParameter createParameter(final String paramName,
                                           final String value) {
        // Each parameter is a fresh object from the factory holding a plain string, so date values
        // reach the service as text in the formatter's pattern.
        QueryParameter result = QueryMessageFactory.newQueryParameter();
        result.setKey(paramName);
        //noinspection unchecked
        result.setValue(value);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setUp() throws Exception {
        // The base setUp runs first, then the service is fetched, so every test starts with a
        // reference obtained after the inherited fixture is ready.
        super.setUp();
        orderService = OrderService.getInstance();
    }
}
