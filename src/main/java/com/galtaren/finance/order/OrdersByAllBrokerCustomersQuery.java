package com.galtaren.finance.order;

import com.galtaren.finance.dealing.RequestC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;
import com.galtaren.user.Organization;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * A dynamic named query reading the requests of all organizations whose
 * broker organization is the given one.
 *
 * @see com.galtaren.query.NamedQueryC
 */
final class OrdersByAllBrokerCustomersQuery extends NamedQueryC {

    /**
     * The log used to log all messages.
     */
    private static final Log LOG = LogFactory.getLog(
            OrdersByAllBrokerCustomersQuery.class);

    /**
     * The broker's organization.
     */
    private final Organization brokerOrganization;

    /**
     * Constructor.
     *
     * @param brokerOrganization the organization of the user
     */
    OrdersByAllBrokerCustomersQuery(final Organization brokerOrganization) {
        // The broker organization is fixed at construction, so each instance queries for a single
        // broker.
        this.brokerOrganization = brokerOrganization;
        /* Set data class required by superclass. */
        setDataClass(RequestC.class);
        /* Flag this as a dynamic query. */
        setDynamic(true);
    }

    /** {@inheritDoc} */
    protected DatabaseQuery createQuery() {
        ExpressionBuilder eb = new ExpressionBuilder();
        // The expression compares the customer organization's broker to this entity by reference,
        // so it must be a persisted organization.
        Expression expression = eb.get("organization").get("brokerOrganization").
                equal(brokerOrganization);

        ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(getDataClass());
        query.setSelectionCriteria(expression);
        return query;
    }
}
