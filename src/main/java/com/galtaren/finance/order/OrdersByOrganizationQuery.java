/*
 * Builds a read-all query over RequestC for orders whose organization short name is one of a
 * comma-separated list given in the OrgShortNameList parameter. The list is split into a Vector
 * and used in an in expression; an empty list produces a null query.
 */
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
 * A Query which returns the list of orders based on organization
 *
 */
final class OrdersByOrganizationQuery extends NamedQueryC
{

    private static final Log LOG = LogFactory.getLog( OrdersByOrganizationQuery.class );

    OrdersByOrganizationQuery() {
        this.setDataClass( RequestC.class );
        this.setDynamic( true );
    }

    /**
     * @see com.galtaren.query.NamedQueryC#createQuery()
     */
    protected DatabaseQuery createQuery()
    {
        final String orgShortNames = (String) getParameter("OrgShortNameList");
        // A null parameter makes this constructor throw NullPointerException. Empty tokens are
        // skipped and spaces kept, so "A,,B" gives A and B while "A, B" gives A and " B".
        final StringTokenizer st = new StringTokenizer(orgShortNames, ",");
        final Vector orgs = new Vector();
        while (st.hasMoreTokens()) orgs.add(st.nextToken());
        // An empty string, or one made only of commas, leaves no names, and null is returned
        // without logging.
        if (orgs.isEmpty())
        {
            return null;
        }
        final ExpressionBuilder eb = new ExpressionBuilder();
        final Expression expression = eb.get("organization").get("shortName").in(orgs);
        final ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(getDataClass());
        query.setSelectionCriteria(expression);
        return query;
    }

}
