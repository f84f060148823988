package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.query.spaces.SpacesQueryService.QueryResult;
import com.galtaren.query.spaces.SpacesQueryService.QueryResult.Status;
import com.galtaren.spaces.Criteria;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.Query;
import com.galtaren.spaces.QueryBuilder;
import com.galtaren.spaces.SpaceIterator;
import com.galtaren.spaces.spi.CriteriaSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A factory for generating Spaces queries.
 */
public class SpacesQueryFactory {
	
	private static final Status FAILURE = Status.FAILURE;
	private static final Status SUCCESS = Status.SUCCESS;
	
	/**
	 * Namespace name
	 */
	private String namespaceName;
	
	/**
	 * Metaspace name
	 */
	private String metaspaceName;
	
	/**
	 * Space name
	 */
	private String spaceName;
	
	/**
	 * Metaspace instance
	 */
	private Metaspace metaspace;
	
	/**
	 * Criteria set
	 */
	private CriteriaSet criteriaSet;
	
	/**
	 * Root Criteria
	 */
	private Criteria queryCriteria;
	
	/**
	 * List of sort criteria	
	 */	
	private ArrayList<SortCriterion> sortCriteria;
	
	/**
	 * Distinct key
	 */
	private String distinctKey;
	
	/**
	 * Number of results to skip. Zero means no skipping.
	 */
	private int skip = 0;
	
	/**
	 * Result limit. Zero means no limit.
	 */
	private int limit = 0;
	
	/**
	 * Batch size to use when retrieving results.
	 */
	private int batchSize = 500;
	
	
	/**
	 * Constructs a query factory instance
	 * 
	 * @param namespaceName
	 * @param metaspaceName
	 * @param spaceName
	 * @throws NullPointerException
	 */
	public SpacesQueryFactory(String namespaceName, String metaspaceName, String spaceName) throws NullPointerException {
		
		this.namespaceName = namespaceName;
		
		this.metaspaceName = metaspaceName;
		
		this.spaceName = spaceName;
		
		// Retrieve a handle to a Metaspace
		
		Metaspaces metaspaces = Metaspaces.getInstance();
		
		// The constructor fails fast: a missing metaspace or default criteria set throws here, so
		// every later query can rely on both being present.
		this.metaspace = metaspaces.getMetaspace(namespaceName, this.metaspaceName);
		
		if ( metaspace == null ) {
			throw new NullPointerException("metaspace");
		}
		
		// Set the criteria set
		
		criteriaSet = metaspace.defaultCriteriaSet();
		
		// The setter can replace this later, including with null, because setCriteriaSet does no
		// check.
		if (criteriaSet == null ) {
			throw new NullPointerException("criteriaSet");
		}
		
	}
	
	
	/**
	 * Gets the namespace name
	 * 
	 * @return String
	 */
	public String getNamespaceName() {
		return namespaceName;
	}
	
	/**
	 * Gets the Metaspace name
	 * 
	 * @return String
	 */
	public String getMetaspaceName() {
		return metaspaceName;
	}
	
	/**
	 * Gets the space name
	 * 
	 * @return String
	 */
	public String getSpaceName() {
		return spaceName;
	}
	
	/**
	 * Gets the metaspace instance.
	 * 
	 * @return Metaspace
	 */
	public Metaspace getMetaspace() {
		return metaspace;
	}
	
	/**
	 * Sets a custom criteria set.
	 * 
	 * @param customCriteriaSet
	 */
	public void setCriteriaSet(CriteriaSet customCriteriaSet) {
		criteriaSet = customCriteriaSet;
	}
	
	/**
	 * Gets the criteria set instance being used.
	 * 
	 * @return CriteriaSet
	 */
	public CriteriaSet getCriteriaSet() {
		return criteriaSet;
	}
	
	/**
	 * Sets the query criteria.
	 * 
	 * @param queryCriteria
	 * @throws NullPointerException
	 */
	public void setQueryCriteria(Criteria queryCriteria) throws NullPointerException {
	
		// Null is rejected here so the query builder never starts without root criteria.
		if (queryCriteria == null ) {		
			throw new NullPointerException("queryCriteria");
		}
		
		this.queryCriteria = queryCriteria;
		
	}
	
	/**
	 * Gets the query criteria.
	 * 
	 * @return Criteria
	 */
	public Criteria getQueryCriteria() {
		return this.queryCriteria;
	}
	

	/**
	 * Gets the list of sort criteria.
	 * 
	 * @return ArrayList<SortCriterion>
	 */
	public ArrayList<SortCriterion> getSortCriteria() {
		
		return sortCriteria;
	}
	
	public void setSortCriteria(ArrayList<SortCriterion> sortCriteria) {
		this.sortCriteria = sortCriteria;
	}
	
	public int getbatchSize() {
		return this.batchSize;
	}
	
	public void setbatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/**
	 * Gets the number of results to skip.
	 * 
	 * @return int
	 */
	public int getSkip() {
		return skip;
	}

	/**
	 * Sets the number of results to skip.
	 * 
	 * @param skip
	 */
	public void setSkip(int skip) {
		this.skip = skip;
	}

	/**
	 * Gets the maximum number of results the query returns.
	 * 
	 * @return int
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Sets the maximum number of results the query returns.
	 * 
	 * @param limit
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Gets the distinct key.
	 * 
	 * @return String
	 */
	public String getDistinctKey() {
		return distinctKey;
	}

	/**
	 * Sets the distinct key.
	 * 
	 * @param distinctKey
	 */
	public void setDistinctKey(String distinctKey) {
		this.distinctKey = distinctKey;
	}


	/**
	 * Gets the Query Builder to build the query.
	 * @return QueryBuilder
	 * @throws NullPointerException 
	 */
	@SuppressWarnings("rawtypes")
	private QueryBuilder getQueryBuilder() throws NullPointerException{
		// Queries cannot be built until setQueryCriteria has been called, because the constructor
		// leaves the root criteria null.
		if ( queryCriteria == null ) {			
			throw new NullPointerException("queryCriteria not set");
		}

		QueryBuilder queryBuilder =
			metaspace.createNewQueryBuilder(namespaceName, spaceName);

		if ( queryBuilder == null ) {			
			throw new NullPointerException("queryBuilder");
		}

		// The root criteria is added before any ordering, so sort keys always apply to the
		// filtered result.
		queryBuilder = queryBuilder.add(queryCriteria);
		
		// A null sort list means no ordering. A null entry or an empty key fails the whole build.
		// Sort keys are applied in list order, so the first one is the primary sort.
		if ( sortCriteria != null ) {

			for (SortCriterion sc : sortCriteria) {
				if ( sc == null ) {
					throw new NullPointerException("sc");
				}
				if ( sc.getKey().equals("") ) {
					throw new NullPointerException("sc.key");
				}
				
				queryBuilder.orderBy(sc.getKey(), sc.getSortType());
				
			}
		}
		
		return queryBuilder;
	}
	
	
	/**
	 * Return a Query instance
	 * @return Query
	 * @throws NullPointerException
	 */
	@SuppressWarnings("rawtypes")
	private <T> Query<T> getQuery() throws NullPointerException {
		
		QueryBuilder queryBuilder = getQueryBuilder();

		Query<T> query = queryBuilder.build();
		
		// Zero or a negative value leaves the query's own default in place, so neither skip nor
		// limit can be set to zero on the query.
		if ( skip > 0 ) {
			query.setNumToSkip( skip );
		}

		if ( limit > 0 ) {
			query.setMaxResults( limit );
		}
		
		return query;
	}

	
	/**
	 * Gets the count of the Spaces query result .
	 * 
	 * @return long
	 * @throws NullPointerException 
	 */
	@SuppressWarnings("rawtypes")
	public long getSpacesQueryResultCount() throws NullPointerException{
		
		// The count uses the same criteria and sort as the other queries but skips getQuery, so
		// skip and limit are not applied to the count.
		QueryBuilder queryBuilder = getQueryBuilder();
		
		Query query = queryBuilder.build();
		
		return query.getCount();
		
	}
	
	/**
	 * Gets the Iterator query result.
	 * 
	 * @return QueryResult<SpaceIterator<T>>
	 * @throws NullPointerException 
	 */
	@SuppressWarnings("unchecked")
	public <T extends SpaceIterator<?>> QueryResult<T> getSpaceIteratorQueryResult(@SuppressWarnings("rawtypes") Class objectClass)
		throws NullPointerException {

		QueryResult<T> spacesQueryResult = new QueryResult<T>();
		
		// Any exception, including a missing criteria, comes back as FAILURE with a null result
		// instead of being thrown, even though the signature declares NullPointerException.
		try {
		
			Query<T> query = getQuery();
		
			T result = query.getIterator(objectClass, batchSize);
			
			spacesQueryResult.setResult(result);
			spacesQueryResult.setStatus(SUCCESS);
		 
		} catch (Exception ex) { 
				spacesQueryResult.setResult(null);
				spacesQueryResult.setStatus(FAILURE);
		}

		return spacesQueryResult;
		
	}
	
	/**
	 * Gets the List query result.
	 * 
	 * @return QueryResult<List>
	 */
	@SuppressWarnings("unchecked")
	public <T extends List<?>> QueryResult<T> getListQueryResult(@SuppressWarnings("rawtypes") Class objectClass) {


		QueryResult<T> spacesQueryResult = new QueryResult<T>();
		
		try {
			Query<T> query = getQuery();
		
			T result = null;
			
			// When a distinct key is set, it switches every list query to distinct results on that
			// key until it is set back to null.
			if ( distinctKey != null ) {
				result = (T)query.getDistinctResultList(distinctKey,
														objectClass);
			} else {
				result = (T)query.getResultList(objectClass);				
			}

			spacesQueryResult.setResult(result);
			spacesQueryResult.setStatus(SUCCESS);
		 
		} catch (Exception ex) { 
				spacesQueryResult.setResult(null);
				spacesQueryResult.setStatus(FAILURE);
		}
		

		return spacesQueryResult;		
	}
	
	
	
	/**
	 * Gets the single query result.
	 */
	@SuppressWarnings("unchecked")
	public <T> QueryResult<T> getSingleQueryResult(@SuppressWarnings("rawtypes") Class objectClass) {

		// A failure is reported only through the status field, and the exception itself is
		// dropped.
		QueryResult<T> spacesQueryResult = new QueryResult<T>();		

		try {
			Query<T> query = getQuery();
		
			T result = query.getSingleResult(objectClass);
			
			spacesQueryResult.setResult(result);
			spacesQueryResult.setStatus(SUCCESS);
		 
		} catch (Exception ex) { 
				spacesQueryResult.setResult(null);
				spacesQueryResult.setStatus(FAILURE);
		}		
		return spacesQueryResult;
		
	}
	
	
}
