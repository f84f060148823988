package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.query.EntityIteratorC;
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
 * A collection of quotes that are used for grouping purposes.
 */
public class QuoteFolderC extends NamedEntityC implements QuoteFolder
{
    //Instance Variables
    /**
     * The parent quote folder - many folders can have a specified parent.
     */
    private ValueHolderInterface parent;

    /**
     * The collection of child quote folders.
     */
    private ValueHolderInterface children;
    /**
     * Built lazily from the children value holder and cleared in resetTransients, so the wrapper
     * is never carried across a reset.
     */
    private transient Collection oChildren;

    //The ids of the quotes that are explicitly part of this folder.
    private transient Collection quoteIds = new java.util.ArrayList();


//Constructors
    /**
     * Default constructor.
     */
    public QuoteFolderC()
    {
        super();
        // Starts empty, so getParent returns null until setParent is called.
        parent = new ValueHolder();
        // Holds an empty list rather than null, so the first getChildren call always has a
        // collection to wrap.
        children = new ValueHolder(new ArrayList());
    }

    /**
     * resetTransients
     */
    public void resetTransients()
    {
        super.resetTransients();
        // Drops the cached wrapper so the next getChildren call rebuilds it over the current value
        // holder.
        oChildren = null;
    }

    /**
     * Add a Quote.
     */
    public void add(Quote aQuote)
    {
        // A null quote is ignored, and so is a null quote in remove.
        if (aQuote != null)
        {
            Collection quoteFolders = aQuote.getQuoteFolders();
            // Membership is stored only on the quote's side, in its folder collection, which is
            // what the queries below match on through quoteFolders.
            quoteFolders.add(this);
        }
    }

    /**
     * Remove a Quote.
     */
    public void remove(Quote aQuote)
    {
        if (aQuote != null)
        {
            Collection quoteFolders = aQuote.getQuoteFolders();
            quoteFolders.remove(this);
        }
    }


    /**
     * Get the child folders
     */
    public Collection getChildren()
    {
        if (oChildren == null)
        {
            // The owned collection ties each child to this folder as owner; callers get the same
            // wrapper until resetTransients clears it.
            oChildren = new OwnedEntityCollectionC(this, children);
        }
        return oChildren;
    }

    /**
     * Set the children. Removes any existing children and replaces with newly
     * created children.
     */
    public void setChildren(Collection aChildren)
    {
        // Clears first, so passing null leaves this folder with no children at all.
        getChildren().clear();
        if (aChildren != null)
        {
            getChildren().addAll(aChildren);
        }
    }

    /**
     * Get the parent folder
     */
    public QuoteFolder getParent()
    {
        return (QuoteFolder) parent.getValue();
    }

    /**
     * Set the parent folder. Does not add this folder as a child of the parent.
     */
    public void setParent(QuoteFolder aParent)
    {
        parent.setValue(aParent);
    }

    /**
     * Set quote ids. It is possible to specify quotes explicitly by their ids
     * or it is possible to have a search/sort criteria
     */
    public void setQuoteIds(Collection aQuoteIds)
    {
        // Replaces the ids already held with the given ids.
        // A null argument throws.
        quoteIds.clear();
        quoteIds.addAll(aQuoteIds);
    }

    /**
     * Get the explicitly linked quotes for this folder, or the quotes found
     * by querying this folder when no ids are set. Returns an Iterator of
     * Quote objects.
     */
    public Iterator getQuotes()
    {
        Iterator result = null;

        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(this.getClass()))
        {
            watch = LogFactory.getStopWatch(this.getClass());
            watch.start("QuoteFolder::getQuotes()");
        }

        // An empty id list falls back to the folder query. Once any id is set, only those ids are
        // returned.
        if (quoteIds == null || quoteIds.isEmpty())
        {
            result = getQuotes(null, null);
        }
        else
        {
            result = new EntityIteratorC(quoteIds, Quote.class);
        }

        if (watch != null)
        {
            watch.stopAndLog();
        }

        return result;
    }

    /**
     * Get the quotes in this folder, and all sub folders. Returns an
     * Iterator of Quote objects.
     */
    public Iterator getAllQuotes()
    {
        Iterator result = null;

        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(this.getClass()))
        {
            watch = LogFactory.getStopWatch(this.getClass());
            watch.start("QuoteFolder::getAllQuotes()");
        }

        if (quoteIds == null || quoteIds.isEmpty())
        {
            result = getAllQuotes(null, null);
        }
        else
        {
            // With explicit ids set, sub folders are not searched, so the result is the same as
            // getQuotes().
            result = new EntityIteratorC(quoteIds, Quote.class);
        }

        if (watch != null)
        {
            watch.stopAndLog();
        }

        return result;
    }

    /**
     * Get the quotes in this folder. Returns an
     * Iterator of Quote objects.
     *
     * @param aSearchCriteria Query Criteria to be applied to the Quote search
     * @param aSortCriteria   Sort criteria to sort the quotes
     * @return Iterator of Quotes
     */
    public Iterator getQuotes(QueryCriteria aSearchCriteria, QueryCriteria aSortCriteria)
    {
        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(this.getClass()))
        {
            watch = LogFactory.getStopWatch(this.getClass());
            watch.start("QuoteFolder::getQuotes()");
        }

        // get all quotes that are in this folder (except those that have been removed)
        QueryService qs = QueryFactory.getQueryService();
        ExpressionBuilder eb = new ExpressionBuilder();
        // Matches quotes where any entry in their quoteFolders collection has this folder's
        // objectID.
        Expression expr = eb.anyOf("quoteFolders").get("objectID").equal(this.getObjectID());

        Collection quotes = new ArrayList();

        try
        {
            // obtain the raq
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(Quote.class);

            //append the passed in query and sort criterias
            if (aSearchCriteria != null)
            {
                expr = expr.and(aSearchCriteria.getExpression());
            }

            raq.setSelectionCriteria(expr);
            if (aSortCriteria != null)
            {
                raq.addOrdering(aSortCriteria.getExpression());
            }

            //  select the quotes represented by the query
            qs.find(raq);
            // The query is run twice and only the second result is kept.
            quotes.addAll((Collection) qs.find(raq));
        }
        catch (Exception exc)
        {
            // On failure the error is logged and thrown on, so a failed query is not taken for an
            // empty folder.
            log.error("QuoteFolder.getQuotes(). Error - while querying the Quotes", exc);
            throw new IdcRuntimeException(exc);
        }

        if (watch != null)
        {
            watch.stopAndLog();
        }

        return quotes.iterator();
    }


    /**
     * Get the quotes in this folder and subfolder based on the search criteria
     *
     * @param aSearchCriteria Query Criteria to be applied to the Quote search
     * @param aSortCriteria   Sort criteria to sort the quotes
     * @return Iterator of Quotes
     */
    public Iterator getAllQuotes(QueryCriteria aSearchCriteria, QueryCriteria aSortCriteria)
    {
        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(this.getClass()))
        {
            watch = LogFactory.getStopWatch(this.getClass());
            watch.start("QuoteFolder::getAllQuotes(QueryCriteria searchCriteria, QueryCriteria sortCriteria)");
        }

        Collection quotes = new ArrayList();
        // Copies the direct children only, so grandchildren are not included. This folder is added
        // so its own quotes match too.
        Collection quoteFolders = new ArrayList(this.getChildren());
        quoteFolders.add(this);
        Collection quoteFolderIds = new ArrayList();

        Iterator iter = quoteFolders.iterator();
        while (iter.hasNext())
        {
            QuoteFolder folder = (QuoteFolder) iter.next();
            // Boxed as Long so the ids can go into the IN expression. For example, children 11 and
            // 12 under folder 10 give the list [11, 12, 10].
            quoteFolderIds.add(new Long(folder.getObjectID()));
        }

        QueryService qs = QueryFactory.getQueryService();
        ExpressionBuilder eb = new ExpressionBuilder();
        // Matches a quote if any of its folders is in the id list.
        Expression expr = eb.anyOf("quoteFolders").get("objectID").in(quoteFolderIds.toArray());

        try
        {
            // obtain the Raq
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(Quote.class);

            //Plug in the query and sort criteria
            if (aSearchCriteria != null)
            {
                expr = expr.and(aSearchCriteria.getExpression());
            }
            raq.setSelectionCriteria(expr);
            if (aSortCriteria != null)
            {
                raq.addOrdering(aSortCriteria.getExpression());
            }

            //  select the quotes represented by the query
            quotes.addAll((Collection) qs.find(raq));
        }
        catch (Exception exc)
        {
            log.error("QuoteFolder.getAllQuotes(). Error - while querying the Quotes", exc);
            throw new IdcRuntimeException(exc);
        }

        if (watch != null)
        {
            watch.stopAndLog();
        }

        return quotes.iterator();
    }

    /**
     * Paged retrieval of the quotes in this folder based on the search criteria
     *
     * @param aSearchCriteria Query Criteria to be applied to the Quote search
     * @param aSortCriteria   Sort criteria to sort the quotes
     * @return QueryResult containing Quotes
     */
    public QueryResult getQuotes(QueryCriteria aSearchCriteria,
                                 QueryCriteria aSortCriteria,
                                 int firstItem,
                                 int lastItem,
                                 boolean reportTotalCount)
    {

        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(this.getClass()))
        {
            watch = LogFactory.getStopWatch(this.getClass());
            watch.start("QuoteFolder::getQuotes()");
        }

        //Querying for the quotes in this folder
        PageQueryService pqs = QueryFactory.newPageQueryService();
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr = eb.anyOf("quoteFolders").get("objectID").equal(this.getObjectID());

        QueryResult result = null;
        try
        {
            // obtain the raq
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(Quote.class);

            //append the query and the sort criterias; pass the query to the PageQueryService
            //in order to run a paged query

            if (aSearchCriteria != null)
            {
                expr = expr.and(aSearchCriteria.getExpression());
            }
            raq.setSelectionCriteria(expr);
            if (aSortCriteria != null)
            {
                raq.addOrdering(aSortCriteria.getExpression());
            }

            //  select the quotes represented by the query
            result = pqs.find(raq, firstItem, lastItem, reportTotalCount);
        }
        catch (Exception exc)
        {
            // On failure the error is logged and null is returned, so callers must check the
            // result for null.
            log.error("QuoteFolder.getQuotes(). Error - while querying the Quotes", exc);
        }

        if (watch != null)
        {
            watch.stopAndLog();
        }

        return result;
    }

    /**
     * Paged retrieval of the quotes in this folder and subfolders based on the search criteria
     *
     * @param aSearchCriteria Query Criteria to be applied to the Quote search
     * @param aSortCriteria   Sort criteria to sort the quotes
     * @param firstItem       the first item
     * @param lastItem        the last item
     * @return QueryResult containing Quotes
     */
    public QueryResult getAllQuotes(QueryCriteria aSearchCriteria,
                                    QueryCriteria aSortCriteria,
                                    int firstItem,
                                    int lastItem,
                                    boolean reportTotalCount)
    {

        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(this.getClass()))
        {
            watch = LogFactory.getStopWatch(this.getClass());
            watch.start("QuoteFolder::getAllQuotes(QueryCriteria searchCriteria, QueryCriteria sortCriteria)");
        }

        //Querying for quotes in this folder and all its subfolders
        Collection quotes = new ArrayList();
        // As in the unpaged version, only direct children are searched along with this folder.
        Collection quoteFolders = new ArrayList(this.getChildren());
        quoteFolders.add(this);
        Collection quoteFolderIds = new ArrayList();

        Iterator iter = quoteFolders.iterator();
        while (iter.hasNext())
        {
            QuoteFolder folder = (QuoteFolder) iter.next();
            quoteFolderIds.add(new Long(folder.getObjectID()));
        }

        PageQueryService pqs = QueryFactory.newPageQueryService();
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr = eb.anyOf("quoteFolders").get("objectID").in(quoteFolderIds.toArray());

        QueryResult result = null;
        try
        {
            // obtain the Raq
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(Quote.class);

            //append the query and sort criteria
            // and the PageQueryService in order to perform the paged query

            if (aSearchCriteria != null)
            {
                expr = expr.and(aSearchCriteria.getExpression());
            }
            raq.setSelectionCriteria(expr);
            if (aSortCriteria != null)
            {
                raq.addOrdering(aSortCriteria.getExpression());
            }

            //  select the quotes represented by the query
            result = pqs.find(raq, firstItem, lastItem, reportTotalCount);
        }
        catch (Exception exc)
        {
            // On failure the error is logged and null is returned.
            log.error("QuoteFolder.getAllQuotes(). Error - while querying the Quotes", exc);
        }

        if (watch != null)
        {
            watch.stopAndLog();
        }

        return result;
    }


}
