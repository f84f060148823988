/*
 * Answers named queries for the dealing services, on top of the rule-based workflow service it
 * extends. A QueryMessage is resolved to a NamedQuery by the query name in its named criteria. The
 * criteria are bound as that query's parameters, and then the paged or unpaged overload runs it,
 * depending on whether both paging bounds are set. Both overloads copy the rows into a fresh
 * QueryResult indexed from zero. Both treat an IdcNoSuchObjectException from the query layer as an
 * empty answer, returning a result with no items rather than failing.
 */
package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryCriteria;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryMessageFactory;
import com.galtaren.message.query.QueryResult;
import com.galtaren.query.NamedQuery;
import com.galtaren.query.PageQueryService;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.RuleBasedWorkflowServiceC;

import java.util.Collection;
import java.util.Iterator;

/**
 * DealingServiceC supports the quote and order requests.
 * Query functionality of quote and order services is supported by this service.
 */

public class DealingServiceC extends RuleBasedWorkflowServiceC implements DealingService
{
    public DealingServiceC() {
        super();
    }

	/**
	 * Execute query on query message
	 * @param msg QueryMessage
	 * @return QueryMessage
	 */
	public QueryMessage executeQuery(QueryMessage msg) {
		String queryName = null;
		QueryCriteria queryCriteria = msg.getQueryCriteria();
		NamedCriteria namedCriteria = null;
		// A missing QueryCriteria or NamedCriteria leaves queryName null, so both cases fall
		// through to the QUERY_NAME_NOT_SPECIFIED failure below.
		if (queryCriteria != null && queryCriteria.getNamedCriteria() != null) {
			namedCriteria = queryCriteria.getNamedCriteria();
			queryName = namedCriteria.getQueryName();
			if (log.isDebugEnabled())
			{
				StringBuilder sb  = new StringBuilder("DealingServiceC.executeQuery: Query name : ");
				sb.append(queryName);
				log.debug(sb.toString());
			}
		}
		// Failures are reported on the message itself, as status FAILURE plus an error code and no
		// query result; the success path leaves the status untouched.
		if (queryName == null) {
			StringBuilder sb = new StringBuilder("DealingServiceC.executeQuery: ");
			sb.append("Query message does not have a query name");
			log.warn(sb.toString());
			msg.setStatus(MessageStatus.FAILURE);
			msg.addError("QUERY_NAME_NOT_SPECIFIED");
			return msg;
		}

		// A null NamedQuery is treated as an unregistered name and answered with
		// QUERY_NOT_SUPPORTED in the else branch.
		NamedQuery namedQuery = QueryFactory.newNamedQuery(queryName);
		if (namedQuery != null) {
			QueryResult queryResult=null;
			// The criteria must be bound as parameters before either overload runs, because both
			// read the query from namedQuery.
			namedQuery.setParameters(namedCriteria);
			Integer firstItem = queryCriteria.getFirstItem();
			Integer lastItem = queryCriteria.getLastItem();
			boolean isGetTotalCount = queryCriteria.isGetTotalCount();
			// Paging needs both bounds. If only one is given, say firstItem 0 with lastItem null,
			// the whole result set is fetched unpaged and the total-count flag is ignored.
			if (firstItem != null && lastItem != null) {
				queryResult =  executeQuery(namedQuery, firstItem.longValue(), lastItem.longValue(), isGetTotalCount);
			} else {
				queryResult =  executeQuery(namedQuery);
			}
			msg.setQueryResult(queryResult);
		} else {
			StringBuilder sb = new StringBuilder("DealingServiceC.executeQuery.WARN: ");
			sb.append("No named query registered with name : ").append(queryName);
			log.warn(sb.toString());
			msg.setStatus(MessageStatus.FAILURE);
			msg.addError("QUERY_NOT_SUPPORTED");
			return msg;
		}
		return msg;
	}

	/**
	 * Execute query with no paging
	 * @param namedQuery NamedQuery
	 * @return QueryResult
	 */
	public QueryResult executeQuery(NamedQuery namedQuery) {
		QueryResult queryResult = QueryMessageFactory.newQueryResult();
		try {
			Collection results = QueryFactory.getQueryService().findAll(namedQuery);
			if (results != null && !results.isEmpty()) {
				// Items are numbered in the collection's iteration order, so a three-row result
				// fills indexes 0, 1 and 2.
				int index = 0;
				Iterator iterator = results.iterator();
				while (iterator.hasNext()) {
					Object result = iterator.next();
					queryResult.addResultItem(result, index++);
				}
				// Without paging the page is the whole result, so count and total count are both
				// the collection size.
				queryResult.setCount(results.size());
				queryResult.setTotalCount(results.size());
				if (log.isDebugEnabled()) {
					StringBuilder sb = new StringBuilder("DealingServiceC.executeQuery: ");
					sb.append("Query name : ").append(namedQuery.getName()).append(" ");
					sb.append("result size : ").append(results.size());
					log.debug(sb.toString());
				}
			}
			else {
				if (log.isInfoEnabled()) {
					StringBuilder sb = new StringBuilder("DealingServiceC.executeQuery: ");
					sb.append("Result set is either null or empty for query : ").append(namedQuery.getName());
					log.info(sb.toString());
				}
			}
		} catch (IdcNoSuchObjectException noe) {
			StringBuilder sb = new StringBuilder("DealingServiceC.executeQuery: ");
			sb.append("result set is empty for query : ").append(namedQuery.getName());
			log.info(sb.toString());
		}
		return queryResult;
	}

	/**
	 * Execute query with paging
	 * @param namedQuery NamedQuery
	 * @param firstItem long
	 * @param lastItem long
	 * @param isGetTotalCount boolean
	 * @return QueryResult
	 */
	public QueryResult executeQuery(NamedQuery namedQuery, long firstItem, long lastItem, boolean isGetTotalCount) {
		// Unlike the unpaged overload, this passes namedQuery.getQuery() straight to a new
		// PageQueryService along with the caller's bounds.
		QueryResult queryResult = QueryMessageFactory.newQueryResult();

		// An empty result is reported by the query service as an exception.
		try {
			PageQueryService pqs = QueryFactory.newPageQueryService();
			com.galtaren.query.QueryResult pagedQueryResult = null;
			pagedQueryResult =  pqs.find(namedQuery.getQuery(), firstItem, lastItem, isGetTotalCount);
			Collection resultCollection = pagedQueryResult.getResultCollection();
			int index = 0;
			Iterator iterator = resultCollection.iterator();
			while (iterator.hasNext()) {
				Object result = iterator.next();
				queryResult.addResultItem(result, index++);
			}
			queryResult.setCount(resultCollection.size());
			// Count is the number of rows on this page, while the total count comes from the page
			// query service, so a page of 10 rows out of 250 matches can report count 10 and total
			// 250.
			long totalCount = pagedQueryResult.getTotalCount();
			queryResult.setTotalCount(totalCount);
		} catch (IdcNoSuchObjectException noe) {
			if (log.isInfoEnabled()) {
				StringBuilder sb = new StringBuilder("DealingServiceC.executeQuery: ");
				sb.append("no results found for query : ").append(namedQuery.getName());
				log.info(sb.toString());
			}
		}

		// Logged after the try block so the counts are reported for both a filled and an empty
		// result.
		if (log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder("DealingServiceC.executeQuery: ");
			sb.append("query : ").append(namedQuery.getName());
			sb.append(" , result count : ").append(queryResult.getCount());
			sb.append(" , result total count : ").append(queryResult.getTotalCount());
			log.debug(sb.toString());
		}
		return queryResult;
	}



}
