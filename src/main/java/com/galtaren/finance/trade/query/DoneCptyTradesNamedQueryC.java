/*
 * Builds an EclipseLink ReadAllQuery over CptyTradeC for done counterparty trades, driven by named
 * criteria. The constructor stores the criteria's parameters and query name. createQuery picks one
 * of six expression builders by that name, and each builder reads its own parameters, returning
 * null when they are missing or do not parse. A non-null expression is then ANDed with a filter on
 * done trade states and on visibility to the original session user or that user's namespace. When
 * the name matches no builder or the builder returns null, createQuery returns null instead of an
 * unrestricted query.
 */
package com.galtaren.finance.trade.query;

import com.galtaren.finance.trade.CptyTradeC;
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
import java.util.Arrays;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * <b>DESCRIPTION:</b> Named query for CPTY trades.
 * The return type of these queries is CptyTrade.
 *  
 * <br><br>
 */
public class DoneCptyTradesNamedQueryC extends NamedQueryC {
	protected Log log = LogFactory.getLog(getClass());

	protected String queryName;

	/**
	 * Date format for done trades queried by trade date
	 */
	public static final SimpleDateFormat DONE_TRADES_DATE_DATEFORMAT=new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Used by the visibility filter; in namespace mode it is dereferenced, so it must not be null
	 * then.
	 */
	User originalSessionUser;

	public DoneCptyTradesNamedQueryC(NamedCriteria crt, User originalSessionUser) {
		this();
		setDataClass(CptyTradeC.class);
		this.originalSessionUser = originalSessionUser;
		setDynamic(true);
		setParameters(crt);
		// queryName selects the expression in createQuery; it comes from the same criteria whose
		// parameters were just set.
		queryName = crt.getQueryName();
	}

	protected DoneCptyTradesNamedQueryC() {
		super();
	}

	/**
	 * Create the expression and return the query
	 * 
	 * @return DatabaseQuery to be used to execute this query.
	 */
	protected DatabaseQuery createQuery() {

		ReadAllQuery query = null;
		Expression expr = null;
		
		// Restrict to trades within the namespace when requested.
		Object visiblityParam = getParameter("VisibilityRestriction");
		// Only the exact value "Namespace" widens visibility to the user's namespace; any other
		// value, or none, restricts to the user.
		boolean useNamespaceRestrictionOnly = (visiblityParam != null) && (visiblityParam.equals("Namespace"));
		
		// The constant is the receiver of each equals, so a null query name reaches the warning
		// branch rather than throwing.
		if("DoneTradesById".equals(queryName))
			expr = getDoneTradesByIdExpression();
		else if ("DoneTradesByDate".equals(queryName))
			expr = getDoneTradesByDateExpression();
		else if ("DoneTradesByCustomerId".equals(queryName))
			expr = getDoneTradesByCustomerIdExpression();
		else if("DoneTradesByProviderId".equals(queryName))
			expr = getDoneTradesByProviderIdExpression();
		else if("DoneTradesByOrderId".equals(queryName))
			expr = getDoneTradesByOrderIdExpression();
		else if("DoneTradesByExecDate".equals(queryName))
			expr = getDoneTradesByExecDateExpression();
		else
			log.warn("DCTQ.createQuery : Invalid query name specified.");
		
		// The state and visibility filter is added only to a real selection, so invalid input
		// yields null rather than every done trade.
		if(expr != null) {
			expr = expr.and(getTradeStateUserExpression(useNamespaceRestrictionOnly));
			query = new ReadAllQuery();
			query.setReferenceClass(getDataClass());
			query.setSelectionCriteria(expr);
		}
		return query;
	}
	
	/**
	 *	Get the expression to search CPTY Trades by ID.
	 */
    protected Expression getDoneTradesByIdExpression() {
    	ExpressionBuilder eb = new ExpressionBuilder();
    	String idParam = (String)getParameter("transactionId");
    	// A blank or whitespace-only value counts as missing.
    	if(idParam != null && idParam.trim().length() != 0) {
    		// The pieces split from the parameter at commas form the IN list matched against the
    		// trade's transaction ID.
    		String[] ids =  IdcUtilC.getSubstring(idParam,",");
            if (log.isDebugEnabled())
            	log.debug("DCTQ.getDoneTradesByIdExpression : Transaction IDs = "+ Arrays.toString(ids));
            
        	Expression expr = eb.get("trade").get("transactionID").in(ids);
        	return expr;
    	}
        else {
        	log.warn("DCTQ.getDoneTradesByIdExpression : Transaction IDs not specified. tid=" + idParam);
         	return null;
       	}
	}


	/**
	 *	Get the expression to search CPTY Trades by ExecDate.
	 */
    protected Expression getDoneTradesByExecDateExpression() {
		ExpressionBuilder eb = new ExpressionBuilder();
		String fromDateParam = (String)getParameter("FromDate");
		String toDateParam = (String)getParameter("ToDate");
      
        if(log.isDebugEnabled())
			log.debug("DCTQ.getDoneTradesByDateExpression : FromDate=" + fromDateParam + ", ToDate=" + toDateParam);
   
		// Both bounds are required; one missing bound logs a warning and returns null.
		if(fromDateParam != null && toDateParam != null) {
         	try {
        		Expression e1 = eb.get("trade").get("executionDateTime");
				// The strings are parsed with the format from TradeServiceConstants and turned
				// into Timestamps for comparison with the execution date-time.
				Timestamp fromDate = new Timestamp(TradeServiceConstants.DONE_TRADES_EXEC_DATE_DATE_TIME_FORMAT.parse(fromDateParam).getTime());
				Timestamp toDate = new Timestamp(TradeServiceConstants.DONE_TRADES_EXEC_DATE_DATE_TIME_FORMAT.parse(toDateParam).getTime());
				// Both ends are inclusive, so a trade executed exactly at ToDate is returned.
				Expression expr = e1.greaterThanEqual(fromDate).and(e1.lessThanEqual(toDate));
				return expr;
			} catch (ParseException pe) {
				log.warn("DCTQ.getDoneTradesByDateExpression : Invalid Date format. Dates should be specified in the yyyy-MM-dd  hh:mm:ss format. FromDate = "
						+ fromDateParam + " ToDate = " + toDateParam + '.', pe);
				return null;
			}	
        }
        else {
         	log.warn("DCTQ.getDoneTradesByDateExpression : Invalid Dates. Both dates should be specified in the yyyy-MM-dd format. FromDate="  
				+ fromDateParam + ",ToDate=" + toDateParam + '.');        
         	return null;
        }		        		
 	}
   
	/**
	 * Get the expression to search CPTY Trades by date.
	 */
    protected Expression getDoneTradesByDateExpression() {
		ExpressionBuilder eb = new ExpressionBuilder();
		String fromDateParam = (String)getParameter("FromDate");
		String toDateParam = (String)getParameter("ToDate");
      
        if(log.isDebugEnabled())
			log.debug("DCTQ.getDoneTradesByDateExpression : FromDate=" + fromDateParam + ", ToDate=" + toDateParam);
   
		if(fromDateParam != null && toDateParam != null) {
         	try {
        		// The raw column IDCCPTYTRD.tradeDate is compared rather than a mapped attribute
        		// path.
        		Expression e1 = eb.getField("IDCCPTYTRD.tradeDate");
				Date fromDate;
				Date toDate;
				// Both parses share one lock so no other thread uses the shared format in between.
				synchronized (DONE_TRADES_DATE_DATEFORMAT) {
					fromDate = new Date(DONE_TRADES_DATE_DATEFORMAT.parse(fromDateParam).getTime());
					toDate = new Date(DONE_TRADES_DATE_DATEFORMAT.parse(toDateParam).getTime());
				}
				// Inclusive on both ends, so equal FromDate and ToDate select trades of that
				// single trade date.
				Expression expr = e1.greaterThanEqual(fromDate).and(e1.lessThanEqual(toDate));
				return expr;
			} catch (ParseException pe) {
				log.warn("DCTQ.getDoneTradesByDateExpression : Invalid Date format. Dates should be specified in the yyyy-MM-dd format. FromDate = "
						+ fromDateParam + " ToDate = " + toDateParam + '.', pe);
				return null;
			}	
        }
        else {
         	log.warn("DCTQ.getDoneTradesByDateExpression : Invalid Dates. Both dates should be specified in the yyyy-MM-dd format. FromDate="  
				+ fromDateParam + ",ToDate=" + toDateParam + '.');        
         	return null;
        }		        		
 	}

    /**
     * Get the expression to search CPTY Trades by customer ID.
     */
	protected Expression getDoneTradesByCustomerIdExpression() {
		String[] ids;
		ExpressionBuilder eb = new ExpressionBuilder();
		// anyOf matches a trade if any of its external system IDs qualifies. Both conditions below
		// build on this one expression, so the name and the system must belong to the same entry.
		Expression expr1 = eb.get("trade").anyOf("externalSystemIds");
		Expression expr2 = expr1.get("externalSystem"); 
		String idParam = (String)getParameter("referenceId");
		if (idParam!=null && idParam.trim().length() !=0) {
			ids =IdcUtilC.getSubstring(idParam, ",");
			
			if (log.isDebugEnabled())
				log.debug("DCTQ.getDoneTradesByCustomerIdExpression : Reference IDs = "+ Arrays.toString(ids));
			// Only IDs recorded under the external system "CPTYRequestId" count as customer
			// reference IDs.
			Expression expr = expr1.get("name").in(ids).and(expr2.get("shortName").equal("CPTYRequestId"));
			return expr;
		} else {
				log.warn("DCTQ.getDoneTradesByCustomerIdExpression : referenceId not specified");
				return null;
		}
   }
   
   /**
    * Get the expression to search CPTY Trades by Order ID within a namespace.
    */
	protected Expression getDoneTradesByOrderIdExpression() {
		String idParam = (String)getParameter("orderId");
		String ns = (String)getParameter("namespace");
		// Both orderId and namespace must be present; unlike the other ID searches, an empty
		// string is not rejected here.
		if (idParam!=null && ns!=null) {
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression orderIdExpr = eb.get("trade").get("request").get("orderId").equal(idParam);
			Expression makerOrderIdExpr = eb.get("trade").get("makerOrderId").equal(idParam);
			Expression namespaceExpr=eb.get("namespace").get("shortName").equal(ns);
			// A trade matches when either its request's order ID or its maker order ID equals the
			// given ID.
			Expression orderExpr=orderIdExpr.or(makerOrderIdExpr);
						
			if (log.isDebugEnabled())
				log.debug("DCTQ.getDoneTradesByOrderIdExpression : Order IDs = "+ idParam+",namespace="+ns);
			Expression expr = namespaceExpr.and(orderExpr);
			
			return expr;
		} else {
				log.warn("DCTQ.getDoneTradesByOrderIdExpression : orderId or namespace not specified");
				return null;
		}
   }

	/**
	 * Get the expression to search CPTY Trades by provider ID.
     */
	protected Expression getDoneTradesByProviderIdExpression() {
		String[] ids;

		ExpressionBuilder eb = new ExpressionBuilder();
		Expression expr1 = eb.get("trade").anyOf("externalSystemIds");
		Expression expr2 = expr1.get("externalSystem"); 
		String idParam = (String)getParameter("externalId");
		if (idParam != null && idParam.trim().length() != 0) {
			ids = IdcUtilC.getSubstring(idParam, ",");
			if (log.isDebugEnabled())
				log.debug("DCTQ.getDoneTradesByProviderIdExpression : Provider IDs = " + Arrays.toString(ids));
			
			// Same shape as the customer search, but the IDs must be recorded under the external
			// system "RequestId".
			Expression expr = expr1.get("name").in(ids).and(expr2.get("shortName").equal("RequestId"));
			return expr;
		}
		else {
			log.warn("DCTQ.getDoneTradesByProviderIdExpression : Provider IDs not specified. id=" + idParam);
			return null;
		}		        
	}

	
	/**
	 * Append the expression on states and visibility to limit the results to done trades
	 * of the original session user, or of its namespace when restricted by namespace only.
	 */
     protected Expression getTradeStateUserExpression(boolean useNamespaceRestrictionOnly) {
        ExpressionBuilder eb = new ExpressionBuilder();
		Expression verifiedExpr = eb.get("trade").get("state").equal(TradeStateFacadeC.VERIFIED_STATE);
		Expression confirmedExpr = eb.get("trade").get("state").equal(TradeStateFacadeC.CONFIRMED_STATE);
        Expression manualExpr = eb.get("trade").get("state").equal(TradeStateFacadeC.MANUAL_STATE);
        
        // Done means verified, confirmed or manual; NET is added only when GetDoneNetTrade is
        // present with any non-null value.
        Expression stateExp = verifiedExpr.or(confirmedExpr).or(manualExpr);
        
        if(getParameter("GetDoneNetTrade")!=null)
        {
        	Expression netExpr = eb.get("trade").get("state").equal(TradeStateFacadeC.NET_STATE);
        	stateExp = stateExp.or(netExpr);
        }
        
    	Expression visibilityExpr = null;
    	// Namespace mode matches every trade in the session user's namespace; otherwise only
    	// trades whose user is that user.
    	if (useNamespaceRestrictionOnly) {
    		visibilityExpr = eb.get("namespace").equal(originalSessionUser.getNamespace()); 
    	}
    	else {
    		visibilityExpr = eb.get("user").equal(originalSessionUser);
    	}
        return stateExp.and(visibilityExpr);
   	}     
}
