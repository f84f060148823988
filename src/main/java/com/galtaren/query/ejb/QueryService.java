/*
 * Declares the remote client view of the base query session bean, extending IdcSession. Lookups
 * come in several families: by class and numeric id, by class and short name, by a raw EclipseLink
 * DatabaseQuery, by class with optional criteria and status, by external system and transaction
 * id, and by named query. Most families appear with and without a leading Namespace, and status
 * comes as char or as a nullable Character. Every method declares RemoteException and
 * IdcNoSuchObjectException, and QueryServiceC provides the matching bean methods by signature.
 */
package com.galtaren.query.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.NamedQuery;
import com.galtaren.query.QueryCriteria;
import com.galtaren.session.ejb.IdcSession;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.persistence.queries.DatabaseQuery;

/*
 * Remote interface of the query session bean.
 */
public interface QueryService extends IdcSession {
	/**
	 * Read by clients through QueryService; PageQueryService declares its own field of the same
	 * name that hides this one.
	 */
	public static final String JNDI_NAME = "QueryService";

	Entity find(Class aClass, long id)
		throws IdcNoSuchObjectException, RemoteException;

	/**
	 * Takes the namespace array last, unlike the single-Namespace forms, which put Namespace
	 * first.
	 */
	Entity find(Class aClass, long id, Namespace[] aNamespace)
			throws IdcNoSuchObjectException, RemoteException;

	/**
	 * A boxed Long id may be null at compile time, unlike the primitive form above.
	 */
	Entity find(Class aClass, Long id)
		throws IdcNoSuchObjectException, RemoteException;

	Entity find(Namespace aNamespace, Class aClass, long id)
		throws IdcNoSuchObjectException, RemoteException;

	Entity find(Namespace aNamespace, Class aClass, Long id)
		throws IdcNoSuchObjectException, RemoteException;

	/**
	 * Lookups by short name return NamedEntity rather than Entity.
	 */
	NamedEntity find(Class anEntityClass, String shortName)
		throws IdcNoSuchObjectException, RemoteException;

	NamedEntity find(Namespace aNamespace, Class anEntityClass,
		String shortName)
		throws IdcNoSuchObjectException, RemoteException;

	/**
	 * DatabaseQuery lookups return Object, so callers cast to whatever the query yields.
	 */
	Object find(DatabaseQuery aQuery)
		throws IdcNoSuchObjectException, RemoteException;

	Object find(Namespace aNamespace, DatabaseQuery aQuery)
		throws IdcNoSuchObjectException, RemoteException;

	Object find(DatabaseQuery aQuery, char status)
		throws IdcNoSuchObjectException, RemoteException;

	Object find(Namespace aNamespace, DatabaseQuery aQuery, char status)
		throws IdcNoSuchObjectException, RemoteException;

	Object find(DatabaseQuery aQuery, Character status)
		throws IdcNoSuchObjectException, RemoteException;

	Object find(Namespace aNamespace, DatabaseQuery aQuery, Character status)
		throws IdcNoSuchObjectException, RemoteException;

  /**
   * findAll returns a raw Collection; the element type is not fixed by this interface.
   */
  Collection findAll(Class aClass)
    throws IdcNoSuchObjectException, RemoteException;
  Collection findAll(Namespace aNamespace, Class aClass)
    throws IdcNoSuchObjectException, RemoteException;

  Collection findAll(Class aClass, char status)
    throws IdcNoSuchObjectException, RemoteException;
  Collection findAll(Class aClass, Character status)
    throws IdcNoSuchObjectException, RemoteException;

  Collection findAll(Namespace aNamespace, Class aClass, char status)
    throws IdcNoSuchObjectException, RemoteException;
  Collection findAll(Namespace aNamespace, Class aClass, Character status)
    throws IdcNoSuchObjectException, RemoteException;

  Collection findAll(Class aClass, QueryCriteria criteria)
    throws IdcNoSuchObjectException, RemoteException;
  Collection findAll(Class aClass, QueryCriteria criteria, Character status)
    throws IdcNoSuchObjectException, RemoteException;
  Collection findAll(Namespace aNamespace, Class aClass,
		     QueryCriteria criteria)
		throws IdcNoSuchObjectException, RemoteException;
  Collection findAll(Namespace aNamespace, Class aClass,
		     QueryCriteria criteria, Character status)
    throws IdcNoSuchObjectException, RemoteException;

  /**
   * Looks up by an ExternalSystem and a transaction id string and returns Object rather than
   * Entity.
   */
  Object find(Class aClass,
	      ExternalSystem anExternalSystem, String aTransactionId)
    throws IdcNoSuchObjectException, RemoteException;
  Object find(Namespace aNamespace, Class aClass,
	      ExternalSystem anExternalSystem, String aTransactionId)
    throws IdcNoSuchObjectException, RemoteException;

  /**
   * Named-query lookups take either a NamedQuery object or a name plus a raw HashMap of arguments.
   */
  Entity find(NamedQuery aNamedQuery)
    throws IdcNoSuchObjectException, RemoteException;
  Entity find(String aNamedQuery, HashMap args)
    throws IdcNoSuchObjectException, RemoteException;

  Collection findAll(NamedQuery aNamedQuery)
    throws IdcNoSuchObjectException, RemoteException;
  Collection findAll(String aNamedQuery, HashMap args)
    throws IdcNoSuchObjectException, RemoteException;

    /**
     * Namespace-array lookup with an isCollection flag, so the return type is Object; no
     * char-status or single-Namespace twin is declared.
     */
    Object find(Namespace[] aNamespace, DatabaseQuery aQuery, Character status,
		boolean isCollection)
	    throws IdcNoSuchObjectException, RemoteException;
}
