/*
 * Builds a read-all query over RequestC selecting orders whose workflow state map recorded its
 * last state change within a caller-given range of days, with no restriction on the state itself.
 * createQuery checks that both date strings are present. It parses them with OrderServiceUtil's
 * format and parseDayAfter and turns them into a half-open range on timeOfLastStateChange. A
 * missing or unparseable date is logged and yields a null query.
 */
package com.galtaren.finance.order;

import com.galtaren.finance.dealing.RequestC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * A Query which returns the list of orders based on timeOfLastStateChange
 *
 */
final class OrdersByLastStateChangeDateQuery extends NamedQueryC {
    private static final Log LOG = LogFactory.getLog( OrdersByLastStateChangeDateQuery.class );

    OrdersByLastStateChangeDateQuery() {
        this.setDataClass( RequestC.class );
        this.setDynamic( true );
    }

    /**
     * @see com.galtaren.query.NamedQueryC#createQuery()
     */
    protected DatabaseQuery createQuery() {
        final String fromDateParam = (String) getParameter("FromLastStateChangeDate");
        final String toDateParam = (String) getParameter("ToLastStateChangeDate");
        // Checked first so the message string is built only when debug output is enabled.
        if(LOG.isDebugEnabled())
            LOG.debug("OrdersByLastStateChangeDateQuery.createQuery - FromDate="+fromDateParam+", ToDate="+toDateParam);
        // Null is rejected before the try block, so only a real parse failure reaches the
        // ParseException handler; both paths log the same message and return null.
        if (fromDateParam == null || toDateParam == null)
        {
            LOG.error(createInvalidDatesMessage(fromDateParam, toDateParam));
            return null;
        }
        final Expression expression;
        try {
            final ExpressionBuilder eb = new ExpressionBuilder();
            // One path expression serves both comparisons, so the lower and upper bounds test the
            // same attribute.
            Expression timeExpr = eb.get("workflowStateMap").get("timeOfLastStateChange");
            final SimpleDateFormat dateRangeFormat = OrderServiceUtil.createDateRangeFormat();
            // The from bound is inclusive through greaterThanEqual; its parsed instant is
            // converted to java.sql.Date for the comparison.
            final Date fromDate = new Date(dateRangeFormat.parse(fromDateParam).getTime());
            // Both days are inclusive. The upper bound is the start of the day after the to day,
            // so if from and to are the same day, every change during that day qualifies.
            final Date toDate = OrderServiceUtil.parseDayAfter(dateRangeFormat, toDateParam);
            //this represents the date range expression
            expression = timeExpr.greaterThanEqual(fromDate).and(timeExpr.lessThan(toDate));
        }catch (ParseException pe) {
            LOG.error(createInvalidDatesMessage(fromDateParam, toDateParam), pe);
            return null;
        }
        // Reached only with a non-null expression, since every failure path above returns early.
        final ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(getDataClass());
        query.setSelectionCriteria(expression);
        return query;
    }

    private String createInvalidDatesMessage(final String fromDateParam, final String toDateParam) {
        return "Invalid Dates. Both dates should be specified in the yyyy-MM-dd format. "
        +"FromDate="+fromDateParam+",ToDate="+toDateParam+'.';
    }
}
