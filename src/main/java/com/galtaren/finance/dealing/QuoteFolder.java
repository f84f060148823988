package com.galtaren.finance.dealing;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryResult;

import java.util.Collection;
import java.util.Iterator;

/**
 * The Folder is a collection of quotes that are used for grouping purposes.
 * Folder defines the collection of quotes and sub folders.
 */
public interface QuoteFolder extends NamedEntity
{
    /**
     * Add a Quote.
     */
    void add(Quote aQuote);

    /**
     * Remove a Quote.
     */
    void remove(Quote aQuote);

    /**
     * Set quote ids. If the quotes are specified explicitly by their object ids,
     * then only retrieve the quotes that match the query if the list of ids
     * has not been set.
     */
    void setQuoteIds(Collection aQuoteIds);

    /**
     * Get the quotes in this folder. Returns an
     * Iterator of Quote objects.
     */
    Iterator getQuotes();

    /**
     * Get the quotes in this folder, and all sub folders. Returns an
     * Iterator of Quote objects.
     */
    Iterator getAllQuotes();

    /**
     * Get the quotes in this folder that match the search criteria. Does not
     * consider quotes that have been specifically removed from the folder.
     *
     * @param searchCriteria Query Criteria to be applied to the Quote search
     * @param sortCriteria   Sort criteria to sort the quotes
     * @return Iterator of Quotes
     */
    Iterator getQuotes(QueryCriteria searchCriteria, QueryCriteria sortCriteria);

    /**
     * Get all the quotes in this folder and subfolder that match the seach criteria.
     * Does not consider quotes that have been specifically removed from the folder.
     *
     * @param searchCriteria Query Criteria to be applied to the Quote search
     * @param sortCriteria   Sort criteria to sort the quotes
     * @return Iterator of Quotes
     */
    Iterator getAllQuotes(QueryCriteria searchCriteria, QueryCriteria sortCriteria);

    /**
     * Paged retrieval of the quotes in this folder based on the search criteria
     *
     * @param searchCriteria Query Criteria to be applied to the Quote search
     * @param sortCriteria   Sort criteria to sort the quotes
     * @param firstItem      the first item
     * @param lastItem       the last item
     * @return the query result where the objects are Quotes
     */
    QueryResult getQuotes(QueryCriteria searchCriteria, QueryCriteria sortCriteria, int firstItem, int lastItem, boolean reportTotalCount);

    /**
     * Paged retrieval of the quotes in this folder and subfolders based on the search criteria
     *
     * @param searchCriteria Query Criteria to be applied to the Quote search
     * @param sortCriteria   Sort criteria to sort the quotes
     * @param firstItem      the first item
     * @param lastItem       the last item
     * @return the query result where the objects are Quotes
     */
    QueryResult getAllQuotes(QueryCriteria searchCriteria, QueryCriteria sortCriteria, int firstItem, int lastItem, boolean reportTotalCount);

    /**
     * Get the child folders
     */
    Collection getChildren();

    /**
     * Set the children. Removes any existing children and replaces with newly
     * created children.
     */
    void setChildren(Collection aChildren);

    /**
     * Get the parent folder
     */
    QuoteFolder getParent();

    /**
     * Set the parent folder. Does not add this folder as a child of the parent.
     */
    void setParent(QuoteFolder aParent);


}
