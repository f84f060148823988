/*
 * Builds a read-all query over RequestC for orders in a fixed state, given at construction, whose
 * last state change lies between the previous and the current trade date. createQuery asks the
 * end-of-day service for the current trade date on every call. The window therefore moves with the
 * trade date rather than being fixed when the object is made.
 */
package com.galtaren.finance.order;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.query.NamedQueryC;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.State;

import java.sql.Date;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Reads all orders in the given state, that changed their states within
 * the last business day.
 * 
 */
final class RecentStateChangeOrdersQuery extends NamedQueryC{

    private final State state;
    
    RecentStateChangeOrdersQuery(final State state){
        this.setDataClass( RequestC.class );
        this.setDynamic( true );
        this.state = state;
    }
    
    
    /**
     * @see com.galtaren.query.NamedQueryC#createQuery()
     */
    protected final DatabaseQuery createQuery() {
        final ExpressionBuilder eb = new ExpressionBuilder();
        final Expression stateExpr = eb.get("workflowStateMap").get("state").equal(state);
        final IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
        final IdcDate previousTradeDate = currentTradeDate.previousDate();
        final Date fromDate = previousTradeDate.asSqlDate();
        final Date toDate = currentTradeDate.asSqlDate();
        final Expression timeExpr = eb.get("workflowStateMap").get("timeOfLastStateChange");
        // The window is half-open the other way from the parameter-driven queries. It runs
        // strictly after the previous trade date and up to and including the current one, compared
        // as java.sql.Date values.
        final Expression dateRangeExpr = timeExpr.greaterThan(fromDate).and(timeExpr.lessThanEqual(toDate));
        final Expression expression = stateExpr.and(dateRangeExpr);
        final ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(getDataClass());
        query.setSelectionCriteria(expression);
        return query;
    }

}
