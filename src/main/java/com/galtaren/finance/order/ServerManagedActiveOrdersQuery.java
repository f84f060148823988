/*
 * Builds a read-all query over RequestC for active, persistent orders whose dependent workflow
 * state map is in the initial or partial state. createQuery starts from the state disjunction and
 * ANDs on each further filter in turn. These are an optional organization short name, an optional
 * comma-separated classification list, the active status and persistent flag, and an optional set
 * of virtual servers. Optional filters are skipped when their parameter is empty or null, so with
 * no parameters the query still matches every active persistent order in either state.
 */
package com.galtaren.finance.order;

import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;
import com.galtaren.workflow.State;

import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * A Query which returns the active, persistent orders in the initial or partial state,
 * optionally filtered by organization, request classification and virtual server.
 *
 */
final class ServerManagedActiveOrdersQuery extends NamedQueryC {
    private static final Log LOG = LogFactory.getLog( ActiveOrdersQuery.class );

    private static final RequestStateMBean REQUEST_STATE_MBEAN = DealingFacadeFactory.getRequestStateMBean();

    /**
     * Both states are fetched once at class load from the request state bean.
     */
    private static final State INITIAL_STATE = REQUEST_STATE_MBEAN.getInitialState();
    private static final State PARTIAL_STATE = REQUEST_STATE_MBEAN.getPartialState();

    ServerManagedActiveOrdersQuery() {
        this.setDataClass( RequestC.class );
        this.setDynamic( true );
    }

    /**
     * @see com.galtaren.query.NamedQueryC#createQuery()
     */
    protected DatabaseQuery createQuery() {
        final ExpressionBuilder eb = new ExpressionBuilder();
        final Expression state = eb.get("workflowStateMapDependent").get("state");
        // The or is built first and each later filter is ANDed onto the whole result, so every
        // later filter applies whichever of the two states matched.
        Expression resultExp = state.equal(INITIAL_STATE).or(state.equal(PARTIAL_STATE));

        final String orgShortName = (String)getParameter("OrgShortName");
        if (!OrderServiceUtil.isEmpty(orgShortName)) {
            final Expression orgExp = eb.get("organization").get("shortName").equal(orgShortName);
            resultExp = resultExp.and(orgExp);
        }

        final String classificiationShortNames = (String)getParameter("ClassificationList");
        // Uses OrderServiceUtil.isEmpty rather than a plain null check, so a missing parameter and
        // whatever that helper treats as empty both skip the filter.
        if (!OrderServiceUtil.isEmpty(classificiationShortNames)) {
            final Vector<String>  classifications = parseCommaSeparatedList(classificiationShortNames);
            final Expression limitreqClsfExp = eb.get("requestClassification").get("shortName").in(classifications);
            if (limitreqClsfExp != null) {
                resultExp = resultExp.and(limitreqClsfExp);
            }
        }

        final Expression activeExpr = eb.get("status").equal('A');
        resultExp = resultExp.and(activeExpr);

        final Expression persistentOrderExpr = eb.get("persistentOrder").equal(Boolean.TRUE);
        resultExp = resultExp.and(persistentOrderExpr);

        /*
         * Filters on virtual server at query level when a server collection is given.
         */
        final HashSet<String> virtualServers = (HashSet) getParameter("VirtualServersCollection");
        // The parameter must be a HashSet or null; another collection type fails the cast above
        // with ClassCastException, and null skips the filter.
        if (virtualServers != null) {
            final Expression serversExp = eb.get("virtualServer").in(virtualServers);
            if (serversExp != null) {
                resultExp = resultExp.and(serversExp);
            }
        }

        final ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(getDataClass());
        query.setSelectionCriteria(resultExp);
        return query;
    }

    /**
     * Splits on commas, skipping empty tokens and keeping surrounding spaces, so "X,,Y" gives X
     * and Y.
     */
    private Vector<String> parseCommaSeparatedList(final String commaSeparatedList) {
        final StringTokenizer st = new StringTokenizer(commaSeparatedList, ",");
        final Vector<String> orgs = new Vector<String>();
        while (st.hasMoreTokens()) orgs.add(st.nextToken());
        return orgs;
    }

}
