package com.galtaren.finance.dealing;

import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryResult;
import com.galtaren.query.NamedQuery;

/**
 * DealingService manages the quote and order requests.
 * Query functionality of quote and order services is supported by this service.
 */
public interface DealingService
{
	/**
	 * Interface constants are implicitly static and final; every implementing service and its
	 * callers share these two topic names.
	 */
	public static final String REQUEST_TOPIC = "REQUEST";
	public static final String QUOTE_TOPIC = "QUOTE";

	/**
	 * Execute query on query message
	 * @param msg QueryMessage
	 * @return QueryMessage
	 */
	public QueryMessage executeQuery(QueryMessage msg);

	/**
	 * Execute query with paging
	 * @param query NamedQuery
	 * @param firstItem long
	 * @param lastItem long
	 * @param checkTotalCount boolean
	 * @return QueryResult
	 */
	public QueryResult executeQuery(NamedQuery query, long firstItem, long lastItem, boolean checkTotalCount);

	/**
	 * Execute query with no paging
	 * @param query NamedQuery
	 * @return QueryResult
	 */
	public QueryResult executeQuery(NamedQuery query);
}
