/*
 * Builds a read-all query over RequestC for orders whose workflow state map is in the
 * accepted-verified state and whose last state change falls in a caller-given date range.
 * createQuery reads the two date strings from the query parameters and parses them with the format
 * from OrderServiceUtil. It then combines a range expression and a state expression into one
 * selection criterion. Missing or unparseable dates are logged and produce a null query instead of
 * an exception.
 */
package com.galtaren.finance.order;

import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;
import com.galtaren.workflow.State;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * A Query which returns the orders placed between the input from and
 * to execution date where the state is the accepted-verified state.
 *
 */
final class OrdersByExecutionDate extends NamedQueryC {
    private static final Log LOG = LogFactory.getLog(OrdersByExecutionDate.class);

    private static final RequestStateMBean REQUEST_STATE_MBEAN = DealingFacadeFactory.getRequestStateMBean();
    /**
     * Looked up once at class load from the request state bean, so every query built by this class
     * compares against the same State object.
     */
    private static final State ACCEPTED_VERIFIED = REQUEST_STATE_MBEAN.getAcceptedVerifiedState();

    OrdersByExecutionDate() {
        this.setDataClass( RequestC.class );
        this.setDynamic(true);
    }

    /**
     * @see com.galtaren.query.NamedQueryC#createQuery()
     */
    protected DatabaseQuery createQuery() {
        final String fromDateParam = (String) getParameter("FromExecutionDate");
        final String toDateParam = (String) getParameter("ToExecutionDate");
        try {
            // The guard skips building the concatenated message when debug logging is off.
            if(LOG.isDebugEnabled())
                LOG.debug("OrdersByExecutionDate.createQuery - FromDate="+fromDateParam+", ToDate="+toDateParam);
            // Both bounds are required, and they are checked before parsing. A null would
            // otherwise reach parse and throw NullPointerException rather than the ParseException
            // handled below.
            if (fromDateParam == null || toDateParam == null)
            {
                LOG.error(createInvalidDatesMessage(fromDateParam, toDateParam));
                return null;
            }
            SimpleDateFormat dateRangeFormat = OrderServiceUtil.createDateRangeFormat();
            final Date fromDate = new Date(dateRangeFormat.parse(fromDateParam).getTime());
            // The upper bound is compared with lessThan below, so it is exclusive. It comes from
            // parseDayAfter on the to string rather than the plain parse used for the from bound.
            final Date toDate = OrderServiceUtil.parseDayAfter(dateRangeFormat, toDateParam);
            final ExpressionBuilder eb = new ExpressionBuilder();
            //this represents the date range expression
            final Expression dateRangeExpr = eb.get("workflowStateMap").get("timeOfLastStateChange").greaterThanEqual(fromDate)
            .and(eb.get("workflowStateMap").get("timeOfLastStateChange").lessThan(toDate));
            //now get state expression
            final Expression stateExpr = eb.get("workflowStateMap").get("state").equal(ACCEPTED_VERIFIED);

            final Expression expression = dateRangeExpr.and(stateExpr);
            final ReadAllQuery query = new ReadAllQuery();
            // The query reads instances of the data class set in the constructor, RequestC,
            // filtered by the combined range-and-state expression.
            query.setReferenceClass(getDataClass());
            query.setSelectionCriteria(expression);
            return query;
        }catch (ParseException pe) {
            // A parse failure of either bound ends here: the raw parameters and the exception are
            // logged, and null is returned, as in the missing-date case.
            LOG.error(createInvalidDatesMessage(fromDateParam, toDateParam), pe);
            return null;
        }
    }

    /**
     * Shared by the missing and unparseable cases; it echoes both raw parameter values, null
     * included.
     */
    private String createInvalidDatesMessage(final String fromDateParam, final String toDateParam) {
        return "Invalid Dates. Both dates should be specified in the yyyy-MM-dd format. "
        +"FromDate="+fromDateParam+",ToDate="+toDateParam+'.';
    }
}
