/*
 * Tests the done-trades query of the trade service: trades are persisted through a unit of work,
 * then named query messages go to getDoneTrades and the errors and result sizes are checked.
 * createTrade builds, verifies and commits one FX single-leg trade, optionally tagged with
 * provider and customer IDs through the two external systems held in fields. The constructor
 * creates those systems when the lookup finds none. The print helpers only log trades, their
 * events and legs. testGetDoneTradesUnlimited changes the maximum done-trades setting between
 * three queries over one date range, so its steps must run in the order written.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.finance.trade.TradeServiceC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryParameter;
import com.galtaren.message.query.QueryResult;
import com.galtaren.message.query.ResultItem;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DatePeriodC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.persistence.sessions.UnitOfWork;

public class TradeServiceDoneTradesTestC extends TradeServiceTestC {

    /**
     * Looked up by name when the test object is built; null if no such external system exists yet,
     * in which case the constructor creates it.
     */
    private ExternalSystem providerExtSys = (ExternalSystem) (new ReadNamedEntityC()).execute(ExternalSystem.class, "RequestId");
    private ExternalSystem customerExtSys = (ExternalSystem) (new ReadNamedEntityC()).execute(ExternalSystem.class, "CPTYRequestId");

    public TradeServiceDoneTradesTestC(String name) {
        super(name);

        // createTrade asks FacadeFactory for a "TradeStateFacade" on a Trade, so this mapping to
        // TradeStateFacadeC must be in place before any trade is created.
        FacadeFactory.setFacade("TradeStateFacade", Trade.class, TradeStateFacadeC.class);

        if (providerExtSys == null) {
            providerExtSys = createNewExternalSystem("RequestId");
        }

        if (customerExtSys == null) {
            customerExtSys = createNewExternalSystem("CPTYRequestId");
        }
    }

    /**
     * Arguments by position: args[0] is the Integer used only for logging and must be present and
     * non-null, args[1] an optional Date for the trade date, args[2] an optional provider ID,
     * args[3] an optional customer ID; a missing or null optional argument is simply skipped.
     * Returns the new transaction ID, e.g. "TX" followed by the current milliseconds.
     */
    protected String createTrade(Object... args) {
        UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trade = new FXSingleLegC();
        // registerNewObject returns the working copy held by the unit of work; every later change
        // is made on that copy so the commit writes it.
        trade = (Trade) uow.registerNewObject(trade);

        trade.buildFinancialEvents();

        DatePeriodC dp = new DatePeriodC();
        // Unit 'D' with length 3 gives a three-day settlement date term.
        dp.setUnit('D');
        dp.setLength(3);
        trade.setSettlementDateTerm(dp);

        trade.setTransactionID("TX" + System.currentTimeMillis());
        if (args.length > 1 && args[1] != null) {
            IdcDate tradeDate = DateTimeFactory.newDate((Date) args[1]);
            trade.setTradeDate(tradeDate);
        }
        if (args.length > 2 && args[2] != null) {
            String providerId = (String) args[2];
            // The field is replaced by the copy registered in this unit of work, so the trade
            // refers to an object that the same commit handles.
            providerExtSys = (ExternalSystem) uow.registerObject(providerExtSys);
            trade.addExternalSystemId(providerExtSys, providerId);
        }
        if (args.length > 3 && args[3] != null) {
            String customerId = (String) args[3];
            customerExtSys = (ExternalSystem) uow.registerObject(customerExtSys);
            trade.addExternalSystemId(customerExtSys, customerId);
        }
        trade.setCounterpartyA(takerLe);
        // The entry user comes from the current session context, so callers switch the session
        // first, as testGetDoneTradesUnlimited does with the taker user.
        trade.setEntryUser((User) IdcSessionManager.getInstance().getSessionContext().getUser());

        TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade("TradeStateFacade", trade);
        // The trade is marked verified before the commit, so the stored trade carries that state
        // when the done-trades queries run.
        tradeFacade.setVerified();

        uow.commit();

        // Logging happens after the commit, so a failure here leaves the trade stored; a null
        // args[0] would fail on unboxing.
        printTrade(trade, (Integer) args[0]);

        return trade.getTransactionID();
    }

    /**
     * Logs the total count, then each result item as a trade under the item's own number rather
     * than a loop counter.
     */
    protected void printResult(QueryResult result, int i) {
        log("result #" + i);
        log("\t count = " + result.getCount());

        Iterator it = result.getResultItems().iterator();
        while (it.hasNext()) {
            ResultItem resultItem = (ResultItem) it.next();
            Trade trade = (Trade) resultItem.getResult();
            printTrade(trade, resultItem.getNum());
        }
    }

    /**
     * Joins the transaction IDs of all result items with commas, e.g. three trades TX1, TX2, TX3
     * give "TX1,TX2,TX3"; an empty result gives an empty string.
     */
    protected String getTxIDString(QueryResult result) {
        String txIDs = "";
        Iterator it = result.getResultItems().iterator();
        while (it.hasNext()) {
            ResultItem resultItem = (ResultItem) it.next();
            Trade trade = (Trade) resultItem.getResult();

            // A comma is added only once something has been written, so the list neither starts
            // nor ends with one.
            if (!txIDs.equals(""))
                txIDs += ',';
            txIDs += trade.getTransactionID();
        }

        return txIDs;
    }

    /**
     * Logs the trade's own fields and events, then each leg followed by that leg's events; each
     * loop numbers its items from zero.
     */
    protected void printTrade(Trade trade, int i) {
        log("trade #" + i);
        log("\t objectID = " + trade.getObjectID());
        log("\t txID = " + trade.getTransactionID());

        FinancialEventBuilder builder = trade.getFinancialEventBuilder();
        log("\t trade builder " + builder);

        DatePeriod dp = trade.getSettlementDateTerm();
        log("\t settlement date term " + dp);

        IdcDate tradeDate = trade.getTradeDate();
        log("\t trade date " + tradeDate);

        Iterator events = trade.getFinancialEvents().iterator();
        for (int e = 0; events.hasNext(); e++) {
            FinancialEvent event = (FinancialEvent) events.next();
            log("\t trade event #" + e + ": " + event);
        }

        Iterator legs = trade.getTradeLegs().iterator();
        for (int l = 0; legs.hasNext(); l++) {
            TradeLeg leg = (TradeLeg) legs.next();
            log("\t trade leg #" + l + ": " + leg);

            Iterator leg_events = leg.getFinancialEvents().iterator();
            for (int le = 0; leg_events.hasNext(); le++) {
                FinancialEvent leg_event = (FinancialEvent) leg_events.next();
                log("\t\t trade leg event #" + le + ": " + leg_event);
            }
        }
    }

    /**
     * The parameter has a key but no value, and the query name is unknown; the service is expected
     * to answer with errors and no query result.
     */
    public void testDoneTradesInvalidQueryName() {
        log("Test# 1 --- Test Done Trades with invalid query name");
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();

        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("transactionId");
        params.add(queryParam);

        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();

        namedCriteria.setQueryName("INVALID_QUERY_NAME");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);

        // A new service instance is built here instead of using the inherited one.
        TradeServiceC service = new TradeServiceC();

        QueryMessage resultMessage = service.getDoneTrades(queryMessage);

        QueryResult result = resultMessage.getQueryResult();

        assertEquals("Valid error count:", false, resultMessage.getErrors().isEmpty());

        assertEquals("Valid result count:", null, result);
    }

    public void testGetDoneTradesUnlimited() {
        try {
            // An organization-level limit of "0" is set before the first query, which must then
            // return every trade in the range.
            tradeConfig.setProperty("Idc.Trade.Max.DoneTrades." + takerOrg.getShortName(), "0", 0, null);
            log("Test# 0 --- Test Done Trades with creating trade in FI namespace and then querying using LP namespace");
            // Switches to the taker user's session so createTrade records that user as entry user.
            IdcSessionContext fiSessContext = IdcSessionManager.getInstance().getSessionContext(takerUser);
            IdcSessionManager.getInstance().setSessionContext(fiSessContext);

            // 200 trades, more than the limit of 100 set further down. The assertions use ">=
            // count", so trades left in the date range by earlier runs are counted as well.
            int count = 200;
            for (int i = 0; i < count; i++) {
                String cid = "CID" + System.nanoTime();
                // Index 1 for logging, today's trade date, no provider ID and a customer ID from
                // the nanosecond clock, so each trade gets its own ID.
                createTrade(1, new Date(), null, cid);
            }
            Collection<QueryParameter> params = new ArrayList<QueryParameter>();

            QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
            queryParam.setKey("FromDate");
            // The range runs from yesterday to tomorrow, so it covers the trades just created with
            // today's date.
            queryParam.setValue(DateTimeFactory.newDate().previousDate().getFormattedDate(10));
            params.add(queryParam);

            queryParam = QueryMessageFactory.newQueryParameter();
            queryParam.setKey("ToDate");
            queryParam.setValue(DateTimeFactory.newDate().nextDate().getFormattedDate(10));
            params.add(queryParam);

            QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
            QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
            NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();

            namedCriteria.setQueryName("DoneTradesByDate");
            namedCriteria.setQueryParameters(params);
            queryCriteria.setClassName(Trade.class.toString());
            queryCriteria.setNamedCriteria(namedCriteria);
            queryMessage.setQueryCriteria(queryCriteria);

            queryMessage = ts.getDoneTrades(queryMessage);
            QueryResult result = queryMessage.getQueryResult();

            Collection coll = result.getResultItems();
            log("coll.size=" + (coll != null ? coll.size() : -1));
            assertTrue(coll.size() >= count);

            // With the limit lowered to 100 and at least 200 trades in range, the next query is
            // expected to return no items at all.
            tradeConfig.setProperty("Idc.Trade.Max.DoneTrades." + takerOrg.getShortName(), "100", 0, null);

            QueryMessage queryMessage1 = QueryMessageFactory.newQueryMessage();
            QueryCriteria queryCriteria1 = QueryMessageFactory.newQueryCriteria();
            NamedCriteria namedCriteria1 = QueryMessageFactory.newNamedCriteria();

            namedCriteria1.setQueryName("DoneTradesByDate");
            // The same parameter collection is reused, so all three queries cover the same dates.
            namedCriteria1.setQueryParameters(params);
            queryCriteria1.setClassName(Trade.class.toString());
            queryCriteria1.setNamedCriteria(namedCriteria1);
            queryMessage1.setQueryCriteria(queryCriteria1);

            queryMessage1 = ts.getDoneTrades(queryMessage1);
            QueryResult result1 = queryMessage1.getQueryResult();

            Collection coll1 = result1.getResultItems();
            log("coll1.size=" + (coll1 != null ? coll1.size() : -1));
            assertTrue(coll1.size() == 0);

            // The organization-level value is cleared and the global key set to "0", so the third
            // query checks the global setting on its own and expects every trade back again.
            tradeConfig.setProperty("Idc.Trade.Max.DoneTrades." + takerOrg.getShortName(), null, 0, null);
            tradeConfig.setProperty("Idc.Trade.Max.DoneTrades", "0", 0, null);
            
            QueryMessage queryMessage2 = QueryMessageFactory.newQueryMessage();
            QueryCriteria queryCriteria2 = QueryMessageFactory.newQueryCriteria();
            NamedCriteria namedCriteria2 = QueryMessageFactory.newNamedCriteria();

            namedCriteria2.setQueryName("DoneTradesByDate");
            namedCriteria2.setQueryParameters(params);
            queryCriteria2.setClassName(Trade.class.toString());
            queryCriteria2.setNamedCriteria(namedCriteria2);
            queryMessage2.setQueryCriteria(queryCriteria2);

            queryMessage2 = ts.getDoneTrades(queryMessage2);
            QueryResult result2 = queryMessage2.getQueryResult();

            Collection coll2 = result2.getResultItems();
            log("coll2.size=" + (coll2 != null ? coll2.size() : -1));
            assertTrue(coll2.size() >= count);
        } finally {
            // Runs even when an assertion fails, so the organization-level limit does not carry
            // over into later tests.
            tradeConfig.setProperty("Idc.Trade.Max.DoneTrades." + takerOrg.getShortName(), null, 0, null);
        }
    }

    /**
     * Creates and commits a new external system with the given name and returns the copy
     * registered in the unit of work.
     */
    private ExternalSystem createNewExternalSystem(String name) {
        UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
        // Read-only classes are cleared on this unit of work so the new external system can be
        // inserted.
        uow.removeAllReadOnlyClasses();

        ExternalSystem extSys = new ExternalSystemC(name);
        extSys = (ExternalSystem) uow.registerNewObject(extSys);

        uow.commit();

        return extSys;
    }
}
