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

final class OrderByCreatedDateQuery extends NamedQueryC
{

    /**
     * Logger instance.
     */
    private static final Log LOG = LogFactory.getLog(OrdersByLastStateChangeDateQuery.class);

    /**
     * Constructs a new <code>OrderByCreatedDateQuery.</code>
     */
    OrderByCreatedDateQuery()
    {
        setDataClass(RequestC.class);
        setDynamic(true);
    }

    /**
     * Creates the query.
     *
     * @return DatabaseQuery - the database query / null if error occcurs.
     */
    @SuppressWarnings("unchecked")
    protected final DatabaseQuery createQuery()
    {
        String fromDateParam = (String) getParameter(OrderQueryParameters.PARAM_FROM_CREATED_DATE);
        String toDateParam   = (String) getParameter(OrderQueryParameters.PARAM_TO_CREATED_DATE);

        try
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("OrderByCreatedDateQuery.createQuery - FromDate=" + fromDateParam + ", ToDate=" + toDateParam);
            }

            // Both dates are required here; unlike OrderQueryByExample, one missing date is not
            // filled from the other, and null is returned so no orders are read.
            if ((fromDateParam == null) || (toDateParam == null))
            {
                LOG.error(createInvalidDatesMessage(fromDateParam, toDateParam));
                return null;  // Return no orders.
            }

            SimpleDateFormat dateRangeFormat = OrderServiceUtil.createDateRangeFormat();

            // Dates are parsed with the shared date range format; any parse failure falls to the
            // catch block and returns null.
            Date fromDate     = new Date(dateRangeFormat.parse(fromDateParam).getTime());
            Date toDate       = OrderServiceUtil.parseDayAfter(dateRangeFormat, toDateParam);

            ExpressionBuilder eb        = new ExpressionBuilder();
            Expression        e1        = eb.get("createdDateTime");
            // The range covers whole days; with a date-only format, "2020-01-01" to
            // "2020-01-01" matches any time on that day (end is the start of the next day, exclusive).
            Expression        expression = e1.greaterThanEqual(fromDate).and(e1.lessThan(toDate));

            ReadAllQuery query = new ReadAllQuery();
            query.setReferenceClass(getDataClass());
            query.setSelectionCriteria(expression);

            return query;
        }
        catch (ParseException e)
        {
            LOG.error(createInvalidDatesMessage(fromDateParam, toDateParam), e);
            return null;  // Return no orders.
        }
    }

    /**
     * Creates an error message for invalid From and To dates.
     *
     * @param fromDateParam the from date.
     * @param toDateParam   the to date.
     *
     * @return String the error message.
     */
    private String createInvalidDatesMessage(String fromDateParam, String toDateParam)
    {
        return new StringBuilder().append("Invalid Dates. Both dates should be specified in the yyyy-MM-dd format. ").append(
                "FromDate=").append(fromDateParam).append(",ToDate=").append(toDateParam).append('.').toString();
    }
}
