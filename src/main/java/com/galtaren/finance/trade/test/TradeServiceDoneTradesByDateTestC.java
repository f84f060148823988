/*
 * Tests of the trade service's done-trades queries, run by date range. Each test builds a
 * QueryMessage whose named criteria ("DoneTradesByDate" or "DoneTradesByExecDate") carry FromDate
 * and ToDate parameters. It sends the message either straight to TradeServiceC.getDoneTrades or
 * through ClientServiceC.invokeTradeServiceDoneTrades, then checks the returned items, status or
 * errors. Trades are first created and committed through inherited fixtures such as
 * initTransaction, createTrade, prepareSingleLegTrade, makerOrg, takerUser, bidRates and spotDate,
 * so the service reads committed data. The validation tests expect a missing or badly formatted
 * date to produce errors and a null query result, while a well-formed range with no trades gives
 * an empty result.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.configuration.TradeServiceConstants;
import com.galtaren.message.ErrorMessageC;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryParameter;
import com.galtaren.message.query.QueryResult;
import com.galtaren.message.query.ResultItem;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.user.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.eclipse.persistence.sessions.UnitOfWork;

public class TradeServiceDoneTradesByDateTestC extends TradeServiceDoneTradesTestC {

    //Date format object used during tests
    public static final SimpleDateFormat DONE_TRADES_DATE_DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Passes the test-case name up to the inherited test base.
     */
    public TradeServiceDoneTradesByDateTestC(String name) {
        super(name);
    }

    /**
     * Smoke test that sends a two-month range through the client-service path and prints the
     * result; it asserts nothing, so it fails only if a call throws.
     */
    public void testCallingClientService() throws Exception {
        QueryMessage result = callClientService("2008-06-06", "2008-08-08");
        System.out.println(result.getQueryResult());
    }

    /**
     * Fills the store with 110 trades dated now and expects the client service to refuse the
     * result. It expects no items, a FAILURE status and exactly one error whose code contains
     * "Large number of records ".
     */
    public void testCallingClientService39242() throws Exception {
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        // Marks the dealing classes read-only in this unit of work, so EclipseLink will not write
        // changes to them on commit.
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        // Clears existing dealing data so that the 110 new trades are the only ones in the range
        // and the size check does not depend on leftovers.
        deleteAllDealingData(tx.getUOW());
        for (int i = 0; i < 110; ++i)
            createTrade(1, new Date());
        // The range runs from 2008-06-06 through today's date, so it covers every trade just
        // created with new Date().
        QueryMessage result = callClientService("2008-06-06", TradeServiceDoneTradesByDateTestC.DONE_TRADES_DATE_DATEFORMAT.format(new Date()));
        assertEquals(result.getQueryResult().getResultItems().size(), 0);
        assertEquals(result.getStatus().toString(), MessageStatus.FAILURE.toString());
        assertEquals(result.getErrors().size(), 1);
        // Matches on a substring of the error code rather than the whole code, so any wording
        // after "Large number of records " still passes.
        assertEquals(((ErrorMessageC) result.getErrors().iterator().next()).getCode().indexOf("Large number of records ") >= 0, true);
        // The transaction is released only when every assertion passes; a failed assertion leaves
        // it unreleased.
        tx.release();
    }

    /**
     * Queries as the taker user after creating ten committed EUR/USD trades, five booked for the
     * maker org and five for the taker org. It expects exactly 5 items back, so only one side of
     * each pair may be visible in the taker's session.
     */
    public void testCallingClientServiceSequencing39254() throws Exception {
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        deleteAllDealingData(tx.getUOW());
        // Switches the current session context to the taker user's, so the trades created next and
        // the later query both run as that user.
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(takerUser.getFullyQualifiedName()));
        for (int i = 0; i < 5; ++i) {
            DealingTestUtilC.createTestSingleLegTrade(1000, true, false, true, "EUR/USD", makerOrg, makerTpForTaker, super.bidRates[0], spotDate);
            DealingTestUtilC.createTestSingleLegTrade(1000, true, false, true, "EUR/USD", takerOrg, takerTpForMaker, super.bidRates[0], spotDate);
        }
        // Commits the ten trades while keeping the unit of work open. Without this the service
        // query would not see them and would return 0 items instead of 5.
        uow.commitAndResume();
        QueryMessage result = callClientService("2008-06-06", TradeServiceDoneTradesByDateTestC.DONE_TRADES_DATE_DATEFORMAT.format(new Date()));
        assertEquals(result.getQueryResult().getResultItems().size(), 5);
        int i = 1;
        tx.release();
    }

    /**
     * Builds a DoneTradesByDate query for the given day strings and runs it through ClientServiceC
     * with a new TradeServiceC. It returns the whole response message, not just the QueryResult,
     * so callers can also check its status and errors.
     */
    private QueryMessage callClientService(String fromDate, String toDate) {
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("FromDate");
        queryParam.setValue(fromDate);
        params.add(queryParam);

        queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("ToDate");
        queryParam.setValue(toDate);
        params.add(queryParam);

        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByDate");
        namedCriteria.setQueryParameters(params);
        // Class.toString() yields "class " followed by the fully qualified name of Trade, and that
        // string is what the criteria carry as the class name.
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);

        // invokeTradeServiceDoneTrades takes the service instance as an argument.
        com.galtaren.finance.trade.TradeServiceC service = new com.galtaren.finance.trade.TradeServiceC();

        com.galtaren.client.ejb.ClientServiceC cs = new com.galtaren.client.ejb.ClientServiceC();
        // Goes through the client-service entry point, so its own checks apply (such as the
        // large-result refusal tested above) before the service runs the query.
        QueryMessage resultMessage = cs.invokeTradeServiceDoneTrades(service, queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 1);
        return resultMessage;
    }

    @SuppressWarnings("unchecked")
    public void testDoneTradesBySingleValidDate() {
        log("Test# 1 --- Test Done Trades with valid Date Range");
        Date tradeDate = null;
        try {
            tradeDate = TradeServiceDoneTradesByDateTestC.DONE_TRADES_DATE_DATEFORMAT.parse("2006-07-01");
        } catch (ParseException exc) {
            log.error("Error occurred during parsing", exc);
        }

        String txID = createTrade(1, tradeDate); //Create a trade

        Collection<QueryParameter> params = new ArrayList<QueryParameter>(); //Get done trades for the day
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("FromDate");
        queryParam.setValue("2006-07-01");
        params.add(queryParam);

        queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("ToDate");
        queryParam.setValue("2006-07-01");
        params.add(queryParam);

        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByDate");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);

        com.galtaren.finance.trade.TradeServiceC service = new com.galtaren.finance.trade.TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 1);

        // Stays empty unless the created trade is found, so a missing trade shows up in the
        // assertion as the expected id against "".
        String recievedTxID = "";
        // getResultItems is cast to a typed collection, which is why the method suppresses
        // unchecked warnings.
        for (ResultItem item : (Collection<ResultItem>) result.getResultItems()) {
            Trade trade = (Trade) item.getResult();
            if (trade.getTransactionID().equals(txID))
                recievedTxID = trade.getTransactionID();
        }

        assertEquals("Valid TxID:", txID, recievedTxID);
    }


    /**
     * Runs the exec-date query without the counterparty-trades property.
     */
    public void testDoneTradesBySingleValidDateExecDate() {
        helpDoneTradesBySingleValidDateExecDate(false);
    }

    /**
     * Runs the same exec-date query with GetDoneCptyTrades set, so the created trade must also be
     * found in that mode.
     */
    public void testDoneCptyTradesBySingleValidDateExecDate() {
        helpDoneTradesBySingleValidDateExecDate(true);
    }

    @SuppressWarnings("unchecked")
    public void helpDoneTradesBySingleValidDateExecDate(boolean cptyTradesTest) {
        log("Test# 1 --- Test Done Trades with valid Exec Date Range");
        try {
            IdcTransaction tx = initTransaction();
            UnitOfWork uow = tx.getUOW();
            uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
            FXSingleLeg trd1 = prepareSingleLegTrade(1000d, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2));
            // The entry user is taken from the current session context, so the session must
            // already hold a user when this runs.
            trd1.setEntryUser((User) IdcSessionManager.getInstance().getSessionContext().getUser());
            prepareSingleLegRequest(trd1);
            TradeCloneServiceC.createCptyTrades(trd1);

            String txID = trd1.getTransactionID();
            // Commit and release happen before the query because the service reads committed data
            // through its own path.
            uow.commit();
            tx.release();

            // The window starts one hour before now and ends five minutes after, so a trade
            // executed moments ago falls inside it. For example, at 10:30 the range is 09:30 to
            // 10:35.
            Date fromDate = new Date();
            fromDate.setHours(fromDate.getHours() - 1);
            Date toDate = new Date();
            toDate.setMinutes(toDate.getMinutes() + 5);

            Collection<QueryParameter> params = new ArrayList<QueryParameter>();
            QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
            queryParam.setKey("FromDate");
            // Exec-date bounds use the date-time format from TradeServiceConstants rather than the
            // day-only format, because this query filters on time of execution.
            queryParam.setValue(TradeServiceConstants.DONE_TRADES_EXEC_DATE_DATE_TIME_FORMAT.format(fromDate));
            params.add(queryParam);

            queryParam = QueryMessageFactory.newQueryParameter();
            queryParam.setKey("ToDate");
            queryParam.setValue(TradeServiceConstants.DONE_TRADES_EXEC_DATE_DATE_TIME_FORMAT.format(toDate));
            params.add(queryParam);

            QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
            QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
            NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
            namedCriteria.setQueryName("DoneTradesByExecDate");
            namedCriteria.setQueryParameters(params);
            queryCriteria.setClassName(Trade.class.toString());
            queryCriteria.setNamedCriteria(namedCriteria);
            queryMessage.setQueryCriteria(queryCriteria);

            com.galtaren.finance.trade.TradeServiceC service = new com.galtaren.finance.trade.TradeServiceC();
            // Without this property the plain done-trades path is used; with it set to "true" the
            // service is asked for counterparty trades.
            if (cptyTradesTest)
                queryMessage.setProperty("GetDoneCptyTrades", "true");
            QueryMessage resultMessage = service.getDoneTrades(queryMessage);
            QueryResult result = resultMessage.getQueryResult();
            printResult(result, 1);

            String recievedTxID = "";
            for (ResultItem item : (Collection<ResultItem>) result.getResultItems()) {
                Trade trade = (Trade) item.getResult();
                if (trade.getTransactionID().equals(txID))
                    recievedTxID = trade.getTransactionID();
            }

            assertEquals("Valid TxID:", txID, recievedTxID);
        } catch (Exception ex) {
            fail();
        }
    }

    @SuppressWarnings("unchecked")
    public void testDoneTradesByInvalidDate() {
        log("Test# 2 --- Test Done Trades with invalid Date Range");
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("FromDate");
        queryParam.setValue("1997-07-01");
        params.add(queryParam);

        queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("ToDate");
        queryParam.setValue("1998-07-01");
        params.add(queryParam);

        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByDate");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);

        com.galtaren.finance.trade.TradeServiceC service = new com.galtaren.finance.trade.TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 1);

        // Assumes the store holds no done trades dated between 1997-07-01 and 1998-07-01.
        assertEquals("Valid Date result count:", 0, result.getCount());
    }

    @SuppressWarnings("unchecked")
    public void testDoneTradesByNoFromDate() {
        log("Test# 3 --- Test Done Trades with no fromDate");
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("ToDate");
        queryParam.setValue("1998-07-01");
        params.add(queryParam);

        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByDate");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);

        com.galtaren.finance.trade.TradeServiceC service = new com.galtaren.finance.trade.TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();

        assertEquals("Valid error count:", false, resultMessage.getErrors().isEmpty());
        assertEquals("Valid result count:", null, result);
    }

    @SuppressWarnings("unchecked")
    public void testDoneTradesByNoToDate() {
        log("Test# 4 --- Test Done Trades with no toDate");
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("FromDate");
        queryParam.setValue("1998-07-01");
        params.add(queryParam);

        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByDate");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);

        com.galtaren.finance.trade.TradeServiceC service = new com.galtaren.finance.trade.TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();

        assertEquals("Valid error count:", false, resultMessage.getErrors().isEmpty());
        assertEquals("Valid result count:", null, result);
    }

    @SuppressWarnings("unchecked")
    public void testDoneTradesByInvalidFromDateFormat() {
        log("Test# 5 --- Test Done Trades with invalid fromDate format");
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("FromDate");
        queryParam.setValue("19970701");
        params.add(queryParam);

        queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("ToDate");
        queryParam.setValue("1998-07-01");
        params.add(queryParam);

        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByDate");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);

        com.galtaren.finance.trade.TradeServiceC service = new com.galtaren.finance.trade.TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();

        assertEquals("Valid error count:", false, resultMessage.getErrors().isEmpty());
        assertEquals("Valid result count:", null, result);
    }

    @SuppressWarnings("unchecked")
    public void testDoneTradesByInvalidToDateFormat() {
        log("Test# 3 --- Test Done Trades with invalid toDate format");
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("FromDate");
        queryParam.setValue("1997-07-01");
        params.add(queryParam);

        queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("ToDate");
        queryParam.setValue("19980701");
        params.add(queryParam);

        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByDate");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);

        com.galtaren.finance.trade.TradeServiceC service = new com.galtaren.finance.trade.TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();

        assertEquals("Valid error count:", false, resultMessage.getErrors().isEmpty());
        assertEquals("Valid result count:", null, result);
    }
}
