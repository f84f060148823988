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

public class TradeServiceDoneTradesByIdTestC
		extends TradeServiceDoneTradesTestC
{

/**
 * TradeServiceDoneTradesByIdTestC Constructor
 * @param name
 */
	public TradeServiceDoneTradesByIdTestC(String name)
	{
		super(name);
	}

	///////////////////////////////////////
	//
	//	testDoneTradesBySingleValidTxID
	//	Retrieve single trade with single valid TXID
	//
	//////////////////////////////////////
	public void testDoneTradesBySingleValidTxID()
	{
		// create a trade
		log("Test# 1 --- Test Done Trades with Single Valid Tx ID");
		// The trade is created first so that its transaction id exists when the query runs; the id
		// returned here is the one the query must find again.
		String txID = createTrade(1);
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		// The parameter key "transactionId" and the query name "DoneTradesById" go together; the
		// service looks up the named query and binds this key to it.
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("transactionId");
		queryParam.setValue(txID);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesById");
		namedCriteria.setQueryParameters(params);
		// Class.toString() yields the name with a "class " or "interface " prefix, not the bare
		// name from getName(); every test here sends the same form.
		queryCriteria.setClassName(Trade.class.toString());
		queryCriteria.setNamedCriteria(namedCriteria);
		queryMessage.setQueryCriteria(queryCriteria);

		// pass to getDoneTrades
		TradeServiceC service = new TradeServiceC();
		// A new service is built per test, so no state from an earlier call can affect the count
		// checked below.
		QueryMessage resultMessage = service.getDoneTrades(queryMessage);
		
		// get results
		QueryResult result = resultMessage.getQueryResult();
		
		// print results
		printResult(result,1);
		
		// verify result
		assertEquals("Valid TxID result count:",1,result.getCount());
		
		// check transaction id
		Trade trade=(Trade)((ResultItem)result.getResultItems().get(0)).getResult();
		// The count check above must pass first, because get(0) would fail on an empty result
		// before this comparison is reached.
		assertEquals("Valid TxID:",txID,trade.getTransactionID());

	}
	///////////////////////////////////////
	//
	//	testDoneTradesBySingleInvalidTxID
	//	Query a single unknown TXID, expect no trades
	//
	//////////////////////////////////////
	public void testDoneTradesBySingleInvalidTxID()
	{
		// make up an unknown tx id
		log("Test# 2 --- Test Done Trades with Single Invalid Tx ID");
		// The "TX" prefix with the current millisecond clock gives an id that no trade was created
		// with, so the query is expected to match nothing.
		String txID = "TX"+System.currentTimeMillis();
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("transactionId");
		queryParam.setValue(txID);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesById");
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
	//	testDoneTradesByMultipleValidTxID
	//	Retrieve three trades by a comma separated TXID list
	//
	//////////////////////////////////////
	public void testDoneTradesByMultipleValidTxID()
	{
		// create trades
		log("Test# 3 --- Test Done Trades with Multiple Valid Tx ID");
		// The three trades are created in this order, and the joined id string below keeps the
		// same order.
		String txID = createTrade(1);
		String txID_1 = createTrade(2);
		String txID_2 = createTrade(3);
		// Several ids go in one parameter value, joined by commas with no spaces, for example
		// "A,B,C" for ids A, B and C.
		String txIDs = txID+',' + txID_1 + ','+ txID_2;
		
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("transactionId");
		queryParam.setValue(txIDs);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesById");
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
		
		// The assertion after this line passes only if getTxIDString gives the three ids
		// comma-joined in creation order, so the result order matters as well as the count.
		String retrievedIDs = getTxIDString(result);
		assertEquals("Valid TxIDs:",txIDs,retrievedIDs);

	}
	///////////////////////////////////////
	//
	//	testDoneTradesByMultipleInvalidTxID
	//	Query several unknown TXIDs, expect no trades
	//
	//////////////////////////////////////
	public void testDoneTradesByMultipleInvalidTxID()
	{
		// make up unknown tx ids
		log("Test# 4 --- Test Done Trades with Multiple Invalid Tx ID");
		// The three ids may share the same millisecond and come out equal; the test only needs
		// none of them to match a trade, so duplicates in the list still expect zero results.
		String txID = "TX"+System.currentTimeMillis();
		String txID_1 = "TX"+System.currentTimeMillis();
		String txID_2 = "TX"+System.currentTimeMillis(); 
		String txIDs = txID+',' + txID_1 + ','+ txID_2;
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("transactionId");
		queryParam.setValue(txIDs);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesById");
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
	//	testDoneTradesBySomeInvalidTxID
	//	Query a mix of valid and unknown TXIDs, expect the one valid trade
	//
	//////////////////////////////////////
	public void testDoneTradesBySomeInvalidTxID()
	{
		
		// create a trade
		log("Test# 5 --- Test Done Trades with Some Invalid Tx ID");
		// Only the middle id belongs to a real trade; the ids on each side are made up, so exactly
		// one match is expected.
		String txID = "TX"+System.currentTimeMillis();
		String txID_1 = createTrade(1);
		String txID_2 = "TX"+System.currentTimeMillis(); 
		String txIDs = txID+',' + txID_1 + ','+ txID_2;
		// create a query parameter
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("transactionId");
		queryParam.setValue(txIDs);
		params.add(queryParam);
		
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesById");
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
		// This checks that the single match is the created trade and not one of the made-up ids.
		assertEquals("Valid TxID:",txID_1,trade.getTransactionID());
		

	}
	///////////////////////////////////////
	//
	//	testDoneTradesByNoTxID
	//	Query without a TXID value, expect an error and no result
	//
	//////////////////////////////////////
	public void testDoneTradesByNoTxID()
	{
		
		// The parameter gets a key but no value, which the service must treat as an error rather
		// than as an empty match.
		log("Test# 6 --- Test Done Trades with No Tx ID");
		// create a query parameter without a value
		Collection<QueryParameter> params = new ArrayList<QueryParameter>();
		QueryParameter queryParam = QueryMessageFactory.newQueryParameter();
		queryParam.setKey("transactionId");
		// With no value on the parameter, the service must report an error and return no
		// QueryResult at all, so the count is never read here.
		params.add(queryParam);
		// set up the query
		QueryMessage queryMessage = QueryMessageFactory.newQueryMessage();
		QueryCriteria queryCriteria = QueryMessageFactory.newQueryCriteria();
		NamedCriteria namedCriteria = QueryMessageFactory.newNamedCriteria();
		namedCriteria.setQueryName("DoneTradesById");
		namedCriteria.setQueryParameters(params);
		queryCriteria.setClassName(Trade.class.toString());
		queryCriteria.setNamedCriteria(namedCriteria);
		queryMessage.setQueryCriteria(queryCriteria);

		// pass to getDoneTrades
		TradeServiceC service = new TradeServiceC();
		// No printResult call follows, because result is expected to be null for this request.
		QueryMessage resultMessage = service.getDoneTrades(queryMessage);
		
		// get results
		QueryResult result = resultMessage.getQueryResult();
		
		// verify error message
		assertEquals("Valid error count:",false,resultMessage.getErrors().isEmpty());
		
		// verify result
		assertEquals("Valid result count:",null,result);
	}

}
