/*
 * Declares the remote client view of a session bean that adds counting and windowed finds on
 * EclipseLink DatabaseQuery objects to every operation inherited from QueryService. The overloads
 * form a grid: each shape appears once without and once with a leading Namespace, and status comes
 * either as a primitive char or as a Character, which, unlike char, can be null. Every method
 * declares RemoteException, as EJB 2 remote interfaces require, plus IdcNoSuchObjectException. The
 * bean class PageQueryServiceC supplies matching public methods without implementing this
 * interface, and the container pairs them by signature, so a signature changed here must change
 * there too.
 */
package com.galtaren.query.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryResult;

import java.rmi.RemoteException;

import org.eclipse.persistence.queries.DatabaseQuery;

/*
 * Remote interface of the paged query session bean:
 * adds counting and paged finds to QueryService.
 */
public interface PageQueryService extends QueryService {
  /**
   * Hides QueryService.JNDI_NAME, so code that reads JNDI_NAME through PageQueryService gets this
   * value while QueryService.JNDI_NAME keeps its own.
   */
  public static final String JNDI_NAME = "PageQueryService";

  /**
   * Count overloads grow from a bare query, to query plus criteria, to query plus criteria plus
   * status; the Namespace form of each sits right after it.
   */
  long count(DatabaseQuery query) throws IdcNoSuchObjectException, RemoteException;
  long count(Namespace aNamespace, DatabaseQuery query)
    throws IdcNoSuchObjectException, RemoteException;

  long count(DatabaseQuery query, QueryCriteria criteria)
    throws IdcNoSuchObjectException, RemoteException;
  long count(Namespace aNamespace, DatabaseQuery query, QueryCriteria criteria)
    throws IdcNoSuchObjectException, RemoteException;

  /**
   * Both char and Character status forms exist, so callers can pass a literal or a boxed value
   * that may be null; a char argument binds to the char overload, because Java tries exact
   * primitive matches before boxing.
   */
  long count(DatabaseQuery query, QueryCriteria criteria, char status)
    throws IdcNoSuchObjectException, RemoteException;
  long count(Namespace aNamespace, DatabaseQuery query,
	     QueryCriteria criteria, char status)
    throws IdcNoSuchObjectException, RemoteException;

  long count(DatabaseQuery query, QueryCriteria criteria, Character status)
    throws IdcNoSuchObjectException, RemoteException;

  long count(Namespace aNamespace, DatabaseQuery query,
	     QueryCriteria criteria, Character status)
    throws IdcNoSuchObjectException, RemoteException;

  /**
   * Windowed finds take a start index, an end index and a reportTotalCount flag; the interface
   * fixes no rule for how the indexes bound the window.
   */
  QueryResult find(DatabaseQuery dQuery, long startIndex,
                   long endIndex, boolean reportTotalCount)
    throws IdcNoSuchObjectException, RemoteException;
  QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
                   long startIndex, long endIndex,
                   boolean reportTotalCount)
    throws IdcNoSuchObjectException, RemoteException;

  QueryResult find(DatabaseQuery dQuery, long startIndex,
                   long endIndex, boolean reportTotalCount,
                   char status)
    throws IdcNoSuchObjectException, RemoteException;
  QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
                   long startIndex, long endIndex,
                   boolean reportTotalCount, char status)
    throws IdcNoSuchObjectException, RemoteException;

  /**
   * cursorPageSize is offered only together with a status, in both char and Character forms, and
   * with or without a Namespace.
   */
  QueryResult find(DatabaseQuery dQuery, long startIndex,
                   long endIndex, boolean reportTotalCount,
                   char status, int cursorPageSize)
    throws IdcNoSuchObjectException, RemoteException;
  QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
                   long startIndex, long endIndex,
                   boolean reportTotalCount, char status,
		   int cursorPageSize)
    throws IdcNoSuchObjectException, RemoteException;

  QueryResult find(DatabaseQuery dQuery, long startIndex,
                   long endIndex, boolean reportTotalCount,
                   Character status, int cursorPageSize)
    throws IdcNoSuchObjectException, RemoteException;
  QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
                   long startIndex, long endIndex,
                   boolean reportTotalCount, Character status,
		   int cursorPageSize)
    throws IdcNoSuchObjectException, RemoteException;

  QueryResult find(DatabaseQuery dQuery, long startIndex,
                   long endIndex, boolean reportTotalCount,
                   Character status)
    throws IdcNoSuchObjectException, RemoteException;
  QueryResult find(Namespace aNamespace, DatabaseQuery dQuery,
                   long startIndex, long endIndex,
                   boolean reportTotalCount, Character status)
    throws IdcNoSuchObjectException, RemoteException;

  /**
   * These variants name the window firstItem and lastItem and take separate search and sort
   * criteria; this plain form has no total-count flag and no status.
   */
  QueryResult find(DatabaseQuery query,
		   long firstItem, long lastItem,
		   QueryCriteria searchCriteria, QueryCriteria sortCriteria)
    throws IdcNoSuchObjectException, RemoteException;
  QueryResult find(Namespace aNamespace, DatabaseQuery query,
		   long firstItem, long lastItem,
		   QueryCriteria searchCriteria, QueryCriteria sortCriteria)
    throws IdcNoSuchObjectException, RemoteException;

  /**
   * Adds reportTotalCount to the criteria form; the pairs that follow add a char status and then a
   * Character status.
   */
  QueryResult find(DatabaseQuery query,
		   long firstItem, long lastItem,
		   QueryCriteria searchCriteria, QueryCriteria sortCriteria,
		   boolean reportTotalCount)
    throws IdcNoSuchObjectException, RemoteException;
  QueryResult find(Namespace aNamespace, DatabaseQuery query,
		   long firstItem, long lastItem,
		   QueryCriteria searchCriteria, QueryCriteria sortCriteria,
		   boolean reportTotalCount)
    throws IdcNoSuchObjectException, RemoteException;

  QueryResult find(DatabaseQuery query,
		   long firstItem, long lastItem,
		   QueryCriteria searchCriteria, QueryCriteria sortCriteria,
                   boolean reportTotalCount, char status)
    throws IdcNoSuchObjectException, RemoteException;
  QueryResult find(Namespace aNamespace, DatabaseQuery query,
		   long firstItem, long lastItem,
		   QueryCriteria searchCriteria, QueryCriteria sortCriteria,
                   boolean reportTotalCount, char status)
    throws IdcNoSuchObjectException, RemoteException;

    /**
     * Character-status criteria pair; callers who pass a char literal instead bind to the char
     * pair above.
     */
    QueryResult find(DatabaseQuery query, long firstItem,
                     long lastItem, QueryCriteria searchCriteria,
                     QueryCriteria sortCriteria, boolean reportTotalCount,
                     Character status)
      throws IdcNoSuchObjectException, RemoteException;
    QueryResult find(Namespace aNamespace, DatabaseQuery query,
                     long firstItem, long lastItem,
                     QueryCriteria searchCriteria, QueryCriteria sortCriteria,
                     boolean reportTotalCount, Character status)
      throws IdcNoSuchObjectException, RemoteException;

  /**
   * The only operation that takes an array of namespaces, with an isCollection flag; it has no
   * single-Namespace or namespace-free twin and no char status form.
   */
  QueryResult find(Namespace[] aNamespace, DatabaseQuery dQuery,
  		                   long startIndex, long endIndex,
  		                   boolean reportTotalCount, Character status,
  				       boolean isCollection)
      throws IdcNoSuchObjectException, RemoteException;

}
