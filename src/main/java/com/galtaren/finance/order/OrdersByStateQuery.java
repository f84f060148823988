/*
 * Builds a read-all query over RequestC for orders whose workflow state map is in the state named
 * by the State parameter. createQuery resolves the name to a State entity through the
 * ReadNamedEntityC reader held by each instance, then filters on equality with that entity. An
 * unresolvable parameter is logged and yields a null query.
 */
package com.galtaren.finance.order;

import com.galtaren.finance.dealing.RequestC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Constructs a query that returns orders for a specified
 * state.
 *
 */
final class OrdersByStateQuery extends NamedQueryC {
    private static final Log LOG = LogFactory.getLog(OrdersByStateQuery.class);

    private final ReadNamedEntityC namedEntityReader;

    OrdersByStateQuery(){
        this.namedEntityReader = new ReadNamedEntityC();
        this.setDataClass( RequestC.class );
        this.setDynamic( true );
    }
    
    /**
     * @see com.galtaren.query.NamedQueryC#createQuery()
     */
    protected DatabaseQuery createQuery()
    {
        final Object stateParameter = getParameter("State");
        final State state = getState(stateParameter);
        // Covers both a parameter that is not a String and a null result from the reader.
        if (state == null)
        {
            LOG.error("Unregognized or invalid state: " + stateParameter);
            return null;
        }
        final ExpressionBuilder eb = new ExpressionBuilder();
        final Expression expression = eb.get("workflowStateMap").get("state").equal(state);
        final ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(getDataClass());
        query.setSelectionCriteria(expression);
        return query;
    }

    private final State getState(final Object parameter) {
        // Null and any non-String value fail the instanceof test and give null without calling the
        // reader.
        if (!(parameter instanceof String))
            return null;
        // The reader is asked for a StateC entity with this name, and its result is cast to State.
        return (State)namedEntityReader.execute(StateC.class, parameter.toString());
    }

}
