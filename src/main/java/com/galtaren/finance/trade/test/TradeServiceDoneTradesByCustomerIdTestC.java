/*
 * Tests the DoneTradesByCustomerId query, which finds done trades by the customer reference id
 * passed in the referenceId parameter. Most tests create trades under a known reference id through
 * the inherited createTrade helper. They then build a QueryMessage whose NamedCriteria carries
 * that parameter. The message goes straight to TradeServiceC.getDoneTrades or through
 * ClientServiceC, and the tests check the count and transaction ids returned. Several ids can go
 * in one comma-separated value. The namespace tests switch the current IdcSessionManager session
 * between users, so each result depends on whose context is set when the query runs.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.client.ejb.ClientServiceC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeServiceC;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryParameter;
import com.galtaren.message.query.QueryResult;
import com.galtaren.message.query.ResultItem;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;

import java.util.ArrayList;
import java.util.Collection;

public class TradeServiceDoneTradesByCustomerIdTestC extends TradeServiceDoneTradesTestC {
    
    /**
     * The name is handed unchanged to the superclass constructor; this class adds no state of its
     * own.
     */
    public TradeServiceDoneTradesByCustomerIdTestC(String name) {
        super(name);
    }
    
    /**
     * This test method tests if user can retrieve trades from different namespaces
     */
    public void testGetDoneTradesInDifferentNamespace() {
        log("Test# 0 --- Test Done Trades with creating trade in FI namespace and then querying using LP namespace");
        // Fetching the context alone changes nothing; the set call on the next line makes it
        // current, so createTrade below runs as the FI user.
        IdcSessionContext fiSessContext = IdcSessionManager.getInstance().getSessionContext(fiUser);
        IdcSessionManager.getInstance().setSessionContext(fiSessContext);
        
        // System.nanoTime makes the reference id differ between runs, so trades left by earlier
        // runs are not counted in the results below.
        String cid = "CID" + System.nanoTime();
        String txID = createTrade(1, null, null, cid);
        // The variable keeps its name but now holds the LP user's context. Querying under it for
        // the trade the FI user just made must return no rows.
        fiSessContext = IdcSessionManager.getInstance().getSessionContext(lpUser);
        IdcSessionManager.getInstance().setSessionContext(fiSessContext);
        QueryResult result = callTradeService(cid);
        assertEquals("Valid TxID result count:", 0, result.getCount());
        
        //reset the session context to original
        fiSessContext = IdcSessionManager.getInstance().getSessionContext(fiUser);
        // Switching back to the FI context before querying again shows the zero count above came
        // from the user context, not from the trade being missing.
        IdcSessionManager.getInstance().setSessionContext(fiSessContext);
        result = callTradeService(cid);
        assertEquals("Valid TxID result count:", 1, result.getCount());
        // This is only reached after the count check passes, so index 0 exists. The item is
        // unwrapped twice: first to ResultItem, then its result to Trade.
        Trade trade = (Trade) ((ResultItem) result.getResultItems().get(0)).getResult();
        assertEquals("Valid TxID:", txID, trade.getTransactionID());
    }
    
    /**
     * This test method tests querying done trades through the client service as different users
     */
    public void testGetDoneTradesInDifferentNamespaceCallClientService() {
        log("Test# 0 --- Test Done Trades with creating trade in FI namespace and then querying using LP namespace");
        IdcSessionContext fiSessContext = IdcSessionManager.getInstance().getSessionContext(fiUser);
        IdcSessionManager.getInstance().setSessionContext(fiSessContext);
        
        String cid = "CID" + System.nanoTime();
        String txID = createTrade(1, null, null, cid);
        // Because everything here is string concatenation, the 100 is appended as text, not added.
        // A nanoTime of 5000 gives "CID5000100". That still differs from cid, which would be
        // "CID5000" at the same instant.
        String cid2 = "CID" + System.nanoTime() + 100;
        String txID2 = createTrade(1, null, null, cid2);
        
        //GO TO Invoke service
        QueryResult result = callClientService(cid);
        assertEquals("Valid TxID result count:", 1, result.getCount());
        Trade trade = (Trade) ((ResultItem) result.getResultItems().get(0)).getResult();
        assertEquals("Valid TxID:", txID, trade.getTransactionID());

        // The same query is run a second time; it must still return exactly one trade, so a repeat
        // call neither drops nor duplicates it.
        result = callClientService(cid);
        assertEquals("Valid TxID result count:", 1, result.getCount());
        
        //Check by maker if the trades are returned
        fiSessContext = IdcSessionManager.getInstance().getSessionContext(makerUser);
        // Under the maker user's context the same reference id must match nothing, even though the
        // FI user sees the trade.
        IdcSessionManager.getInstance().setSessionContext(fiSessContext);
        result = callClientService(cid);
        assertEquals("Valid TxID result count:", 0, result.getCount());
        
        
        //reset the session context to original
        fiSessContext = IdcSessionManager.getInstance().getSessionContext(fiUser);
        IdcSessionManager.getInstance().setSessionContext(fiSessContext);
        // Appending the char ',' to a String gives "CIDa,CIDb", so one parameter value carries
        // both reference ids.
        cid = cid + ',' + cid2;
        result = callClientService(cid);
        assertEquals("Valid TxID result count:", 2, result.getCount());
        // The order of checks requires the first item to be the first trade created and the second
        // item the later one.
        trade = (Trade) ((ResultItem) result.getResultItems().get(0)).getResult();
        assertEquals("Valid TxID:", txID, trade.getTransactionID());
        trade = (Trade) ((ResultItem) result.getResultItems().get(1)).getResult();
        assertEquals("Valid TxID:", txID2, trade.getTransactionID());
        
        //Check if the second trade has been committed before and if yes then it will also be returned
        // as done
        result = callClientService(cid);
        assertEquals("Valid TxID result count:", 2, result.getCount());        
        
        //Check by maker if the trades are returned
        fiSessContext = IdcSessionManager.getInstance().getSessionContext(makerUser);
        IdcSessionManager.getInstance().setSessionContext(fiSessContext);
        // The two-id query is repeated as the maker to show the filtering also holds when several
        // ids are requested.
        result = callClientService(cid);
        assertEquals("Valid TxID result count:", 0, result.getCount());
    }
    
    /**
     * Builds the same DoneTradesByCustomerId message as callTradeService, but sends it through
     * ClientServiceC.invokeTradeServiceDoneTrades, which is given the TradeServiceC instance to
     * use. The result is printed and returned for the caller's assertions.
     */
    private QueryResult callClientService(String cid) {
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("referenceId");

        queryParam.setValue(cid);
        params.add(queryParam);
        
        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByCustomerId");
        namedCriteria.setQueryParameters(params);
        // Class.toString yields "class com.galtaren.finance.trade.Trade", with the "class "
        // prefix, and that exact text is what every query here sends as the class name.
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);
        
        TradeServiceC service = new TradeServiceC();
        ClientServiceC cs = new ClientServiceC();
        // A fresh TradeServiceC and ClientServiceC are created on each call, so nothing carries
        // over between queries except the session context set by the test.
        QueryMessage resultMessage = cs.invokeTradeServiceDoneTrades(service, queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 1);

        return result;
    }
    
    /**
     * Same message as callClientService, but getDoneTrades on TradeServiceC is called directly
     * with no ClientServiceC layer.
     */
    private QueryResult callTradeService(String cid) {
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("referenceId");
        queryParam.setValue(cid);
        params.add(queryParam);
        
        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByCustomerId");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);
        
        TradeServiceC service = new TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 1);

        return result;
    }
    
    public void testDoneTradesBySingleValidCustomerID() {
        log("Test# 1 --- Test Done Trades with Single Valid Customer ID");
        String cid = "CID" + System.nanoTime();
        // The returned transaction id is kept so the trade found by reference id can be matched to
        // the one just created.
        String txID = createTrade(1, null, null, cid);
        
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("referenceId");
        queryParam.setValue(cid);
        params.add(queryParam);
        
        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByCustomerId");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);
        
        TradeServiceC service = new TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 1);
        assertEquals("Valid TxID result count:", 1, result.getCount());
        Trade trade = (Trade) ((ResultItem) result.getResultItems().get(0)).getResult();
        assertEquals("Valid TxID:", txID, trade.getTransactionID());
    }


    public void testDoneTradesBySingleInvalidCustomerID() {
        log("Test# 2 --- Test Done Trades with Single Invalid customer ID");
        // No trade is created with this value, so the query must return no rows.
        String txID = "TX" + System.currentTimeMillis();
        
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("referenceId");
        queryParam.setValue(txID);
        params.add(queryParam);
        
        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByCustomerId");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);
        
        TradeServiceC service = new TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 2);
        assertEquals("Inalid TxID result count:", 0, result.getCount());
    }


    public void testDoneTradesByMultipleValidCustomerID() {
        log("Test# 3 --- Test Done Trades with Multiple Valid customer ID");
        long time = System.nanoTime();
        String cid = "CID" + time;
        // Here the parentheses make the addition numeric before concatenation. With time 5000 the
        // ids are "CID5000", "CID6000" and "CID15000", which keeps all three distinct.
        String cid1 = "CID" + (time + 1000);
        String cid2 = "CID" + (time + 10000);

        String txID = createTrade(1, null, null, cid);
        String txID1 = createTrade(2, null, null, cid1);
        String txID2 = createTrade(3, null, null, cid2);
        // This expected string lists the ids in creation order. The assertion below therefore
        // holds only if getTxIDString reports the results in that same order.
        String txIDs = txID + ',' + txID1 + ',' + txID2;
        String cids = cid + ',' + cid1 + ',' + cid2;
        
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("referenceId");
        queryParam.setValue(cids);
        params.add(queryParam);
        
        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByCustomerId");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);
        
        TradeServiceC service = new TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 1);
        assertEquals("Valid TxID result count:", 3, result.getCount());
        String retrievedIDs = getTxIDString(result);
        assertEquals("Valid TxIDs:", txIDs, retrievedIDs);
    }


    public void testDoneTradesByMultipleInvalidProviderID() {
        log("Test# 4 --- Test Done Trades with Multiple Invalid customer ID");
        // All three calls may return the same millisecond, so the list can hold duplicates. That
        // is harmless here because none of these values was used for a trade.
        String cid = "TX" + System.currentTimeMillis();
        String cid1 = "TX" + System.currentTimeMillis();
        String cid2 = "TX" + System.currentTimeMillis();
        
        String cids = cid + ',' + cid1 + ',' + cid2;
        
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("referenceId");
        queryParam.setValue(cids);
        params.add(queryParam);
        
        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByCustomerId");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);
        
        TradeServiceC service = new TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 1);
        assertEquals("Valid TxID result count:", 0, result.getCount());
    }


    public void testDoneTradesBySomeInvalidCustomerID() {
        log("Test# 5 --- Test Done Trades with Some Invalid customer ID");
        String cid = "CID" + System.nanoTime();
        String txID = "TX" + System.currentTimeMillis();
        String txID1 = createTrade(1, null, null, cid);
        String txID2 = "TX" + (System.currentTimeMillis() + 1000);
        // Two unused TX values, the real reference id and the transaction id txID1 are mixed
        // together. The single expected match shows that only cid is matched as a reference id and
        // that passing a transaction id does not add a result.
        String pids = txID + ',' + cid + ',' + txID1 + ',' + txID2;
        
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("referenceId");
        queryParam.setValue(pids);
        params.add(queryParam);
        
        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByCustomerId");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);
        
        TradeServiceC service = new TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        QueryResult result = resultMessage.getQueryResult();
        printResult(result, 1);
        assertEquals("Valid TxID result count:", 1, result.getCount());
        Trade trade = (Trade) ((ResultItem) result.getResultItems().get(0)).getResult();
        assertEquals("Valid TxID:", txID1, trade.getTransactionID());
    }
    
    public void testDoneTradesByNoCustomerID() {
        log("Test# 6 --- Test Done Trades with No customer ID");
        
        Collection<QueryParameter> params = new ArrayList<QueryParameter>();
        QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
        queryParam.setKey("referenceId");
        // The parameter has a key but no value is ever set, which is the case this test checks.
        params.add(queryParam);
        
        QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
        QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
        NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
        namedCriteria.setQueryName("DoneTradesByCustomerId");
        namedCriteria.setQueryParameters(params);
        queryCriteria.setClassName(Trade.class.toString());
        queryCriteria.setNamedCriteria(namedCriteria);
        queryMessage.setQueryCriteria(queryCriteria);
        
        TradeServiceC service = new TradeServiceC();
        QueryMessage resultMessage = service.getDoneTrades(queryMessage);
        // No printResult call follows, because the result is expected to be null here.
        QueryResult result = resultMessage.getQueryResult();
    
        // Comparing isEmpty against false requires the service to report at least one error for
        // the missing value.
        assertEquals("Valid error count:", false, resultMessage.getErrors().isEmpty());
        // The error case must return no QueryResult at all, not an empty one with a count of zero.
        assertEquals("Valid result count:", null, result);
    }

}
