package com.galtaren.finance.order;

import com.galtaren.finance.dealing.RequestC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;

import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * A dynamic named query reading the requests of an organization whose
 * legal entities match a comma separated list of account short names.
 *
 * @see com.galtaren.query.NamedQueryC
 */
final class OrdersByAccountQuery extends NamedQueryC {

    /**
     * The log used to log all messages.
     */
    private static final Log LOG = LogFactory.getLog(
            OrdersByAccountQuery.class);

    /**
     * Constructor.
     */
    OrdersByAccountQuery() {
        /* Set data class required by superclass. */
        setDataClass(RequestC.class);
        /* Flag this as a dynamic query. */
        setDynamic(true);
    }

    /** {@inheritDoc} */
    protected DatabaseQuery createQuery() throws IllegalArgumentException {
        // Both parameters are mandatory, and a missing or empty one raises
        // IllegalArgumentException before any query is built.
        final String orgShortName = getValidNonEmptyParameter("OrgShortName");
        final String acctShortNames = getValidNonEmptyParameter(
                "AcctShortNameList");
        // create a vector of acct short names
        StringTokenizer st = new StringTokenizer(acctShortNames, ",");
        final Vector accts = new Vector();
        while (st.hasMoreTokens()) {
            accts.add(st.nextToken());
        }

        ExpressionBuilder eb = new ExpressionBuilder();
        Expression e1 = eb.get("organization").get("shortName").
                equal(orgShortName);
        // The anyOf call matches a request if any one of its organization's legal entities has a
        // listed short name.
        Expression e2 = eb.get("organization").anyOf("legalEntities").
                get("shortName").in(accts);
        // combine above two expressions with an 'and'
        Expression expression = e1.and(e2);
        ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(getDataClass());
        query.setSelectionCriteria(expression);

        return query;
    }

    /**
     * Retrieve a QueryParameter, checking that it is valid and non-empty.
     *
     * @param parmeterName the name of the parameter to retrieve
     * @return the single parameter value
     */
    private String getValidNonEmptyParameter(final String parmeterName) {
        final String parameterValue = (String) getParameter(parmeterName);
        if (parameterValue == null || parameterValue.length() == 0) {
            throw new IllegalArgumentException("Mandatory parameter " +
                    parmeterName + "is not present or empty");
        }
        return parameterValue;
    }

}
