/*
 * Builds a dynamic read-all query over RequestC rows that are in the initial or partial workflow
 * state, have status 'A' and are flagged persistent. Optional parameters narrow the result
 * further: a virtual server name, and comma-separated lists of organization and classification
 * short names. Each optional filter is ANDed onto the state condition only when its parameter is
 * present. The constructor fixes the data class, and createQuery reads the current parameters each
 * time it assembles the criteria.
 */
package com.galtaren.finance.order;

import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;
import com.galtaren.workflow.State;

import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * This query selects the active persistent orders in initial or partial state.
 *
 * @see com.galtaren.finance.dealing.RequestC
 */
final class ActiveOrdersQuery extends NamedQueryC
{

    /**
     * Logger instance.
     */
    private static final Log LOG = LogFactory.getLog(ActiveOrdersQuery.class);

    /**
     * <code>RequestState</code> bean.
     */
    private static final RequestStateMBean REQUEST_STATE_MBEAN = DealingFacadeFactory.getRequestStateMBean();

    /**
     * Initial state.
     */
    private static final State INITIAL_STATE = REQUEST_STATE_MBEAN.getInitialState();

    /**
     * Partial state.
     */
    private static final State PARTIAL_STATE = REQUEST_STATE_MBEAN.getPartialState();

    /**
     * Constructs a new <code>ActiveOrdersQuery.</code>
     */
    ActiveOrdersQuery()
    {
        // createQuery reads this back through getDataClass as the ReadAllQuery's reference class.
        setDataClass(RequestC.class);
        setDynamic(true);
    }

    /**
     * Create the query.
     *
     * @return DatabaseQuery - The database query.
     */
    @SuppressWarnings("unchecked")
    protected DatabaseQuery createQuery()
    {
        // One builder is shared by every sub-expression so that all of them refer to the same
        // RequestC row.
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression state = eb.get("workflowStateMapDependent").get("state");
        // States are compared by object. INITIAL_STATE and PARTIAL_STATE are read from the request
        // state bean once, when the class loads.
        Expression resultExp = state.equal(INITIAL_STATE).or(state.equal(PARTIAL_STATE));
        String virtualServerName = (String) getParameter(OrderQueryParameters.PARAM_VIRTUAL_SERVER_NAME);
        // A null virtual server name adds no server filter, so orders from every server match.
        Expression virtServerExp = (virtualServerName == null) ? null : eb.get("virtualServer").equal(virtualServerName);
        if (virtServerExp != null)
            resultExp = resultExp.and(virtServerExp);

        // For example, "ORG1,ORG2" adds organization.shortName IN (ORG1, ORG2). A value made only
        // of commas parses to an empty list and adds nothing.
        String orgShortNames = (String) getParameter(OrderQueryParameters.PARAM_ORG_SHORT_NAME_LIST);
        if(!OrderServiceUtil.isEmpty(orgShortNames)){
            Vector<String> orgs = parseCommaSeparatedList(orgShortNames);
            Expression orgsExp = orgs.isEmpty() ? null : eb.get("organization").get("shortName").in(orgs);
            if (orgsExp != null)
                resultExp = resultExp.and(orgsExp);
        }

        // Uses the same comma-separated format as the organization list, matched against
        // requestClassification.shortName.
        String classificiationShortNames = (String) getParameter(OrderQueryParameters.PARAM_CLASSIFICATION_LIST);
        if(!OrderServiceUtil.isEmpty(classificiationShortNames)){
            Vector<String> classifications = parseCommaSeparatedList(classificiationShortNames);
            Expression limitreqClsfExp = eb.get("requestClassification").get("shortName").in(classifications);
            if (limitreqClsfExp != null)
                resultExp = resultExp.and(limitreqClsfExp);
        }

        //only orders with active status
        Expression activeExpr = eb.get("status").equal('A');
        // The status and persistence conditions are ANDed last and apply whichever optional
        // filters were added.
        resultExp = resultExp.and(activeExpr);

        //only persistent orders
        Expression persistentOrderExpr = eb.get("persistentOrder").equal(true);
        resultExp = resultExp.and(persistentOrderExpr);

        // Only the selection criteria are set; every other query option keeps its ReadAllQuery
        // default.
        ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(getDataClass());
        query.setSelectionCriteria(resultExp);
        return query;
    }

    /**
     * StringTokenizer skips empty tokens but keeps surrounding spaces, so "A, B,,C" yields "A", "
     * B" and "C".
     */
    private Vector<String> parseCommaSeparatedList(String commaSeparatedList){
        StringTokenizer st = new StringTokenizer(commaSeparatedList, ",");
        Vector<String> orgs = new Vector<String>();
        while (st.hasMoreTokens()) {
            orgs.add(st.nextToken());
        }
        return orgs;
    }
}
