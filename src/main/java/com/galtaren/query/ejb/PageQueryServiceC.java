/*
 * Serves every paged and counting call of the remote PageQueryService by forwarding it, with
 * arguments in the same order, to one com.galtaren.query.PageQueryServiceC object held in pqs. The
 * same object is also stored in the inherited qs field, so the plain finds inherited from
 * QueryServiceC and the paged ones here reach one delegate. The container's lifecycle callbacks
 * build that delegate on ejbCreate and ejbActivate and drop it on ejbRemove and ejbPassivate, so
 * calls depend on one of the first two having run since the last drop. The methods omit
 * RemoteException, which a bean method may leave out of the remote interface's throws clause.
 */
package com.galtaren.query.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryResult;

import org.eclipse.persistence.queries.DatabaseQuery;

/**
 * Bean class of the paged query service.
 * Every call is delegated to a com.galtaren.query.PageQueryServiceC
 * instance, created on ejbCreate/ejbActivate and dropped on
 * ejbRemove/ejbPassivate.
 */
public class PageQueryServiceC extends QueryServiceC {
    /**
     * Delegate for the paged operations; it is null before ejbCreate or ejbActivate and again
     * after ejbRemove or ejbPassivate, and a forwarding call made then throws
     * NullPointerException.
     */
    protected com.galtaren.query.PageQueryService pqs = null;

    /**
     * Overrides the parent without calling super, so the parent's QueryServiceC delegate is not
     * built; this method fills qs itself instead.
     */
    @Override
    public void ejbCreate() {
        log.debug("QueryServiceC: ejbCreate()");
	    com.galtaren.query.PageQueryServiceC c = new com.galtaren.query.PageQueryServiceC();
        pqs = c;
        // Assigning the same object to qs is what lets the inherited find and findAll methods
        // work; without it they would dereference a null qs. The assignment also requires the
        // delegate class to implement both service interfaces, which the compiler checks.
        this.qs = c;
    }

    /**
     * Repeats ejbCreate's setup, so a freshly activated bean gets a new delegate instance rather
     * than the one dropped at passivation.
     */
    @Override
    public void ejbActivate() {
        log.debug("QueryServiceC: ejbActivate()");
	    com.galtaren.query.PageQueryServiceC c = new com.galtaren.query.PageQueryServiceC();
        pqs = c;
        this.qs = c;
    }

  @Override
    public void ejbRemove() {
        log.debug("QueryServiceC: ejbRemove()");
        // Both fields are cleared together, so pqs and qs do not end up pointing at different
        // delegates.
        pqs = null;
        this.qs = null;
    }

  @Override
    public void ejbPassivate() {
        log.debug("QueryServiceC: ejbPassivate()");
        // Releases the delegate before passivation; ejbActivate then builds a new one instead of
        // restoring this instance.
        pqs = null;
        this.qs = null;
    }

  /**
   * Count methods pass their arguments straight through, keeping char or Character status as
   * given, so the overload chosen on pqs matches the caller's.
   */
  public long count(DatabaseQuery query)
    throws IdcNoSuchObjectException {
    return pqs.count(query);
  }

  public long count(Namespace aNamespace, DatabaseQuery query)
    throws IdcNoSuchObjectException {
    return pqs.count(aNamespace, query);
  }

  public long count(DatabaseQuery query, QueryCriteria criteria)
    throws IdcNoSuchObjectException {
    return pqs.count(query, criteria);
  }

  public long count(Namespace aNamespace,
		    DatabaseQuery query,
		    QueryCriteria criteria)
    throws IdcNoSuchObjectException {
    return pqs.count(aNamespace, query, criteria);
  }

  public long count(DatabaseQuery query, QueryCriteria criteria,
		    char status)
    throws IdcNoSuchObjectException {
    return pqs.count(query, criteria, status);
  }

  public long count(Namespace aNamespace,
		    DatabaseQuery query,
		    QueryCriteria criteria, char status)
    throws IdcNoSuchObjectException {
    return pqs.count(aNamespace, query, criteria, status);
  }

  public long count(DatabaseQuery query, QueryCriteria criteria,
		    Character status)
    throws IdcNoSuchObjectException {
    // Unlike the other namespace-free forms, this one calls the four-argument Namespace overload
    // with null; the cast makes null bind to a Namespace parameter. For example, count(q, c,
    // Character.valueOf('A')) is forwarded as pqs.count(null, q, c, Character.valueOf('A')).
    return pqs.count((Namespace)null, query, criteria, status);
  }

  public long count(Namespace aNamespace,
		    DatabaseQuery query,
		    QueryCriteria criteria, Character status)
    throws IdcNoSuchObjectException {
	  // The Namespace, including a null one, goes to the delegate unchanged.
	  return pqs.count(aNamespace, query, criteria, status);
  }

  /**
   * Finds keep parameter order and pass the window bounds and reportTotalCount unchanged; this
   * class checks no bounds, so an end index below the start reaches the delegate as given.
   */
  public QueryResult find(DatabaseQuery dQuery, long startIndex,
			  long endIndex, boolean reportTotalCount)
    throws IdcNoSuchObjectException {
    return pqs.find(dQuery, startIndex, endIndex, reportTotalCount);
  }
  public QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
			  long startIndex, long endIndex,
			  boolean reportTotalCount)
    throws IdcNoSuchObjectException {
    return pqs.find(aNamespace, dQuery, startIndex, endIndex,
    		reportTotalCount);
  }

  public QueryResult find(DatabaseQuery dQuery, long startIndex,
			  long endIndex, boolean reportTotalCount,
			  char status)
    throws IdcNoSuchObjectException {
    return pqs.find(dQuery, startIndex, endIndex, reportTotalCount, status);
  }
  public QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
			  long startIndex, long endIndex,
			  boolean reportTotalCount, char status)
    throws IdcNoSuchObjectException {
    return pqs.find(aNamespace, dQuery, startIndex, endIndex,
		    reportTotalCount, status);
  }

  public QueryResult find(DatabaseQuery dQuery, long startIndex,
			  long endIndex, boolean reportTotalCount,
			  Character status)
    throws IdcNoSuchObjectException {
    return pqs.find(dQuery, startIndex, endIndex, reportTotalCount, status);
  }
  public QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
			  long startIndex, long endIndex,
			  boolean reportTotalCount, Character status)
    throws IdcNoSuchObjectException {
    return pqs.find(aNamespace, dQuery, startIndex, endIndex,
		    reportTotalCount, status);
  }

  /**
   * cursorPageSize is forwarded as is; zero or negative values are not filtered here.
   */
  public QueryResult find(DatabaseQuery dQuery, long startIndex,
			  long endIndex, boolean reportTotalCount,
			  char status, int cursorPageSize)
    throws IdcNoSuchObjectException {
    return pqs.find(dQuery, startIndex, endIndex, reportTotalCount,
		    status, cursorPageSize);
  }
  public QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
			  long startIndex, long endIndex,
			  boolean reportTotalCount, char status,
			  int cursorPageSize)
    throws IdcNoSuchObjectException {
    return pqs.find(aNamespace, dQuery, startIndex, endIndex,
		    reportTotalCount, status, cursorPageSize);
  }

  public QueryResult find(DatabaseQuery dQuery, long startIndex,
			  long endIndex, boolean reportTotalCount,
			  Character status, int cursorPageSize)
    throws IdcNoSuchObjectException {
    return pqs.find(dQuery, startIndex, endIndex, reportTotalCount,
		    status, cursorPageSize);
  }
  public QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
			  long startIndex, long endIndex,
			  boolean reportTotalCount, Character status,
			  int cursorPageSize)
    throws IdcNoSuchObjectException {
    return pqs.find(aNamespace, dQuery, startIndex, endIndex,
		    reportTotalCount, status, cursorPageSize);
  }

  /**
   * searchCriteria and sortCriteria share the type QueryCriteria, so a caller that swaps them
   * compiles, and this class forwards them in the order received.
   */
  public QueryResult find(DatabaseQuery query,
			  long firstItem, long lastItem, QueryCriteria searchCriteria,
			  QueryCriteria sortCriteria)
    throws IdcNoSuchObjectException {
    return pqs.find(query, firstItem, lastItem, searchCriteria, sortCriteria);
  }
  public QueryResult find(Namespace aNamespace, DatabaseQuery query,
			  long firstItem, long lastItem,
			  QueryCriteria searchCriteria,
			  QueryCriteria sortCriteria)
    throws IdcNoSuchObjectException {
    return pqs.find(aNamespace, query, firstItem, lastItem,
		    searchCriteria, sortCriteria);
  }

  public QueryResult find(DatabaseQuery query,
			  long firstItem, long lastItem,
			  QueryCriteria searchCriteria,
			  QueryCriteria sortCriteria,
			  boolean reportTotalCount)
    throws IdcNoSuchObjectException {
    return pqs.find(query, firstItem, lastItem, searchCriteria, sortCriteria,
                    reportTotalCount);
  }
  public QueryResult find(Namespace aNamespace, DatabaseQuery query,
			  long firstItem, long lastItem,
			  QueryCriteria searchCriteria,
			  QueryCriteria sortCriteria,
			  boolean reportTotalCount)
    throws IdcNoSuchObjectException {
    return pqs.find(aNamespace, query, firstItem, lastItem, searchCriteria,
		    sortCriteria, reportTotalCount);
  }

  public QueryResult find(DatabaseQuery query,
			  long firstItem, long lastItem,
			  QueryCriteria searchCriteria,
			  QueryCriteria sortCriteria,
			  boolean reportTotalCount, char status)
    throws IdcNoSuchObjectException {
    return pqs.find(query, firstItem, lastItem, searchCriteria,
		    sortCriteria, reportTotalCount, status);
  }
  public QueryResult find(Namespace aNamespace, DatabaseQuery query,
			  long firstItem, long lastItem,
			  QueryCriteria searchCriteria,
			  QueryCriteria sortCriteria,
			  boolean reportTotalCount, char status)
    throws IdcNoSuchObjectException {
    return pqs.find(aNamespace, query, firstItem, lastItem,
		    searchCriteria, sortCriteria, reportTotalCount, status);
  }

  public QueryResult find(DatabaseQuery query,
			  long firstItem, long lastItem,
			  QueryCriteria searchCriteria,
			  QueryCriteria sortCriteria,
			  boolean reportTotalCount, Character status)
    throws IdcNoSuchObjectException {
    return pqs.find(query, firstItem, lastItem,
		    searchCriteria, sortCriteria, reportTotalCount, status);
  }
  public QueryResult find(Namespace aNamespace, DatabaseQuery query,
			  long firstItem, long lastItem,
			  QueryCriteria searchCriteria,
			  QueryCriteria sortCriteria,
			  boolean reportTotalCount, Character status)
    throws IdcNoSuchObjectException {
    return pqs.find(aNamespace, query, firstItem, lastItem,
		    searchCriteria, sortCriteria, reportTotalCount, status);
  }

    /**
     * The annotation silences deprecation warnings inside this method, whose only statement is the
     * forwarded call; a null or empty namespace array reaches the delegate unchanged.
     */
    @SuppressWarnings("deprecation")
    public QueryResult find(Namespace[] aNamespace, DatabaseQuery dQuery,
    long startIndex, long endIndex,
    boolean reportTotalCount, Character status, boolean isCollection
    )  throws IdcNoSuchObjectException {
	return pqs.find(aNamespace, dQuery, startIndex, endIndex,
    			                    reportTotalCount, status, isCollection);
    }
}
