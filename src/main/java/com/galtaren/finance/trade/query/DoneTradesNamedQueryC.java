/*
 * Builds an EclipseLink ReadAllQuery over FXTrade for one of five named lookups of done trades: by
 * transaction ID, by trade date, by customer reference ID, by provider ID or by execution time.
 * The public constructor stores the NamedCriteria's parameters and query name, and createQuery
 * later uses the name to pick one expression builder. Each builder reads its own named parameters
 * through getParameter and returns null when they are missing or unparseable. A non-null result is
 * then ANDed with a filter that keeps only verified, confirmed or manual trades entered by the
 * stored session user. Any null along the way makes createQuery return null instead of a query.
 */
package com.galtaren.finance.trade.query;

import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.trade.configuration.TradeServiceConstants;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.query.NamedQueryC;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

public class DoneTradesNamedQueryC
	extends NamedQueryC
{
    /**
     * Created per instance from getClass(), so a subclass logs under its own class name.
     */
    protected Log log = LogFactory.getLog(this.getClass());
    protected String queryName;
    /**
     * SimpleDateFormat keeps parse state and is not thread-safe, so callers sharing this static
     * instance parse while synchronized on it.
     */
    public final static SimpleDateFormat DONE_TRADES_DATE_DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Compared with each trade's entryUser in getTradeStateUserExpression, so results are limited
     * to trades this user entered.
     */
    User originalSessionUser;
    

    /**
     * setParameters runs before the query name is stored; createQuery reads both the parameters
     * and queryName.
     */
    public DoneTradesNamedQueryC (NamedCriteria crt, User originalSessionUser)
    {
        this();
        setDataClass(FXTrade.class);
        setDynamic(true);
        this.originalSessionUser = originalSessionUser;
        setParameters(crt);
        this.queryName = crt.getQueryName();
    }

    /**
     * Leaves queryName null, so createQuery on an instance built this way falls into the
     * invalid-name branch and returns null.
     */
    protected DoneTradesNamedQueryC ()
    {
    }
      

    /**
     * Returns null rather than throwing when the name is unknown or the chosen builder rejects its
     * parameters, so callers must handle a null query.
     */
    protected DatabaseQuery createQuery ()
    {
        ReadAllQuery query = null;

        Expression expr = null;
        // The name match is exact and case-sensitive; a null queryName matches none of the
        // branches.
        if ("DoneTradesById".equals(queryName))
        {
        	expr = getDoneTradesByIdExpression();
        }
        else if ("DoneTradesByDate".equals(queryName))
        {
        	expr = getDoneTradesByDateExpression();
        }
        else if ("DoneTradesByCustomerId".equals(queryName))
        {
        	expr = getDoneTradesByCustomerIdExpression();
        }
        else if ("DoneTradesByProviderId".equals(queryName))
        {
        	expr = getDoneTradesByProviderIdExpression();
        }
        else if ("DoneTradesByExecDate".equals(queryName))
        {
        	expr = getDoneTradesByExecDateExpression();
        }
        else
        {
        	log.error("DoneTradesNamedQueryC.DoneTradesByDate - Invalid query name specified.");
        }
        
        // The state and user filter is added only to a valid lookup expression, so it never runs
        // as a query on its own.
        if (expr != null)
        {
        	expr = expr.and(getTradeStateUserExpression());
            query = new ReadAllQuery();
            query.setReferenceClass(getDataClass());
            query.setSelectionCriteria(expr);
        }
        
        return query;
        
    }
    
    
    
    /**
     * Takes a comma-separated transactionId value; null, empty or whitespace-only input is logged
     * and yields null.
     */
    protected Expression getDoneTradesByIdExpression ()
    {
        ExpressionBuilder eb = new ExpressionBuilder();
        String idParam = (String)getParameter("transactionId");
        
        String[] ids;
        if (idParam == null || idParam.trim().length() == 0)
        {
        	log.error("DoneTradesNamedQueryC.DoneTradesById Transaction IDs not specified. tid=" + idParam);
        	return null;
        }
        else
        	ids = IdcUtilC.getSubstring(idParam, ",");

        if (log.isDebugEnabled())
        	log.debug("DoneTradesNamedQueryC.DoneTradesById - Transaction IDs = " + ids);
        
        Expression expr = eb.get("transactionID").in(ids);
        return expr;
    }

    
    
    /**
     * Requires both FromDate and ToDate in yyyy-MM-dd and compares them with the IDCTRD.tradeDate
     * column through getField, not through a mapped attribute.
     */
    protected Expression getDoneTradesByDateExpression ()
    {
        ExpressionBuilder eb = new ExpressionBuilder();
        String fromDateParam = (String)getParameter("FromDate");
        String toDateParam = (String)getParameter("ToDate");
        
        if (log.isDebugEnabled())
        	log.debug("DoneTradesNamedQueryC.DoneTradesByDate - FromDate=" + fromDateParam + ", ToDate=" + toDateParam);

        // Only null is rejected here; an empty string gets past this check but fails in parse and
        // returns null through the catch.
        if ((fromDateParam == null || toDateParam == null))
        {
        	log.error("Invalid Dates. Both dates should be specified in the yyyy-MM-dd format. " +
        			"FromDate=" + fromDateParam + ",ToDate=" + toDateParam + '.');
        	return null;
        }

        try
        {
            Expression e1 = eb.getField("IDCTRD.tradeDate");
            java.sql.Date fromDate;
            java.sql.Date toDate;
            // Both parses share the static format, so they run while holding its lock, as its own
            // comment requires.
            synchronized (DONE_TRADES_DATE_DATEFORMAT)
            {
                fromDate = new java.sql.Date(DONE_TRADES_DATE_DATEFORMAT.parse(fromDateParam).getTime());
                toDate = new java.sql.Date(DONE_TRADES_DATE_DATEFORMAT.parse(toDateParam).getTime());
            }
            // Both bounds are inclusive, so passing the same day as FromDate and ToDate selects
            // trades of that single trade date.
            Expression expr = e1.greaterThanEqual(fromDate).and(e1.lessThanEqual(toDate));
            return expr;
        }
        catch (ParseException pe)
        {
            log.error("Invalid Date format. Dates should be specified in the yyyy-MM-dd format. " +
                    "FromDate = " + fromDateParam + " ToDate = " +
                    toDateParam + '.', pe);
            return null;
        }
    }


    /**
     * Same range check as the trade-date lookup, but on the mapped executionDateTime attribute,
     * using the TradeServiceConstants format to build Timestamps instead of Dates.
     */
    protected Expression getDoneTradesByExecDateExpression()
    {
        ExpressionBuilder eb = new ExpressionBuilder();
        String fromDateParam = (String) getParameter("FromDate");
        String toDateParam = (String) getParameter("ToDate");

        if (log.isDebugEnabled())
            log.debug("DTQ.getDoneTradesByExecDateExpression : FromDate=" + fromDateParam + ", ToDate="
                    + toDateParam);

        if (fromDateParam == null || toDateParam == null)
        {
            log.warn("DTQ.getDoneTradesByExecDateExpression : Invalid Dates. Both dates should be specified in the yyyy-MM-dd format. " + "FromDate="
                    + fromDateParam + ",ToDate=" + toDateParam + '.');
            return null;
        }

        try
        {
            Expression e1 = eb.get("executionDateTime");
            // A failure on either bound lands in the catch below, which logs a warning and returns
            // null.
            java.sql.Timestamp fromDate = new java.sql.Timestamp(TradeServiceConstants.DONE_TRADES_EXEC_DATE_DATE_TIME_FORMAT.parse(fromDateParam).getTime());
            java.sql.Timestamp toDate = new java.sql.Timestamp(TradeServiceConstants.DONE_TRADES_EXEC_DATE_DATE_TIME_FORMAT.parse(toDateParam).getTime());
            Expression expr = e1.greaterThanEqual(fromDate).and(e1.lessThanEqual(toDate));
            return expr;
        }
        catch (ParseException pe)
        {
            log.warn(
                    "DTQ.getDoneTradesByExecDateExpression : Invalid Date format. Dates should be specified in the yyyy-MM-dd  hh:mm:ss format. "
                            + "FromDate = " + fromDateParam + " ToDate = " + toDateParam + '.', pe);
            return null;
        }
    }
    
    
    
    /**
     * Matches trades that have an external ID whose name is in the referenceId list and whose
     * external system's shortName is CPTYRequestId.
     */
    protected Expression getDoneTradesByCustomerIdExpression ()
    {
        ExpressionBuilder eb = new ExpressionBuilder();
        // expr1 is reused in both conditions at the end, so the name test and the system test
        // apply to the same external-ID entry.
        Expression expr1 = eb.anyOf("externalSystemIds");
        Expression expr2 = expr1.get("externalSystem");
        String idParam = (String)getParameter("referenceId");

        String[] ids;
        if (idParam == null || idParam.trim().length() == 0)
        {
        	log.error("DoneTradesNamedQueryC.DoneTradesByDate referenceId not specified. id=" + idParam);
        	return null;
        }
        else
        	ids = IdcUtilC.getSubstring(idParam, ",");

        if (log.isDebugEnabled())
        	log.debug("DoneTradesNamedQueryC.DoneTradesByDate - Reference IDs = " + ids);
        
        Expression expr = expr1.get("name").in(ids).and(
                expr2.get("shortName").equal("CPTYRequestId"));
        return expr;
    }

    

    /**
     * Same shape as the customer lookup, but reads externalId and requires the external system
     * shortName RequestId.
     */
    protected Expression getDoneTradesByProviderIdExpression ()
    {
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr1 = eb.anyOf("externalSystemIds");
        Expression expr2 = expr1.get("externalSystem");
        String idParam = (String)getParameter("externalId");

        String[] ids;
        if (idParam == null || idParam.trim().length() == 0)
        {
        	log.error("DoneTradesNamedQueryC.DoneTradesByDate Provider IDs not specified. id=" + idParam);
        	return null;
        }
        else
        	ids = IdcUtilC.getSubstring(idParam, ",");

        if (log.isDebugEnabled())
        	log.debug("DoneTradesNamedQueryC.DoneTradesByDate - Provider IDs = " + ids);
        
        Expression expr = expr1.get("name").in(ids).and(
                expr2.get("shortName").equal("RequestId"));
        return expr;
    }

    /**
     * Builds (state is verified OR confirmed OR manual) AND entryUser equals originalSessionUser;
     * createQuery ANDs this onto every lookup.
     */
    protected Expression getTradeStateUserExpression ()
    {
        ExpressionBuilder eb = new ExpressionBuilder();
		Expression verifiedExpr = eb.get("state").equal(TradeStateFacadeC.VERIFIED_STATE);
		Expression confirmedExpr = eb.get("state").equal(TradeStateFacadeC.CONFIRMED_STATE);
		Expression manualExpr = eb.get("state").equal(TradeStateFacadeC.MANUAL_STATE);
		Expression userExpr = eb.get("entryUser").equal(this.originalSessionUser);
		Expression stateExp = verifiedExpr.or(confirmedExpr).or(manualExpr);
	    return stateExp.and(userExpr);

    }
}
