package com.galtaren.finance.trade.test;

import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeServiceC;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryParameter;
import com.galtaren.message.query.QueryResult;
import com.galtaren.message.query.ResultItem;

import java.util.ArrayList;
import java.util.Collection;

public class TradeServiceDoneTradesByProviderIdTestC
		extends TradeServiceDoneTradesTestC
{

/**
 * TradeServiceDoneTradesByProviderIdTestC Constructor
 * @param name
 */
	public TradeServiceDoneTradesByProviderIdTestC(String name)
	{
		super(name);
	}

	///////////////////////////////////////
	//
	//	testDoneTradesBySingleValidProviderID
	//	Retrieve single trade with single valid provider id
	//
	//////////////////////////////////////
	public void testDoneTradesBySingleValidProviderID()
	{
		// create a trade with a unique provider id
		log("Test# 1 --- Test Done Trades with Single Valid provider ID");
		// nanoTime gives a provider id that no earlier run has used, so exactly one trade can
		// carry it.
		String pid = "PID"+System.nanoTime();
		// The provider id goes in the third argument; the trade stored under it becomes the
		// externalId that the query searches on.
		String txID = createTrade(1, null,pid);
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		// The key "externalId" matches the "DoneTradesByProviderId" query, and it carries the
		// provider id, not the transaction id.
		queryParam.setKey("externalId");
		queryParam.setValue(pid);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesByProviderId");
		namedCriteria.setQueryParameters(params);
		queryCriteria.setClassName(Trade.class.toString());
		queryCriteria.setNamedCriteria(namedCriteria);
		queryMessage.setQueryCriteria(queryCriteria);

		// pass to getDoneTrades
		TradeServiceC service = new TradeServiceC();
		QueryMessage resultMessage = service.getDoneTrades(queryMessage);
		
		// get results
		QueryResult result = resultMessage.getQueryResult();
		
		// print results
		printResult(result,1);
		
		// verify result
		assertEquals("Valid TxID result count:",1,result.getCount());
		
		// check transaction id
		Trade trade=(Trade)((ResultItem)result.getResultItems().get(0)).getResult();
		// The search runs by provider id, but the check uses the transaction id that createTrade
		// returned, which ties the match to the trade made above.
		assertEquals("Valid TxID:",txID,trade.getTransactionID());

	}
	///////////////////////////////////////
	//
	//	testDoneTradesBySingleInvalidProviderID
	//	Query a single unknown provider id, expect no trades
	//
	//////////////////////////////////////
	public void testDoneTradesBySingleInvalidProviderID()
	{
		// make up an unknown provider id
		log("Test# 2 --- Test Done Trades with Single Invalid provider ID");
		// This value is named txID but is sent as an externalId; the "TX" prefix makes it differ
		// from every "PID" provider id created in these tests.
		String txID = "TX"+System.currentTimeMillis();
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("externalId");
		queryParam.setValue(txID);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesByProviderId");
		namedCriteria.setQueryParameters(params);
		queryCriteria.setClassName(Trade.class.toString());
		queryCriteria.setNamedCriteria(namedCriteria);
		queryMessage.setQueryCriteria(queryCriteria);

		// pass to getDoneTrades
		TradeServiceC service = new TradeServiceC();
		QueryMessage resultMessage = service.getDoneTrades(queryMessage);
		
		// get results
		QueryResult result = resultMessage.getQueryResult();
		
		// print results
		printResult(result,2);
		
		// verify result
		assertEquals("Inalid TxID result count:",0,result.getCount());

	}
	///////////////////////////////////////
	//
	//	testDoneTradesByMultipleValidProviderID
	//	Retrieve three trades by a comma separated provider id list
	//
	//////////////////////////////////////
	public void testDoneTradesByMultipleValidProviderID()
	{
		// create trades
		log("Test# 3 --- Test Done Trades with Multiple Valid provider ID");
		// Three separate nanoTime reads give three provider ids, one for each trade created below.
		String pid = "PID"+System.nanoTime();
		String pid_1 = "PID"+System.nanoTime();
		String pid_2 = "PID"+System.nanoTime();
		String txID = createTrade(1, null, pid);
		String txID_1 = createTrade(2,null,pid_1);
		String txID_2 = createTrade(3, null,pid_2);
		// The transaction ids are joined in the same order as the provider ids, because the result
		// is compared with them as a comma-joined string.
		String txIDs = txID+',' + txID_1 + ','+ txID_2;
		// The provider ids go in one comma-separated value with no spaces, just as the transaction
		// ids do in the id tests.
		String pids = pid+',' + pid_1 + ','+ pid_2;
		
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("externalId");
		queryParam.setValue(pids);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesByProviderId");
		namedCriteria.setQueryParameters(params);
		queryCriteria.setClassName(Trade.class.toString());
		queryCriteria.setNamedCriteria(namedCriteria);
		queryMessage.setQueryCriteria(queryCriteria);

		// pass to getDoneTrades
		TradeServiceC service = new TradeServiceC();
		QueryMessage resultMessage = service.getDoneTrades(queryMessage);
		
		// get results
		QueryResult result = resultMessage.getQueryResult();
		
		// print results
		printResult(result,1);
		
		// verify result
		assertEquals("Valid TxID result count:",3,result.getCount());
		
		// The search runs by provider id, but the check compares transaction ids; it passes only
		// if getTxIDString returns them in creation order.
		String retrievedIDs = getTxIDString(result);
		assertEquals("Valid TxIDs:",txIDs,retrievedIDs);

	}
	///////////////////////////////////////
	//
	//	testDoneTradesByMultipleInvalidProviderID
	//	Query several unknown provider ids, expect no trades
	//
	//////////////////////////////////////
	public void testDoneTradesByMultipleInvalidProviderID()
	{
		// make up unknown provider ids
		log("Test# 4 --- Test Done Trades with Multiple Invalid provider ID");
		// These "TX" strings cannot equal any "PID" provider id, and they may repeat within one
		// millisecond; either way no trade should match.
		String pid = "TX"+System.currentTimeMillis();
		String txID_1 = "TX"+System.currentTimeMillis();
		String txID_2 = "TX"+System.currentTimeMillis(); 
		String pids = pid+',' + txID_1 + ','+ txID_2;
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("externalId");
		queryParam.setValue(pids);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesByProviderId");
		namedCriteria.setQueryParameters(params);
		queryCriteria.setClassName(Trade.class.toString());
		queryCriteria.setNamedCriteria(namedCriteria);
		queryMessage.setQueryCriteria(queryCriteria);

		// pass to getDoneTrades
		TradeServiceC service = new TradeServiceC();
		QueryMessage resultMessage = service.getDoneTrades(queryMessage);
		
		// get results
		QueryResult result = resultMessage.getQueryResult();
		
		// print results
		printResult(result,1);
		
		// verify result
		assertEquals("Valid TxID result count:",0,result.getCount());

	}
	///////////////////////////////////////
	//
	//	testDoneTradesBySomeInvalidProviderID
	//	Query a mix of valid and unknown provider ids, expect the one valid trade
	//
	//////////////////////////////////////
	public void testDoneTradesBySomeInvalidProviderID()
	{
		
		// create a trade
		log("Test# 5 --- Test Done Trades with Some Invalid provider ID");
		// Only this provider id is attached to a real trade; every other entry in the list built
		// below must match nothing.
		String pid = "PID"+System.nanoTime();
		String txID = "TX"+System.currentTimeMillis();
		String txID_1 = createTrade(1, null, pid);
		String txID_2 = "TX"+System.currentTimeMillis(); 
		String txIDs = txID+',' + txID_1 + ','+ txID_2;
		// The list also holds txID_1, a real transaction id used here as a provider id; the
		// single-match check then shows that matching uses externalId only, not transaction id.
		String pids = txID+',' + pid + ',' + txID_1 + ','+ txID_2;
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("externalId");
		queryParam.setValue(pids);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesByProviderId");
		namedCriteria.setQueryParameters(params);
		queryCriteria.setClassName(Trade.class.toString());
		queryCriteria.setNamedCriteria(namedCriteria);
		queryMessage.setQueryCriteria(queryCriteria);

		// pass to getDoneTrades
		TradeServiceC service = new TradeServiceC();
		QueryMessage resultMessage = service.getDoneTrades(queryMessage);
		
		// get results
		QueryResult result = resultMessage.getQueryResult();
		
		// print results
		printResult(result,1);
		
		// verify result
		assertEquals("Valid TxID result count:",1,result.getCount());
		// check transaction id
		Trade trade=(Trade)((ResultItem)result.getResultItems().get(0)).getResult();
		// The one result must be the trade created with pid, found through its provider id.
		assertEquals("Valid TxID:",txID_1,trade.getTransactionID());
		

	}
	///////////////////////////////////////
	//
	//	testDoneTradesByNoProviderID
	//	Query without a provider id value, expect an error and no result
	//
	//////////////////////////////////////
	public void testDoneTradesByNoProviderID()
	{
		
		// The parameter has a key but no value, so the service should answer with an error and a
		// null result.
		log("Test# 6 --- Test Done Trades with No provider ID");
		// create a query parameter without a value
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("externalId");
		// Leaving the value unset is the condition under test; setting any value here would turn
		// this into a normal search.
		params.add(queryParam);
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesByProviderId");
		namedCriteria.setQueryParameters(params);
		queryCriteria.setClassName(Trade.class.toString());
		queryCriteria.setNamedCriteria(namedCriteria);
		queryMessage.setQueryCriteria(queryCriteria);

		// pass to getDoneTrades
		TradeServiceC service = new TradeServiceC();
		// An error is expected back in the message rather than an exception, so the assertions
		// below can inspect both the errors and the result.
		QueryMessage resultMessage = service.getDoneTrades(queryMessage);
		
		// get results
		QueryResult result = resultMessage.getQueryResult();
		
		// verify error message
		assertEquals("Valid error count:",false,resultMessage.getErrors().isEmpty());
		
		// verify result
		assertEquals("Valid result count:",null,result);
	}

}
