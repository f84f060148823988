/*
 * Declares a named folder that holds trades and links to a parent folder and a collection of child
 * folders, so folders form a tree. Trades come back as Iterators, or in the paged forms as a
 * QueryResult, which also takes a start position, a maximum count and a trimOrphans flag.
 */
package com.galtaren.finance.trade;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryResult;

import java.util.Collection;
import java.util.Iterator;

/**
 * A trade folder for clients to organize trades in a arbitrary hierarchical structure.
 * Children and trades are returned as java Iterators.
 */
public interface TradeFolder extends NamedEntity {

    // METHODS //
    public void add(Trade aTrade) ;

    public void remove(Trade aTrade) ;

    public Iterator getTrades() ;

    public Iterator getAllTrades() ;

    public Iterator getTrades(QueryCriteria criteria,QueryCriteria fetchJoinCriteria) ;

    public Iterator getAllTrades(QueryCriteria criteria,QueryCriteria fetchJoinCriteria) ;

    public QueryResult getTrades(QueryCriteria criteria,QueryCriteria fetchJoinCriteria,
                                 int startPosition, int maxResults, boolean trimOrphans);

    public QueryResult getAllTrades(QueryCriteria criteria,QueryCriteria fetchJoinCriteria,
                                    int startPosition, int maxResults, boolean trimOrphans);

    /**
     * Children come as a Collection, unlike trades, which come as Iterators.
     */
    public Collection getChildren() ;

    public void setChildren(Collection children);

    public TradeFolder getParent() ;

    public void setParent(TradeFolder Parent) ;
}
