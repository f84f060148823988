package com.galtaren.query;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.Namespace;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;
import org.eclipse.persistence.queries.ScrollableCursor;
import org.eclipse.persistence.queries.ScrollableCursorPolicy;

/**
 * Query service that counts persistent domain objects and retrieves them
 * a page at a time through a scrollable cursor.
 */
public class PageQueryServiceC
extends QueryServiceC
implements PageQueryService
{
    //the maximum number of records per page
    protected int MAX_PAGE_SIZE =  100;

    /**
     * Retrieves the number of objects satisfying a condition.
     * @param Query query representation of the query
     * @return long count
     */
    @Override
    public long count(DatabaseQuery query) throws IdcNoSuchObjectException {
        // Delegates with no namespace, so the count runs without a namespace argument.
        return count(null, query);
    }

    /**
     * Counts the objects in a namespace based on a Namespace object
     * @param Namespace aNamespace (a dummy Namespace object with the necessary
     *        attributes)
     * @param DatabaseQuery query (search conditions)
     * @return long number of matching items
     */
    @Override
    public long count(Namespace aNamespace, DatabaseQuery query) throws IdcNoSuchObjectException {
        return count(aNamespace, query, (QueryCriteria)null);
    }

    /**
     * Retrieves the number of persistent domain objects satisfying a join
     * condition.
     * @param  query     to be performed.
     * @param  criteria  criteria for object retrieval.
     * @return number of objects satisfying the join condition.
     */
    @Override
    public long count(DatabaseQuery query, QueryCriteria criteria) throws IdcNoSuchObjectException {
        return count(null, query, criteria);
    }

    /**
     * Counts the objects in a namespace based on a Namespace object and a
     * QueryCriteria object.
     * @param  Namespace aNamespace (a dummy Namespace object with the necessary
     *         attributes)
     * @param  DatabaseQuery query (search conditions)
     * @param  QueryCriteria criteria (search conditions)
     * @return long number of matching items
     */
    @Override
    public long count(Namespace aNamespace, DatabaseQuery query, QueryCriteria criteria) throws IdcNoSuchObjectException {
        // A status of 'A' is the default for every overload that does not take one.
        return count(aNamespace, query, criteria, 'A');
    }

    /**
     * Retrieves the number of persistent domain objects satisfying a join
     * condition.
     * @param  query     to be performed.
     * @param  criteria  criteria for object retrieval.
     * @return number of objects satisfying the join condition.
     */
    @Override
    public long count( DatabaseQuery query, QueryCriteria criteria, char status) throws IdcNoSuchObjectException
    {
        return count((Namespace)null, query, criteria, status);
    }

    /**
     * Retrieves the number of persistent domain objects satisfying a join
     * condition.
     * @param  aNamespace	An aggregate root containing the query object.
     * @param  query		to be performed.
     * @param  criteria		criteria for object retrieval.
     * @return number of objects satisfying the join condition.
     */
    @Override
    public long count(Namespace aNamespace, DatabaseQuery query, QueryCriteria criteria, char status) throws IdcNoSuchObjectException{
        return count(aNamespace, query, criteria, new Character(status));
    }

    /**
     * Retrieves the number of persistent domain objects satisfying a join
     * condition.
     * @param  query     to be performed.
     * @param  criteria  criteria for object retrieval.
     * @return number of objects satisfying the join condition.
     */
    @Override
    public long count(DatabaseQuery query, QueryCriteria criteria, Character status) throws IdcNoSuchObjectException{
        return count(null, query, criteria, status);
    }

    @Override
    public long count( NamedQuery namedQuery)
    throws IdcNoSuchObjectException, IdcIllegalArgumentException
    {
        // Only dynamic named queries expose a DatabaseQuery that can be turned into a count, so
        // any other kind is rejected.
        if (namedQuery.isDynamic()) {
            return count(namedQuery.getQuery());
        } else {
            throw new IdcIllegalArgumentException("PageQueryService: unsupported named query type: only dynamic named queries are permitted: "+namedQuery.getClass());
        }
    }

    @Override
    public long count( String namedQuery, HashMap args)
    throws IdcNoSuchObjectException, IdcIllegalArgumentException
    {
        // Parameters are applied before the dynamic check, so a non-dynamic name still has its
        // arguments set before it is rejected.
        NamedQuery nq = QueryFactory.newNamedQuery(namedQuery);
        if (args != null)
            nq.setParameters(args);
        if (nq != null && nq.isDynamic())
            return count(nq.getQuery());
        else {
            throw new IdcIllegalArgumentException("PageQueryService: unsupported named query type: only dynamic named queries are permitted: "+namedQuery);
        }
    }

    /**
     * Retrieves the number of persistent domain objects satisfying a join
     * condition.
     * @param  aNamespace
     * @param  query     to be performed.
     * @param  criteria  criteria for object retrieval.
     * @return number of objects satisfying the join condition.
     */
    @Override
    public long count(Namespace aNamespace, DatabaseQuery query, QueryCriteria criteria, Character status) throws IdcNoSuchObjectException {
        // Every count overload ends here or in the namespace-array variant, so this is the single
        // null check for the query.
        if (query == null)
        {
        	throw new IdcIllegalArgumentException("QueryService.count - query argument should not be NULL");
        }
	// The extra criteria are ANDed onto the query's own selection, so they can only narrow the
	// count, never widen it.
	Expression expression = query.getSelectionCriteria();
	if (criteria!=null)
	{
	    expression = expression == null ? criteria.getExpression() : expression.and(criteria.getExpression());
	}
	// The report query shares the expression's builder so that the attributes in the combined
	// expression resolve against the same base object.
	ReportQuery rQuery = new ReportQuery(expression == null ? new ExpressionBuilder() : expression.getBuilder());
        rQuery.setSelectionCriteria(expression);
        // The single aggregate is read back below under the key "COUNT", so that key must match
        // what addCount produces.
        rQuery.addCount();
        rQuery.useCollectionClass(ArrayList.class);
        rQuery.setReferenceClass(query.getReferenceClass());
	 rQuery.setSelectionCriteria(expression);
        Object queryResult = find(aNamespace, rQuery, status);
        List resultList = new ArrayList();
        // A null result from find is treated like an empty list, which yields a count of zero.
        if(queryResult!=null)
        {
            resultList = (List) queryResult;
        }
        long result = 0;
        // With no rows returned, the count stays 0 rather than failing on an empty list.
        if(!resultList.isEmpty())
        {
            result = ((Number)((ReportQueryResult)resultList.get(0)).get("COUNT")).longValue();
        }
        return result;
    }
    /**
     * Retrives a page of objects from the database.
     * @param dQuery An instance of a DatabaseQuery associated with the object we are interested in
     * @param startIndex index of record for starting retrieval
     * @param endIndex index of record for ending retrieval
     * @param reportTotalCount whether or not to include the total number of records
     * @return QueryResult object representing result
     */
    @Override
    public QueryResult find(DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount )
    throws IdcNoSuchObjectException
    {
        return find((Namespace)null, dQuery, startIndex, endIndex, reportTotalCount);
    }
    /**
    * Retrives a page of objects from the database.
    * @param aNamespace A dummy Namespace object with necessary attributes
    * @param dQuery An instance of a DatabaseQuery associated with the object we are interested in
    * @param startIndex index of record for starting retrieval
    * @param endIndex index of record for ending retrieval
    * @param reportTotalCount whether or not to include the total number of records
    * @return QueryResult object representing result
    */
    @Override
    public QueryResult find(Namespace aNamespace,DatabaseQuery dQuery, long startIndex, long endIndex,
                    boolean reportTotalCount )
                    throws IdcNoSuchObjectException {
        return find(aNamespace, dQuery, startIndex, endIndex, reportTotalCount,'A');
    }
    /**
     * Retrieves objects based on a query
     * @param query to perform search
     * @return result represented by this page.
     */
    @Override
    public QueryResult find(DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount,  char status)
    throws IdcNoSuchObjectException
    {
        return find((Namespace) null, dQuery, startIndex, endIndex, reportTotalCount, status);
    }
    /**
    * Retrieves objects based on a query in a namespace.
    * @param Namespace  namespace of the query
    * @param query to perform search
    * @return result represented by this page.
    */
    @Override
    public QueryResult find(Namespace aNamespace,DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount,  char status)
    throws IdcNoSuchObjectException
    {
        // The cursor page size follows the requested span. For example, startIndex 11 and endIndex
        // 30 give a page size of 20.
        return find(aNamespace,dQuery,startIndex, endIndex, reportTotalCount, status, this.getDefaultPageSize(endIndex - startIndex + 1));
    }
    /**
     * Retrieves objects based on a query
     * @param query to perform search
     * @return result represented by this page.
     */
    @Override
    public QueryResult find(DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount,  Character status)
    throws IdcNoSuchObjectException
    {
        return find((Namespace) null, dQuery, startIndex, endIndex, reportTotalCount, status);
    }
    /**
    * Retrieves objects based on a query in a namespace .
    * @param Namespace  namespace of the query
    * @param query to perform search
    * @return result represented by this page.
    */
    @Override
    public QueryResult find(Namespace aNamespace,DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount, Character status)
    throws IdcNoSuchObjectException
    {
        return find(aNamespace,dQuery,startIndex, endIndex, reportTotalCount, status, this.getDefaultPageSize(endIndex - startIndex + 1));
    }

    /**
     * Retrieves objects based on a query
     * @param query to perform search
     * @return result represented by this page.
     */
    @Override
    public QueryResult find(DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount,  char status, int cursorPageSize)
    throws IdcNoSuchObjectException
    {
        return find((Namespace) null, dQuery, startIndex, endIndex, reportTotalCount, status, cursorPageSize);
    }
    /**
     * Retrieves objects based on a query
     * @param namespace
     * @param query to perform search
     * @return result represented by this page.
     */
    @Override
    public QueryResult find(Namespace aNamespace, DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount,  char status, int cursorPageSize)
    throws IdcNoSuchObjectException
    {
        return find(aNamespace,dQuery, startIndex, endIndex, reportTotalCount, new Character(status), cursorPageSize);
    }
    /**
     * Retrieves objects based on a query
     *
     * @param query to perform search
     * @return result represented by this page.
     */
    @Override
    public QueryResult find(DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount,  Character status, int cursorPageSize)
    throws IdcNoSuchObjectException
    {
        return find((Namespace) null, dQuery, startIndex, endIndex, reportTotalCount, status, cursorPageSize);
    }

    /**
     * Retrieves objects based on a query
     * @param NamedQuery to perform search
     * @return result represented by this page.
     */
    public QueryResult find( NamedQuery namedQuery, long startIndex, long endIndex, boolean reportTotalCount )
    throws IdcNoSuchObjectException, IdcIllegalArgumentException
    {

        // Indices are 1-based and inclusive, so the span is endIndex - startIndex + 1.
        return this.find( namedQuery, startIndex, endIndex, reportTotalCount, this.getDefaultPageSize(endIndex - startIndex + 1));
    }

    /**
     * Retrieves objects based on a query
     * @param String NamedQueryName to perform search
     * @return result represented by this page.
     */
    public QueryResult find( String namedQuery, HashMap args, long startIndex, long endIndex, boolean reportTotalCount )
    throws IdcNoSuchObjectException, IdcIllegalArgumentException
    {
        NamedQuery nq = QueryFactory.newNamedQuery(namedQuery);
        if (args != null)
            nq.setParameters(args);
        return this.find( nq, startIndex, endIndex, reportTotalCount);
    }


    /**
     * Retrieves objects based on a query
     * @param String NamedQueryName to perform search
     * @return result represented by this page.
     */
    public QueryResult find( String namedQuery, HashMap args, long startIndex, long endIndex, boolean reportTotalCount, int cursorPageSize )
    throws IdcNoSuchObjectException, IdcIllegalArgumentException
    {
        NamedQuery nq = QueryFactory.newNamedQuery(namedQuery);
        if (args != null)
            nq.setParameters(args);
        return this.find( nq, startIndex, endIndex, reportTotalCount, cursorPageSize);
    }

    /**
     * Retrieves objects based on a query
     * @param NamedQuery to perform search
     * @return result represented by this page.
     */
    public QueryResult find( NamedQuery namedQuery, long startIndex, long endIndex, boolean reportTotalCount, int cursorPageSize )
    throws IdcNoSuchObjectException, IdcIllegalArgumentException
    {
        if (namedQuery.isDynamic()) {
            // Named queries are always run with no namespace and status 'A'.
            return this.find( (Namespace)null, namedQuery.getQuery(), startIndex, endIndex, reportTotalCount, 'A', cursorPageSize );
        } else {
            throw new IdcIllegalArgumentException("PageQueryService: unsupported named query type: only dynamic named queries are permitted: "+namedQuery.getClass());
        }
    }

    /**
    * Retrieves objects based on a query in a namespace
    * @param namespace
    * @param query to perform search
    * @return result represented by this page.
    */
    @Override
    public QueryResult find(Namespace aNamespace, DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount,  Character status, int cursorPageSize)
    throws IdcNoSuchObjectException
    {
    	// startIndex and endIndex are 1-based and inclusive. For example, 1 and 10 return up to
    	// the first ten records.
    	if (dQuery == null)
        {
        	throw new IdcIllegalArgumentException("QueryService.find - query argument should not be NULL");
        }
        //get an appropriate query object
        ReadAllQuery query = getAppropriateQueryObject(dQuery);
        // set the default scrollable cursor policy
	    setDefaultScrollableCursorPolicy(query, cursorPageSize);

        // The query has already been switched to a scrollable cursor, so find returns a cursor
        // here rather than a list.
        ScrollableCursor aCursor = (ScrollableCursor)find(aNamespace, query, status);
        QueryResult queryResult = new QueryResultC();
        // With no cursor, the caller still gets an empty collection and, if requested, a total of
        // 0.
        if (aCursor == null ) {
            queryResult.setResultCollection(new ArrayList(1));
            if (reportTotalCount) queryResult.setTotalCount(0);
        }
        else {
            List results = new ArrayList();
            try {
            // position the cursor just before the startIndex record
            if (startIndex != 1)
            {
                // The index is narrowed to int because absolute takes an int position.
                int startIndexInt = new Long(startIndex).intValue();
                aCursor.absolute(startIndexInt - 1);
            }
            // scroll to the appropriate indices and retrieve data
            try {
                // Reading stops at endIndex, when the cursor runs out, or at the first null
                // element, so a page may hold fewer records than requested.
                for (long index=startIndex; index<=endIndex && aCursor.hasNext(); index+=1)
                {
                    Object retrievedObject = aCursor.nextElement();
                    if (retrievedObject == null)
                        break;
                    else
                        results.add(retrievedObject);
                }
            }
            catch(DatabaseException exc) {
                // A database error while scrolling is logged, not thrown. The records read so far
                // are still returned as the page.
                log.error("Error Retrieving Results in PageQueryServiceC",exc);
            }
            } finally {
                aCursor.close();
            }
            // populate results in the result collection
            queryResult.setResultCollection(results);
            if(reportTotalCount){
                // The total is counted from the full query, not from the page, so it reports every
                // matching record regardless of startIndex and endIndex.
                long count = count(aNamespace, query, null, status);
                queryResult.setTotalCount(count);
            }
        }
        return queryResult;
    }

    /**
     * Sets a default read-only scrollable cursor policy for the specified query
     * with the given page size. This method can be overridden to set a different
     * default cursor policy
     * @param aQuery
     */
    protected void setDefaultScrollableCursorPolicy(ReadAllQuery aQuery, int pageSize) {
        // useScrollableCursor must run first, because it installs the ScrollableCursorPolicy that
        // the cast on the next line relies on.
        aQuery.useScrollableCursor();
		ScrollableCursorPolicy aPolicy = (ScrollableCursorPolicy)aQuery.getContainerPolicy();
		aPolicy.setPageSize(pageSize);
		// The cursor is read-only, so rows fetched through it cannot be updated through the result
		// set.
		aPolicy.setResultSetConcurrency(ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * see com.galtaren.query.QueryService#find(DatabaseQuery, long, long, QueryCriteria, QueryCriteria)
     */
    @Override
    public QueryResult find(DatabaseQuery query, long firstItem, long lastItem, QueryCriteria searchCriteria, QueryCriteria sortCriteria )
    throws IdcNoSuchObjectException{
        return find( (Namespace)null, query, firstItem, lastItem, searchCriteria, sortCriteria );
    }

    /**
     * Finds a page of persistent domain objects subject to the specified
     * database query, search criteria and sort criteria.
     *
     * @param  aNamespace	An aggregate root containing the query object.
     * @param  query         Query   The query expression to use for finding objects.
     * @return QueryResult holding the page of objects.
     * @see #count(DatabaseQuery)
     */
    @Override
    public QueryResult find(Namespace aNamespace, DatabaseQuery query, long firstItem, long lastItem, QueryCriteria searchCriteria, QueryCriteria sortCriteria )
    throws IdcNoSuchObjectException{
        // By default no total count is reported.
        return find(aNamespace, query, firstItem, lastItem, searchCriteria, sortCriteria, false );
    }
    /**
     * see com.galtaren.query.QueryService#find(DatabaseQuery, long, long, QueryCriteria, QueryCriteria, boolean)
     */
    @Override
    public QueryResult find(DatabaseQuery query, long firstItem, long lastItem, QueryCriteria searchCriteria, QueryCriteria sortCriteria, boolean reportTotalCount )
    throws IdcNoSuchObjectException {
        return find( (Namespace)null, query, firstItem, lastItem, searchCriteria, sortCriteria, reportTotalCount );
    }

    /**
     * see com.galtaren.query.QueryService#find(Namespace, DatabaseQuery, long, long, QueryCriteria, QueryCriteria, boolean)
     */
    @Override
    public QueryResult find(Namespace aNamespace, DatabaseQuery query, long firstItem, long lastItem, QueryCriteria searchCriteria, QueryCriteria sortCriteria, boolean reportTotalCount )
    throws IdcNoSuchObjectException {
	    return find( aNamespace,query,firstItem,lastItem, searchCriteria,sortCriteria,reportTotalCount,'A');
    }

    /**
     * see com.galtaren.query.QueryService#find(DatabaseQuery, long, long, QueryCriteria, QueryCriteria, boolean, char)
     */
    @Override
    public QueryResult find(DatabaseQuery query, long firstItem, long lastItem, QueryCriteria searchCriteria, QueryCriteria sortCriteria, boolean reportTotalCount, char status )
    throws IdcNoSuchObjectException {
        return find( (Namespace)null, query, firstItem, lastItem, searchCriteria, sortCriteria, reportTotalCount, status );
    }

    /**
     * see com.galtaren.query.QueryService#find(Namespace, DatabaseQuery, long, long, QueryCriteria, QueryCriteria, boolean, char)
     */
     @Override
    public QueryResult find(Namespace aNamespace, DatabaseQuery query, long firstItem, long lastItem, QueryCriteria searchCriteria, QueryCriteria sortCriteria, boolean reportTotalCount, char status )
    throws IdcNoSuchObjectException
    {
        return find(aNamespace, query,firstItem,lastItem,searchCriteria,sortCriteria,reportTotalCount, new Character(status));
    }

    /**
     * see com.galtaren.query.QueryService#find(DatabaseQuery, long, long, QueryCriteria, QueryCriteria, boolean, Character)
     */
    @Override
    public QueryResult find(DatabaseQuery query, long firstItem, long lastItem, QueryCriteria searchCriteria, QueryCriteria sortCriteria, boolean reportTotalCount, Character status )
    throws IdcNoSuchObjectException {
        return find( (Namespace)null, query, firstItem, lastItem, searchCriteria, sortCriteria, reportTotalCount , status);
    }


    /**
     * see com.galtaren.query.QueryService#find(Namespace, DatabaseQuery, long, long, QueryCriteria, QueryCriteria, boolean, Character)
     */
    @Override
    public QueryResult find(Namespace aNamespace, DatabaseQuery query, long firstItem, long lastItem, QueryCriteria searchCriteria, QueryCriteria sortCriteria, boolean reportTotalCount, Character status )
    throws IdcNoSuchObjectException
    {
        if (query == null)
        {
        	throw new IdcIllegalArgumentException("QueryService.find - query argument should not be NULL");
        }
        //get an appropriate query object
        ReadAllQuery raq = getAppropriateQueryObject(query);

        // add search criteria to the selection criteria
        Expression combinedExpr = raq.getSelectionCriteria();
        if (searchCriteria != null) {
            Expression searchExpr = searchCriteria.getExpression();
            // With no existing selection, the search criteria become the whole selection, which
            // avoids calling and() on null.
            if (combinedExpr == null) {
                combinedExpr = searchExpr;
            }
            else {
                combinedExpr = combinedExpr.and(searchExpr);
            }
            raq.setSelectionCriteria(combinedExpr);
        }
	    // add ordering to the query which is to be executed
	    if (sortCriteria != null) {
         Expression sortExpr = sortCriteria.getExpression();
         // A sort criteria object without an expression is skipped, and no ordering is added.
         if (sortExpr != null) raq.addOrdering(sortExpr);
	    }
        // add the results and add reports if asked for
        return find( aNamespace, raq, firstItem, lastItem, reportTotalCount, status );

    }



    /**
     * this method returns a correct query object depending on the type of
     * query defined
     * @param dQuery The query object as passed in
     * @return ReadAllQuery based on the query above
     */
    private ReadAllQuery getAppropriateQueryObject(DatabaseQuery dQuery) {
        ReadAllQuery query = null;
        // A ReadAllQuery is used as is. Any other query type is rebuilt from only its reference
        // class and selection criteria, so its other settings are not carried over.
        if (dQuery.isReadAllQuery()){
            log.debug("Query is a ReadAllQuery");
            query = (ReadAllQuery)dQuery;
        }
        else {
            log.debug("Query is NOT a ReadAllQuery, Constructing a ReadAllQuery based on this query");
            query = new ReadAllQuery();
            query.setReferenceClass(dQuery.getReferenceClass());
            query.setSelectionCriteria(dQuery.getSelectionCriteria());
        }
        return query;
    }

    /**
     * returns the appropriate page size
     * @param numberOfRecordsRequested total requested amount
     * @return returns a default page size
     */
    protected int getDefaultPageSize(long numberOfRecordsRequested) {
        // Spans of zero or less, such as endIndex below startIndex, are clamped to 1 so the cursor
        // page size is always positive.
        numberOfRecordsRequested = numberOfRecordsRequested<=0 ? 1:  numberOfRecordsRequested;
        // The page size is capped at MAX_PAGE_SIZE. For example, a span of 500 gives 100 and a
        // span of 40 gives 40.
        return numberOfRecordsRequested < MAX_PAGE_SIZE ? (int) numberOfRecordsRequested : MAX_PAGE_SIZE;
    }

    @Override
    public QueryResult find(Namespace[] aNamespace, DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount,  Character status, boolean isCollection)
    throws IdcNoSuchObjectException
    {
        return find(aNamespace, dQuery, startIndex, endIndex, reportTotalCount,  status,  this.getDefaultPageSize(endIndex - startIndex + 1), isCollection);
    }

    /**
    * Retrieves objects based on a query in several namespaces
    * @param namespace
    * @param query to perform search
    * @return result represented by this page.
    */
    public QueryResult find(Namespace[] aNamespace, DatabaseQuery dQuery, long startIndex, long endIndex, boolean reportTotalCount,  Character status, int cursorPageSize, boolean isCollection)
    throws IdcNoSuchObjectException
    {
    	// This mirrors the single-namespace find, but searches across several namespaces, with
    	// isCollection passed on to the lookup and to the count.
    	if (dQuery == null)
        {
        	throw new IdcIllegalArgumentException("QueryService.find - query argument should not be NULL");
        }
        //get an appropriate query object
        ReadAllQuery query = getAppropriateQueryObject(dQuery);
        // set the default scrollable cursor policy
	    setDefaultScrollableCursorPolicy(query, cursorPageSize);

        ScrollableCursor aCursor = (ScrollableCursor)find(aNamespace, query, status, isCollection);
        QueryResult queryResult = new QueryResultC();
        if (aCursor == null ) {
            queryResult.setResultCollection(new ArrayList(1));
            if (reportTotalCount) queryResult.setTotalCount(0);
        }
        else {
            List results = new ArrayList();
            try {
            // position the cursor just before the startIndex record
            if (startIndex != 1)
            {
                int startIndexInt = new Long(startIndex).intValue();
                aCursor.absolute(startIndexInt - 1);
            }
            // scroll to the appropriate indices and retrieve data
            try {
                for (long index=startIndex; index<=endIndex && aCursor.hasNext(); index+=1)
                {
                    Object retrievedObject = aCursor.nextElement();
                    if (retrievedObject == null)
                        break;
                    else
                        results.add(retrievedObject);
                }
            }
            catch(DatabaseException exc) {
                log.error("Error Retrieving Results in PageQueryServiceC",exc);
            }
            } finally {
                aCursor.close();
            }
            // populate results in the result collection
            queryResult.setResultCollection(results);
            if(reportTotalCount){
                // The total is counted over the same namespaces and isCollection setting as the
                // page itself.
                long count = count(aNamespace, query, null, status, isCollection);
                queryResult.setTotalCount(count);
            }
        }
        return queryResult;
    }

    @Override
    public long count(Namespace[] aNamespace, DatabaseQuery query, QueryCriteria criteria, Character status, boolean isCollection)
    throws IdcNoSuchObjectException {
        // This mirrors the single-namespace count, but runs the report query across several
        // namespaces.
        if (query == null)
        {
        	throw new IdcIllegalArgumentException("QueryService.count - query argument should not be NULL");
        }
    	Expression expression = query.getSelectionCriteria();
    	if (criteria!=null)
    	{
    	    expression = expression == null ? criteria.getExpression() : expression.and(criteria.getExpression());
    	}
    	ReportQuery rQuery = new ReportQuery(expression == null ? new ExpressionBuilder() : expression.getBuilder());
    	rQuery.setSelectionCriteria(expression);
        rQuery.addCount();
        rQuery.useCollectionClass(ArrayList.class);
        rQuery.setReferenceClass(query.getReferenceClass());
    	 rQuery.setSelectionCriteria(expression);
        Object queryResult = find(aNamespace, rQuery, status, isCollection);
        List resultList = new ArrayList();
        if(queryResult!=null)
        {
            resultList = (List) queryResult;
        }
        long result = 0;
        if(!resultList.isEmpty())
        {
            result = ((Number)((ReportQueryResult)resultList.get(0)).get("COUNT")).longValue();
        }
        return result;
    }

}
