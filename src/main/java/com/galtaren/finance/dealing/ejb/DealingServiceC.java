package com.galtaren.finance.dealing.ejb;

import com.galtaren.finance.dealing.DealingServiceFactory;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.message.query.QueryResult;
import com.galtaren.query.NamedQuery;
import com.galtaren.rule.ejb.RuleBasedWorkflowServiceC;

/**
 * The abstract dealing service controller.
 * <P>The dealing service controller allows a mechanism to query and retrieve
 * quotes.
 */
public abstract class DealingServiceC extends RuleBasedWorkflowServiceC {

	/**
	 * Resolved once, when the field is initialized for each instance, and shared by all three
	 * executeQuery overloads.
	 */
	com.galtaren.finance.dealing.DealingService dealingService = DealingServiceFactory.getDealingService();

	/**
	 * Public entry for query messages. The overloads below are protected helpers for subclasses
	 * running named queries.
	 */
	public QueryMessage executeQuery(QueryMessage msg) {
		return dealingService.executeQuery(msg);
	}

	/**
     * Executes the query with the supplied parameters (if any).
	 *
     * @param  namedQuery  		The named query.
     * @return        			The query result.
     */
	protected QueryResult executeQuery(NamedQuery namedQuery) {
		return dealingService.executeQuery(namedQuery);
	}

	/**
     * Executes the query with the supplied parameters (if any) and limits the result set to the given range of items.
	 *
     * @param  namedQuery  		The named query.
     * @param  firstItem   		The ordinal position of the first item in the result set.
     * @param  lastItem   		The ordinal position of the last item in the result set.
     * @param  isGetTotalCount	True to also retrieve the total count, else false.
     * @return        			The query result.
     */
	protected QueryResult executeQuery(NamedQuery namedQuery, long firstItem, long lastItem, boolean isGetTotalCount) {
		// The range bounds and the total-count flag are passed unchanged to the dealing service.
		return dealingService.executeQuery(namedQuery, firstItem, lastItem, isGetTotalCount);
	}
}
