/*
 * Persistent folder that groups trades and can nest under another folder, with parent and child
 * links held in EclipseLink value holders. Membership is stored on the trade side: add and remove
 * edit the trade's own folder collection, and the folder keeps no trade list. Children are reached
 * through a wrapper that is built on first access, cached in a transient field and dropped by
 * resetTransients. Every query method builds an EclipseLink expression matching trades filed in
 * this folder, or in this folder or a direct child for the getAllTrades forms. Each then ANDs in
 * optional caller criteria, adds optional ordering, and runs the query through the list query
 * service or the paging one.
 */
package com.galtaren.finance.trade;

import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.query.PageQueryService;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryResult;
import com.galtaren.query.QueryService;
import com.galtaren.util.StopWatchC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * getObjectID and the log used in the query methods are inherited, since neither is declared in
 * this class.
 */
public class TradeFolderC extends NamedEntityC implements TradeFolder{

	// Relationships
	private ValueHolderInterface parent = new ValueHolder();
	/**
	 * Starts out holding an empty list, so a new folder has no children rather than a null value;
	 * getChildren wraps this holder.
	 */
	private ValueHolderInterface children = new ValueHolder(new ArrayList());
	private ValueHolderInterface counterparty = new ValueHolder();
	
	// Transient member variables
	private transient Collection oChildren;
	
	// Construction
	public TradeFolderC(){
		super();
	}

	// Transient member variable access
	public void resetTransients(){
		super.resetTransients();
		// Dropping the cached wrapper makes the next getChildren call build a fresh one over the
		// children holder.
		oChildren = null;
	}
	
	// Member variable access
	public void add(Trade trade) {
		// Linking writes to the trade's collection, which is the tradeFolders mapping every query
		// below matches on.
		Collection tradeFolders = trade.getTradeFolders();
		tradeFolders.add(this);
	}

	public void remove(Trade trade) {
		Collection tradeFolders = trade.getTradeFolders();
		// Removing a folder the trade is not filed in leaves the trade's collection unchanged.
		tradeFolders.remove(this);
	}
	
	public Collection getChildren() {
		// The wrapper is built once and reused, so all callers share it until resetTransients
		// clears it.
		if(oChildren == null){
			 oChildren = new OwnedEntityCollectionC(this, children); 
		}
		
		return oChildren;
	}
	
	public void setChildren(Collection tradeFolders) {
		
		// Clearing first makes this a replace rather than a merge; passing null leaves the folder
		// with no children.
		getChildren().clear();
		
		if(tradeFolders != null)
			getChildren().addAll(tradeFolders);
		
	}

	public TradeFolder getParent() {
		// An unset parent holder yields null here; any other stored value must be a TradeFolder or
		// the cast fails.
		return (TradeFolder) parent.getValue();
	}
	
	public void setParent(TradeFolder tradeFolder) {
		parent.setValue(tradeFolder);
	}

	/**
	 * @see TradeFolder#getTrades()
	 */	
	public Iterator getTrades(){
		
		StopWatchC watch = null;
		// A stopwatch exists only when timing is enabled for this class, so the null check below
		// skips logging otherwise.
		if (LogFactory.isTimingEnabled(getClass())) {
			watch = LogFactory.getStopWatch(getClass());
			watch.start("TradeFolder::getTrades()");
		}
		
		// With no search or sort criteria the query matches every trade filed directly in this
		// folder, in whatever order the query returns.
		Iterator iter = getTrades(null, null);

		if (watch != null) {
			watch.stopAndLog();
		}

		return iter;
	}
	
	/**
	 * @see TradeFolder#getAllTrades()
	 */	
	public Iterator getAllTrades(){
		
		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(getClass())) {
			watch = LogFactory.getStopWatch(getClass());
			watch.start("TradeFolder::getAllTrades()");
		}
		
		// With null criteria this covers trades in this folder and its direct children, unfiltered
		// and unsorted.
		Iterator iter = getAllTrades(null, null);

		if (watch != null) {
			watch.stopAndLog();
		}

		return iter;
	}	

	/**
	 * @see TradeFolder#getTrades(QueryCriteria, QueryCriteria)
	 */	
	public Iterator getTrades(QueryCriteria searchCriteria, QueryCriteria sortCriteria) {
		
		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(getClass())) {
			watch = LogFactory.getStopWatch(getClass());
			watch.start("TradeFolder::getTrades()");
		}
		
		QueryService qs = QueryFactory.getQueryService();
		ExpressionBuilder eb = new ExpressionBuilder();
		// anyOf walks the to-many tradeFolders mapping, so a trade matches if any one of its
		// folders has this folder's ID.
		Expression expr = eb.anyOf("tradeFolders").get("objectID").equal(
				this.getObjectID());

		Collection trades = new ArrayList();
		// Any failure is logged and rethrown, so callers can tell an error from a folder with no
		// trades.
		try {
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(Trade.class);

			if (searchCriteria != null) {
				// Caller criteria are joined with AND, so they can only narrow the match to a
				// subset of this folder's trades.
				expr = expr.and(searchCriteria.getExpression());
			}
			raq.setSelectionCriteria(expr);

			// Ordering is added only when given; without it the order is whatever the query
			// returns.
			if (sortCriteria != null)
				raq.addOrdering(sortCriteria.getExpression());
			
			qs.find(raq);
			// Results are copied into a local list, and the returned iterator runs over that copy.
			trades.addAll((Collection)qs.find(raq));

		} catch (Exception exc) {
			log.error("TradeFolder.getTrades(). Error - while querying the trades", exc);
			throw new RuntimeException("TradeFolder.getTrades(). Error - while querying the trades", exc);
		}

		if (watch != null) {
			// Reached only on success; a failed query throws above, so no timing is logged for it.
			watch.stopAndLog();
		}

		return trades.iterator();
	}

	/**
	 * @see TradeFolder#getAllTrades(QueryCriteria, QueryCriteria)
	 */	
	public Iterator getAllTrades(QueryCriteria searchCriteria, QueryCriteria sortCriteria) {
		
		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(getClass())) {
			watch = LogFactory.getStopWatch(getClass());
			watch.start("TradeFolder::getAllTrades(QueryCriteria searchCriteria, QueryCriteria sortCriteria)");
		}
		
		Collection trades = new ArrayList();
		
		//	ArrayList to collect TradeFolderIds
		Collection tradeFolders = new ArrayList(this.getChildren());		
		// Only getChildren is read, so grandchildren and deeper folders are not part of the ID
		// list.
		tradeFolders.add(this);
		Collection tradeFolderIds = new ArrayList();
		
		Iterator iter = tradeFolders.iterator();
		while(iter.hasNext()){
			TradeFolder folder = (TradeFolder)iter.next();
			// For a folder with ID 10 and children 11 and 12 the list becomes 11, 12, 10, and the
			// IN clause below matches any trade filed in one of those three.
			tradeFolderIds.add(new Long(folder.getObjectID()));
		}
		
		QueryService qs = QueryFactory.getQueryService();
		ExpressionBuilder eb = new ExpressionBuilder();
		// The expression is the same anyOf traversal as in getTrades, with an IN over the
		// collected IDs replacing the single equality.
		Expression expr = eb.anyOf("tradeFolders").get("objectID").in(
				tradeFolderIds.toArray());
		
		try{
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(Trade.class);

			if (searchCriteria != null) {
				expr = expr.and(searchCriteria.getExpression());
			}
			
			raq.setSelectionCriteria(expr);

			if (sortCriteria != null)
				raq.addOrdering(sortCriteria.getExpression());
			
			trades.addAll((Collection)qs.find(raq));

		} catch (Exception exc) {
			log.error("TradeFolder.getAllTrades(). Error - while querying the trades", exc);
			throw new RuntimeException("TradeFolder.getAllTrades(). Error - while querying the trades", exc);
		}

		if (watch != null) {
			watch.stopAndLog();
		}

		return trades.iterator();
	}

	
	/**
	 * @see TradeFolder#getTrades(QueryCriteria, QueryCriteria, int, int, boolean)
	 */	
	public QueryResult getTrades(QueryCriteria searchCriteria, QueryCriteria sortCriteria, int firstItem, int lastItem,
            boolean reportTotalCount){
		
		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(getClass())) {
			watch = LogFactory.getStopWatch(getClass());
			watch.start("TradeFolder::getTrades()");
		}
		
		// Uses a paging service from newPageQueryService, where the list forms use
		// getQueryService.
		PageQueryService pqs = QueryFactory.newPageQueryService();
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression expr = eb.anyOf("tradeFolders").get("objectID").equal(
				this.getObjectID());

		QueryResult result = null;
		
		try {
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(Trade.class);

			if (searchCriteria != null) {
				expr = expr.and(searchCriteria.getExpression());
			}
			raq.setSelectionCriteria(expr);

			if (sortCriteria != null)
				raq.addOrdering(sortCriteria.getExpression());

			// firstItem, lastItem and reportTotalCount are passed straight through, so the page
			// bounds and total-count behaviour come from the paging service.
			result = pqs.find(raq, firstItem, lastItem, reportTotalCount);

		} catch (Exception exc) {
			log.error("TradeFolder.getTrades(). Error - while querying the trades", exc);
			throw new RuntimeException("TradeFolder.getTrades(). Error - while querying the trades", exc);
		}

		if (watch != null) {
			watch.stopAndLog();
		}

		return result;
	}
	
	/**
	 * @see TradeFolder#getAllTrades(QueryCriteria, QueryCriteria, int, int, boolean)
	 */	
	public QueryResult getAllTrades(QueryCriteria searchCriteria, QueryCriteria sortCriteria, int firstItem,
			int lastItem, boolean reportTotalCount) {
		
		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(getClass())) {
			watch = LogFactory.getStopWatch(getClass());
			watch.start("TradeFolder::getAllTrades(QueryCriteria searchCriteria, QueryCriteria sortCriteria)");
		}
		
		Collection trades = new ArrayList();
		
		//	ArrayList to collect TradeFolderIds
		Collection tradeFolders = new ArrayList(this.getChildren());		
		tradeFolders.add(this);
		Collection tradeFolderIds = new ArrayList();
		
		Iterator iter = tradeFolders.iterator();
		while(iter.hasNext()){
			TradeFolder folder = (TradeFolder)iter.next();
			// As in the list form, the IDs are those of the direct children followed by this
			// folder.
			tradeFolderIds.add(new Long(folder.getObjectID()));
		}
		
		PageQueryService pqs = QueryFactory.newPageQueryService();
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression expr = eb.anyOf("tradeFolders").get("objectID").in(
				tradeFolderIds.toArray());
		
		QueryResult result = null;
		
		try{
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(Trade.class);

			if (searchCriteria != null) {
				expr = expr.and(searchCriteria.getExpression());
			}
			
			raq.setSelectionCriteria(expr);

			if (sortCriteria != null)
				raq.addOrdering(sortCriteria.getExpression());
			
			// The same paging call as in getTrades, but with the IN expression covering this
			// folder and its direct children.
			result = pqs.find(raq, firstItem, lastItem, reportTotalCount);

		} catch (Exception exc) {
			log.error("TradeFolder.getAllTrades(). Error - while querying the trades", exc);
			throw new RuntimeException("TradeFolder.getAllTrades(). Error - while querying the trades", exc);
		}

		if (watch != null) {
			watch.stopAndLog();
		}

		return result;
	}

	
}
