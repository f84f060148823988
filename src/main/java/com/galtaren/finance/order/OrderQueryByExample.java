package com.galtaren.finance.order;

import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * This query selects the orders from <code>OrderC</code> table.
 * Only supports those search parameters that are actually supplied.
 *
 * @see com.galtaren.finance.dealing.RequestC
 */
final class OrderQueryByExample extends NamedQueryC
{

    /**
     * Logger.
     */
    private static final Log LOG = LogFactory.getLog(OrdersByStateQuery.class);

    /**
     * <code>RequestState</code> bean.
     */
    private static final RequestStateMBean REQUEST_STATE_MBEAN = DealingFacadeFactory.getRequestStateMBean();

    /**
     * ACCEPTED_VERIFIED state.
     */
    private static final State ACCEPTED_VERIFIED = REQUEST_STATE_MBEAN.getAcceptedVerifiedState();

    /**
     * Constructs a new <code>OrderQueryByExample.</code>
     */
    OrderQueryByExample()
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
    protected DatabaseQuery createQuery()
    {
        // Each helper appends a criterion only when its parameters are present and valid, so
        // omitted parameters never narrow the search.
        List<Expression> expressions = new ArrayList<Expression>(3);
        addStatesExpression(expressions);
        addOrganizationsExpression(expressions);
        addAccountsExpression(expressions);
        addBrokerCustomersExpression(expressions);
        addCreatedDateExpression(expressions);
        addExecutionDateExpression(expressions);
        addLastStateChangeDateExpression(expressions);
        addOrderIDExpression(expressions);

        // Return no results if everything is empty.
        //
        if (expressions.isEmpty())
        {
            // With no usable criteria null is returned, rather than a query that would read every
            // order.
            return null;
        }

        Expression expression = expressions.get(0);

        for (int i = 1; i < expressions.size(); i++)
        {
            // Criteria are combined with AND, so every supplied filter must match.
            expression = expression.and(expressions.get(i));
        }

        ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(getDataClass());
        query.setSelectionCriteria(expression);

        return query;
    }

    /**
     * Adds an expression for an order's ID.
     *
     * @param expressions the list of expressions to which the new expression will be added.
     */
    private void addOrderIDExpression(List<Expression> expressions)
    {
        String parameter = getNormalizedStringParameter(OrderQueryParameters.PARAM_ORDER_ID);

        if (parameter.length() == 0)
        {
           return;
        }

        expressions.add(new ExpressionBuilder().get("orderId").equal(parameter));
    }

    /**
     * Adds an expression for order's state(s).
     *
     * @param expressions the list of expressions to which the new expression will be added.
     */
    private void addStatesExpression(List<Expression> expressions)
    {
        String parameter = getNormalizedStringParameter(OrderQueryParameters.PARAM_STATE_SHORTN_NAME_LIST);

        if (parameter.length() == 0)
        {
            return;
        }

        // Unknown state names are logged and dropped; if none resolve, no state filter is added at
        // all, which widens rather than empties the result.
        Vector<State>  states = new Vector<State>(0);
        StringTokenizer st = new StringTokenizer(parameter, ",");

        while (st.hasMoreTokens())
        {
            ReadNamedEntityC namedEntityReader = new ReadNamedEntityC();
            String stateShortName = st.nextToken();
            State state = (State) namedEntityReader.execute(StateC.class, stateShortName);

            if (state == null)
            {
                LOG.warn("OrderQueryByExample.addStatesExpression() - Unknown state's short name is passed in a state list: " + stateShortName);
            }
            else
            {
                states.add(state);
            }
        }

        if (states.isEmpty())
        {
            return;
        }

        expressions.add(new ExpressionBuilder().get("workflowStateMap").get("state").in(states));
    }

    /**
     * Adds an expression for an organizations.
     *
     * @param expressions the list of expressions to which the new expression will be added.
     */
    private void addOrganizationsExpression(List<Expression> expressions)
    {
        String parameter = getNormalizedStringParameter(OrderQueryParameters.PARAM_ORG_SHORT_NAME_LIST);

        if (parameter.length() == 0)
        {
            return;
        }

        Vector<String> orgs = OrderServiceUtil.convertToVector(parameter);

        if (orgs.isEmpty())
        {
            return;
        }

        expressions.add(new ExpressionBuilder().get("organization").get("shortName").in(orgs));
    }

    /**
     * Adds an expression for an accounts.
     *
     * @param expressions the list of expressions to which the new expression will be added.
     */
    private void addAccountsExpression(List<Expression> expressions)
    {
        String paramOrgShortName = getNormalizedStringParameter(OrderQueryParameters.PARAM_ORG_SHORT_NAME);
        String paramAccts        = getNormalizedStringParameter(OrderQueryParameters.PARAM_ACCT_SHORT_NAME_LIST);

        // Accounts are only filtered when an organization short name is also given, because the
        // legal entities are looked up under that organization.
        if ((paramOrgShortName.length() == 0) || (paramAccts.length() == 0))
        {
            return;
        }

        Vector<String> accts = OrderServiceUtil.convertToVector(paramAccts);

        if (accts.isEmpty())
        {
            return;
        }

        ExpressionBuilder eb = new ExpressionBuilder();
        Expression e1 = eb.get("organization").get("shortName").equal(paramOrgShortName);
        // anyOf matches when at least one of the organization's legal entities has a listed short
        // name.
        Expression e2 = eb.get("organization").anyOf("legalEntities").get("shortName").in(accts);

        expressions.add(e1.and(e2));
    }

    /**
     * Adds an expression for a broker and customer.
     *
     * @param expressions the list of expressions to which the new expression will be added.
     */
    private void addBrokerCustomersExpression(List<Expression> expressions)
    {
        String brokerOrgShorName = getNormalizedStringParameter(OrderQueryParameters.PARAM_BROKER_ORG_SHORT_NAME);

        if (brokerOrgShorName.length() == 0)
        {
            return;
        }

        ExpressionBuilder eb = new ExpressionBuilder();
        expressions.add(eb.get("organization").get("brokerOrganization").get("shortName").equal(brokerOrgShorName));
    }

    /**
     * Adds an expression for an order's created date range.
     *
     * @param expressions the list of expressions to which the new expression will be added.
     */
    private void addCreatedDateExpression(List<Expression> expressions)
    {
        String fromDateParam = getNormalizedStringParameter(OrderQueryParameters.PARAM_FROM_CREATED_DATE);
        String toDateParam   = getNormalizedStringParameter(OrderQueryParameters.PARAM_TO_CREATED_DATE);

        if ((fromDateParam.length() == 0) && (toDateParam.length() == 0))
        {
            return;
        }

        // A single supplied date is used for both ends, so the range covers that one day, for
        // example only "2020-03-05".
        if (fromDateParam.length() == 0)
        {
            fromDateParam = toDateParam;
        }

        if (toDateParam.length() == 0)
        {
            toDateParam = fromDateParam;
        }

        try
        {
            SimpleDateFormat dateRangeFormat = OrderServiceUtil.createDateRangeFormat();

            Date fromDate = new Date(dateRangeFormat.parse(fromDateParam).getTime());
            Date toDate   = OrderServiceUtil.parseDayAfter(dateRangeFormat, toDateParam);

            ExpressionBuilder eb = new ExpressionBuilder();

            Expression e1 = eb.get("createdDateTime");
            Expression expression = e1.greaterThanEqual(fromDate).and(e1.lessThan(toDate));

            expressions.add(expression);        }
        catch (ParseException e)
        {
            // An unparseable date is logged and the criterion is skipped, so the query runs
            // without this date filter instead of failing.
            LOG.error(createInvalidDatesMessage(fromDateParam, toDateParam), e);
        }
    }

    /**
     * Adds an expression for an order's execution (accepted/verified) date range.
     *
     * @param expressions the list of expressions to which the new expression will be added.
     */
    private void addExecutionDateExpression(List<Expression> expressions)
    {
        String fromDateParam = getNormalizedStringParameter(OrderQueryParameters.PARAM_FROM_EXECUTION_DATE);
        String toDateParam   = getNormalizedStringParameter(OrderQueryParameters.PARAM_TO_EXECUTION_DATE);

        if ((fromDateParam.length() == 0) && (toDateParam.length() == 0))
        {
            return;
        }

        if (fromDateParam.length() == 0)
        {
            fromDateParam = toDateParam;
        }

        if (toDateParam.length() == 0)
        {
            toDateParam = fromDateParam;
        }

        try
        {
            SimpleDateFormat dateRangeFormat = OrderServiceUtil.createDateRangeFormat();

            Date fromDate = new Date(dateRangeFormat.parse(fromDateParam).getTime());
            Date toDate   = OrderServiceUtil.parseDayAfter(dateRangeFormat, toDateParam);

            ExpressionBuilder eb = new ExpressionBuilder();

            Expression e1 =
                    eb.get("workflowStateMap").get("timeOfLastStateChange").greaterThanEqual(fromDate).and(
                            eb.get("workflowStateMap").get("timeOfLastStateChange").lessThan(toDate));

            // The execution date is the last state change time of orders whose state is
            // ACCEPTED_VERIFIED.
            Expression e2 = eb.get("workflowStateMap").get("state").equal(ACCEPTED_VERIFIED);

            expressions.add(e1.and(e2));
        }
        catch (ParseException e)
        {
            LOG.error(createInvalidDatesMessage(fromDateParam, toDateParam), e);
        }
    }

    /**
     * Adds an expression for an order's last state change date range.
     *
     * @param expressions the list of expressions to which the new expression will be added.
     */
    private void addLastStateChangeDateExpression(List<Expression> expressions)
    {
        String fromDateParam = getNormalizedStringParameter(OrderQueryParameters.PARAM_FROM_LAST_STATE_CHANGE_DATE);
        String toDateParam   = getNormalizedStringParameter(OrderQueryParameters.PARAM_TO_LAST_STATE_CHANGE_DATE);

        if ((fromDateParam.length() == 0) && (toDateParam.length() == 0))
        {
            return;
        }

        if (fromDateParam.length() == 0)
        {
            fromDateParam = toDateParam;
        }

        if (toDateParam.length() == 0)
        {
            toDateParam = fromDateParam;
        }

        try
        {
            SimpleDateFormat dateRangeFormat = OrderServiceUtil.createDateRangeFormat();

            Date fromDate = new Date(dateRangeFormat.parse(fromDateParam).getTime());
            Date toDate   = OrderServiceUtil.parseDayAfter(dateRangeFormat, toDateParam);

            ExpressionBuilder eb = new ExpressionBuilder();

            expressions.add(
                    eb.get("workflowStateMap").get("timeOfLastStateChange").greaterThanEqual(fromDate)
                            .and(eb.get("workflowStateMap").get("timeOfLastStateChange").lessThan(toDate)));
        }
        catch (ParseException e)
        {
            LOG.error(createInvalidDatesMessage(fromDateParam, toDateParam), e);
        }
    }

    /**
     * Get query parameter and normalize it (non-string and empty values become an empty string).
     *
     * @param aName String
     *
     * @return String
     */
    private String getNormalizedStringParameter(String aName)
    {
        Object parameter = getParameter(aName);

        // Non-string values, null and empty strings all become "", so callers test length() == 0
        // instead of null.
        if((parameter instanceof String) && (((String) parameter).length() != 0))
        {
            return (String) parameter;
        }

        return "";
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
        return
            new StringBuilder().append("Invalid Dates. Both dates should be specified in the yyyy-MM-dd format. ").
                append("FromDate: ").append(fromDateParam).append(", ToDate: ").append(toDateParam).append('.').toString();
    }
}
