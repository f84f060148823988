package com.galtaren.query;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.persistence.cache.ShortnameIndex;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.exceptions.QueryException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ObjectLevelReadQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * QueryService interface implementation.
 */

public class QueryServiceC implements QueryService {
	/** attribute name for the object id. */
	private static final String OBJECT_ID = "objectID";

	/** attribute name for shortName. */
	private static final String SHORT_NAME = "shortName";

	private static final long MAIN_NAMESPACEID = 1;

	private final boolean trace = false;

	/** Logger. */
	protected Log log = LogFactory.getLog(this.getClass());

	private static List MAIN_NAMESPACE_LIST = null;

	/**
	 * retrieve from the repository all objects of the given type.
	 *
	 * @param aClass
	 *            - the type of objects to retrieve.
	 * @return - a list of persistent objects
	 * @exception QueryException
	 */
	@Override
	public Collection findAll(Class aClass) {
		if (QueryFactory.getQueryServiceMBean().isDirectAccessClass(aClass)) {
			return findAllDirectAccess(aClass);
		} else {
			return _findAll(null, aClass, 'A');
		}
	}

	/**
	 * retrieve from the repository all objects of the given type - restricted to the given
	 * namespace.
	 *
	 * @param aNamespace
	 *            namespace to restrict the search
	 * @param aClass
	 *            - the type of objects to retrieve.
	 * @return - a list of persistent objects
	 * @exception QueryException
	 */
	@Override
	public Collection findAll(Namespace aNamespace, Class aClass) {
		assertNamespaceAccess(aNamespace);
		return _findAll(aNamespace, aClass, 'A');
	}

	/**
	 * retrieve from the repository all objects of the given type - restricted to the given status.
	 * status 'A' for Active; 'S' for Suspended; 'D' for Deleted.
	 *
	 * @param aClass
	 *            - the type of objects to retrieve.
	 * @param status
	 *            object status- 'A' for Active; 'S' for Suspended; 'D' for Deleted.
	 * @return - a list of persistent objects
	 * @exception QueryException
	 */
	@Override
	public Collection findAll(Class aClass, char status) {
		return _findAll(null, aClass, status);
	}

	/**
	 * retrieve from the repository all objects of the given type - restricted to the given status.
	 * status 'A' for Active; 'S' for Suspended; 'D' for Deleted.
	 * <p>
	 * If status is null, no status restriction is applied.
	 *
	 * @param aClass
	 *            - the type of objects to retrieve.
	 * @param status
	 *            object status- 'A' for Active; 'S' for Suspended; 'D' for Deleted.
	 * @return - a list of persistent objects
	 * @exception QueryException
	 */
	@Override
	public Collection findAll(Class aClass, Character status) {
		return _findAll(null, aClass, (status == null) ? ' ' : status.charValue());
	}

	/**
	 * retrieve from the repository all objects of the given type - restricted to the given status
	 * and namespace. status 'A' for Active; 'S' for Suspended; 'D' for Deleted.
	 *
	 * @param aNamespace
	 *            namespace to restrict the search
	 * @param aClass
	 *            - the type of objects to retrieve.
	 * @param status
	 *            object status- 'A' for Active; 'S' for Suspended; 'D' for Deleted.
	 * @return - a list of persistent objects
	 * @exception QueryException
	 */
	@Override
	public Collection findAll(Namespace aNamespace, Class aClass, char status) {
		assertNamespaceAccess(aNamespace);
		return _findAll(aNamespace, aClass, status);
	}

	/**
	 * retrieve from the repository all objects of the given type - restricted to the given status
	 * and namespace. status 'A' for Active; 'S' for Suspended; 'D' for Deleted.
	 * <p>
	 * If status is null, no status restriction is applied.
	 *
	 * @param aNamespace
	 *            namespace to restrict the search
	 * @param aClass
	 *            - the type of objects to retrieve.
	 * @param status
	 *            object status- 'A' for Active; 'S' for Suspended; 'D' for Deleted.
	 * @return - a list of persistent objects
	 * @exception QueryException
	 */
	@Override
	public Collection findAll(Namespace aNamespace, Class aClass, Character status) {
		assertNamespaceAccess(aNamespace);
		return _findAll(aNamespace, aClass, (status != null) ? status.charValue() : ' ');
	}

	/**
	 * find all entities of the given class and associated with a specific namespace.
	 *
	 * @param aNamespace
	 *            namespace in which to find all entities
	 * @param aClass
	 *            the class of the entities to get
	 * @param status
	 *            the status of the entities to be retrieved. A for active, D for de-activated, ' '
	 *            for all
	 * @return the list of entities
	 */
	private Collection _findAll(Namespace aNamespace, Class aClass, char status) {
		ReadAllQuery query = new ReadAllQuery(aClass);
		query.useCollectionClass(ArrayList.class);
		return (Collection) _find(aNamespace, query, status);
	}

	/**
	 * retrieve from the repository all objects of a given type that matches the criteria.
	 *
	 * @param aClass
	 *            - the type of objects to retrieve.
	 * @param criteria
	 *            - the criteria to apply to the search.
	 * @return - a Collection of persistent objects
	 * @exception QueryException
	 */
	@Override
	public Collection findAll(Class aClass, QueryCriteria criteria) {
		return _findAll(null, aClass, criteria, 'A');
	}

	/**
	 * retrieve from the repository all objects of a given type that matches the criteria within a
	 * given namespace.
	 *
	 * @param aNamespace
	 *            - the namespace to restrict the search
	 * @param aClass
	 *            - the type of objects to retrieve.
	 * @param criteria
	 *            - the criteria to apply to the search.
	 * @return - a Collection of persistent objects
	 * @exception QueryException
	 */
	@Override
	public Collection findAll(Namespace aNamespace, Class aClass, QueryCriteria criteria) {
		assertNamespaceAccess(aNamespace);
		return _findAll(aNamespace, aClass, criteria, 'A');
	}

	/**
	 * retrieve all objects of a given type that match the criteria and the status; a null status
	 * applies no status restriction.
	 *
	 * @param aClass
	 * @param criteria
	 * @param status
	 * @return
	 */
	@Override
	public Collection findAll(Class aClass, QueryCriteria criteria, Character status) {
		return _findAll(null, aClass, criteria, (status != null) ? status.charValue() : ' ');
	}

	/**
	 * retrieve all objects of a given type that match the criteria and any of the statuses; a null
	 * status array restricts to active objects.
	 */
	@Override
	public Collection findAll(Class aClass, QueryCriteria criteria, final char[] status) {
		return _findAll(null, aClass, criteria, (status != null) ? status : new char[] { 'A' });
	}

	/**
	 * retrieve all objects of a given type that match the criteria and the status within a given
	 * namespace; a null status applies no status restriction.
	 *
	 * @param aNamespace
	 * @param aClass
	 * @param criteria
	 * @param status
	 * @return
	 */
	@Override
	public Collection findAll(Namespace aNamespace, Class aClass, QueryCriteria criteria,
			Character status) {
		assertNamespaceAccess(aNamespace);
		return _findAll(aNamespace, aClass, criteria, (status != null) ? status.charValue() : ' ');
	}

	/**
	 * private method to run the query with status.
	 *
	 * @param aNamespace
	 *            the namespace in which the query is to be run
	 * @param aClass
	 *            the class of the objects to be retrieved
	 * @param criteria
	 *            the query predicate
	 * @param status
	 *            the status of the objects to be retrieved. A for active, D for de-activated, ' '
	 *            for all
	 * @return the collection of objects
	 */
	private Collection _findAll(Namespace aNamespace, Class aClass, QueryCriteria criteria,
			char status) {
		ReadAllQuery query = new ReadAllQuery(aClass);
		query.setSelectionCriteria(criteria.getExpression());
		query.useCollectionClass(ArrayList.class);
		return (Collection) _find(aNamespace, query, status);
	}

	/**
	 * private method to run the query with status.
	 *
	 * @param aNamespace
	 *            the namespace in which the query is to be run
	 * @param aClass
	 *            the class of the objects to be retrieved
	 * @param criteria
	 *            the query predicate
	 * @param status
	 *            the statuses of the objects to be retrieved, null for all
	 * @return the collection of objects
	 */
	private Collection _findAll(Namespace aNamespace, Class aClass, QueryCriteria criteria,
			char[] status) {
		ReadAllQuery query = new ReadAllQuery(aClass);
		query.setSelectionCriteria(criteria.getExpression());
		query.useCollectionClass(ArrayList.class);
		return (Collection) _find(aNamespace, query, status);
	}

	/**
	 * find an object based on persistence assigned object ID. The user must have access to the
	 * namespace this object belongs to.
	 *
	 * @param aClass
	 *            - class of object to find.
	 * @param objectId
	 *            - primary key of object.
	 * @return the retrieved object.
	 * @throws IdcNoSuchObjectException
	 *             if the object is not found in either repository or cache.
	 * @see QueryService#find for query criteria.
	 */
	@Override
	public Entity find(Class aClass, long objectId) throws IdcNoSuchObjectException {
		if (QueryFactory.getQueryServiceMBean().isDirectAccessClass(aClass)) {
			return findDirectAccess(aClass, objectId);
		}
		final Expression expr = getIDPredicate(objectId);
		// get a new persistence session each time
		Entity result = (Entity) getNewPersistenceSession().readObject(aClass, expr);
		if (result == null) {
			log.info("QS.find : Object not found in db. class=" + aClass + ",id=" + objectId);
			throw new IdcNoSuchObjectException(aClass + ": " + objectId + " -- Id not found");
		}
		// we have an object in the repository (or cache) belonging to an
		// invisible namespace
		// from the user namespace - return no such object exception
		// except when the namespace is MAIN
		if (result.getNamespace().getObjectID() == MAIN_NAMESPACEID) {
			return result;
		}

		final Namespace userNamespace = getUserNamespace();
		if (userNamespace == null) {
			throw new IdcNoSuchObjectException(
					"Namespace violation: user namespace cannot be detected");
		}
		if (userNamespace.isVisible(result.getNamespace())) {
			return result;
		}
		throw new IdcNoSuchObjectException("Namespace violation: " + "entity in namespace "
				+ result.getNamespace() + " not visible for user namespace " + userNamespace);
	}

	/**
	 * Find based on objectID; a null id is treated as 0.
	 *
	 * @param encId
	 *            - the object id of an object.
	 * @param persistentClass
	 *            - class of object to find.
	 * @return the retrieved object.
	 * @throws IdcNoSuchObjectException
	 *             if the object is not found in either repository or cache.
	 * @see QueryService#find for query criteria.
	 */
	public Entity find(final Class persistentClass, final Long encId)
			throws IdcNoSuchObjectException {
		return find(persistentClass, encId == null ? 0 : encId.longValue());
	}

	/**
	 * find an object based on persistence assigned object ID - restricted to the given namespace.
	 * The namespace provided must be visible from the user namespace.
	 * <p>
	 * Namespace is specified as the first parameter.
	 *
	 * @param aNamespace
	 *            namespace to restrict the search.
	 * @param aClass
	 *            class of object to find.
	 * @param objectId
	 *            primary key of object.
	 * @return the retrieved object.
	 * @throws IdcNoSuchObjectException
	 *             if the object is not found in either repository or cache.
	 * @see QueryService#find for query criteria.
	 */
	@Override
	public Entity find(Namespace aNamespace, Class aClass, long objectId)
			throws IdcNoSuchObjectException {
		assertNamespaceAccess(aNamespace);
		return _find(aNamespace, aClass, objectId);
	}

	private Entity _find(Namespace aNamespace, Class aClass, long objectId)
			throws IdcNoSuchObjectException {
		final Expression namespaceExpr = getUserNamespaceRestriction(aNamespace);
		final Expression combinedExpression = getIDPredicate(objectId).and(namespaceExpr);
		final Entity result = (Entity) getNewPersistenceSession().readObject(aClass,
				combinedExpression);
		if (result == null) {
			throw new IdcNoSuchObjectException("No entity is found for id - " + objectId
					+ " Class - " + aClass + " Namespace - " + aNamespace);
		}
		return result;
	}

	/**
	 * find an object based on persistence assigned object ID - and restricted to a given namespace.
	 * The namespace provided must be visible from the user namespace.
	 * <p>
	 * Namespace is specified as the first parameter.
	 *
	 * @param aNamespace
	 *            namespace s to restrict the search.
	 * @param aClass
	 *            class of object to find.
	 * @param objectId
	 *            primary key of object.
	 * @return the retrieved object.
	 * @throws IdcNoSuchObjectException
	 *             if the object is not found in either repository or cache.
	 * @see QueryService#find for query criteria.
	 */
	@Override
	public Entity find(Namespace[] aNamespace, Class aClass, long objectId)
			throws IdcNoSuchObjectException {
		assertNamespaceAccess(aNamespace);
		return _find(aNamespace, aClass, objectId);
	}

	private Entity _find(Namespace[] aNamespace, Class aClass, long objectId)
			throws IdcNoSuchObjectException {
		final Expression namespaceExpr = getUserNamespaceRestriction(aNamespace);
		final Expression combinedExpression = getIDPredicate(objectId).and(namespaceExpr);
		final Entity result = (Entity) getNewPersistenceSession().readObject(aClass,
				combinedExpression);
		if (result == null) {
			throw new IdcNoSuchObjectException("No entity is found for id - " + objectId
					+ " Class - " + aClass + " Namespace - " + aNamespace);
		}
		return result;
	}

	/**
	 * find an object based on persistence assigned object ID - short-cut method.
	 * <p>
	 * Namespace is specified as the first parameter.
	 *
	 * @param aNamespace
	 * @param aClass
	 *            class of object to find.
	 * @param objectId
	 *            primary key of object.
	 * @return the retrieved object.
	 * @throws IdcNoSuchObjectException
	 *             if the object is not found in either repository or cache.
	 * @see QueryService#find for query criteria.
	 */
	@Override
	public Entity find(Namespace aNamespace, Class aClass, Long objectId)
			throws IdcNoSuchObjectException {
		return _find(aNamespace, aClass, objectId != null ? objectId.longValue() : 0);
	}

	/**
	 * find an object based on unique (per class) shortName.
	 *
	 * @param anEntityClass
	 *            - class of the object to find.
	 * @param shortName
	 *            - short name of object.
	 * @return the retrieved object.
	 * @throws IdcNoSuchObjectException
	 *             if the object is not found in either repository or cache.
	 * @see QueryService#find for query criteria.
	 */
	@Override
	public NamedEntity find(Class anEntityClass, String shortName) throws IdcNoSuchObjectException {
		if (QueryFactory.getQueryServiceMBean().isDirectAccessClass(anEntityClass)) {
			// query the shortname index directly
			return findDirectAccess(anEntityClass, shortName);
		} else {
			return _find(null, anEntityClass, shortName);
		}
	}

	/**
	 * find an object based on unique (per class) shortName - within a namespace. The
	 * namespace has to be visible from the user namespace.
	 * <p>
	 * Namespace is specified as the first parameter.
	 *
	 * @param aNamespace
	 *            namespace to restrict the search - if null, will use the user's namespace.
	 * @param anEntityClass
	 *            - the class of the object to find.
	 * @param shortName
	 *            - the short name of object.
	 * @return the retrieved object.
	 * @throws IdcNoSuchObjectException
	 *             if the object is not found in either repository or cache.
	 * @see QueryService#find for query criteria.
	 */
	@Override
	public NamedEntity find(Namespace aNamespace, Class anEntityClass, String shortName)
			throws IdcNoSuchObjectException {
		assertNamespaceAccess(aNamespace);
		return _find(aNamespace, anEntityClass, shortName);
	}

	private NamedEntity _find(Namespace aNamespace, Class anEntityClass, String shortName)
			throws IdcNoSuchObjectException {
		if (anEntityClass == null) {
			throw new IdcIllegalArgumentException("Entity class is NULL");
		}
		if (shortName == null) {
			throw new IdcIllegalArgumentException("ShortName is NULL");
		}
		if (NamedEntity.class.isAssignableFrom(anEntityClass)) {
			boolean notFoundInCache = false;
			try {
				// try the short name index first
				NamedEntity result = findReferenceDataByShortName(aNamespace, anEntityClass,
						shortName);
				if (result != null) {
					return result;
				}
				// then try the expirable cache
				final Namespace ns = (aNamespace == null) ? getUserNamespace() : aNamespace;
				if (ns != null) {
					final String key = ReferenceDataCacheC.getInstance().getShortNameExpirableCacheKey(shortName,
							ns, anEntityClass);
					result = (NamedEntity) ReferenceDataCacheC.getInstance().get(key);

					// only an active cached object is returned
					if ((result != null) && result.isActive()) {
						if (log.isDebugEnabled()) {
							log.debug("QS.find : expirable cache lookup succeeded for key=" + key
									+ ':' + result);
						}
						return result;
					}
					// no active entity in the cache
					notFoundInCache = true;
				}
			} catch (IdcNoSuchObjectException e) {
				notFoundInCache = true;
				if (log.isDebugEnabled()) {
					log.debug("QS.find : cache lookup failed for " + anEntityClass + ':'
							+ shortName);
				}
			}

			final Expression namespaceExpr = getUserNamespaceRestriction2(aNamespace);
			final Expression combinedExpression = getShortNamePredicate(shortName).and(
					namespaceExpr);
			final List list = findByPredicate(aNamespace, anEntityClass, combinedExpression);
			final Iterator resultEnum = list.iterator();
			if (resultEnum.hasNext()) {
				if (notFoundInCache) {
					if (log.isDebugEnabled()) {
						log.debug("QS.find : cache lookup failed, but DB query succeeded for "
								+ anEntityClass + ",namespace=" + aNamespace + ",shortName"
								+ shortName + ",result=" + list);
					}
				}
				final boolean adminQueryWithNamespace = isAdmin() && (aNamespace != null);
				while (resultEnum.hasNext()) {
					final NamedEntity result = (NamedEntity) resultEnum.next();

					if (adminQueryWithNamespace) {
						// make sure the namespace is the same
						// as the result namespace
						if ((aNamespace == null) || (!aNamespace.isSameAs(result.getNamespace()))) {
							continue;
						}
					}

					// remember the result in the expirable cache
					final String key = ReferenceDataCacheC.getInstance().getShortNameExpirableCacheKey(shortName,
							result.getNamespace(), anEntityClass);
					ReferenceDataCacheC.getInstance().add(key, result);
					return result;
				}
			}
			throw new ReferenceDataNotFoundException(anEntityClass, shortName);

		}
		throw new IdcIllegalArgumentException("Can only find named entities by short name");
	}

	/**
	 * Find by a given externalSystem and transactionId.
	 *
	 * @param aClass
	 *            class of object to find.
	 * @param anExternalSystem
	 *            the external system to be found on
	 * @param aTransactionId
	 *            transaction id in an external system
	 * @return the retrieved object.
	 * @throws IdcNoSuchObjectException
	 *             if the object is not found in either repository or cache.
	 * @see QueryService#find for query criteria.
	 */
	@Override
	public Object find(Class aClass, ExternalSystem anExternalSystem, String aTransactionId)
			throws IdcNoSuchObjectException {
		return _find(null, aClass, anExternalSystem, aTransactionId);
	}

	/**
	 * Find by a given externalSystem and transactionId in a given namespace.
	 *
	 * @param aNamespace
	 *            - the only namespace examined in searching for objects.
	 * @param aClass
	 *            class of object to find.
	 * @param anExternalSystem
	 *            the external system to be found on
	 * @param aTransactionId
	 *            transaction id in an external system
	 * @return the retrieved object.
	 * @throws IdcNoSuchObjectException
	 *             if the object is not found in either repository or cache.
	 * @see QueryService#find for query criteria.
	 */
	@Override
	public Object find(Namespace aNamespace, Class aClass, ExternalSystem anExternalSystem,
			String aTransactionId) throws IdcNoSuchObjectException {
		assertNamespaceAccess(aNamespace);
		return _find(aNamespace, aClass, anExternalSystem, aTransactionId);
	}

	private Object _find(Namespace aNamespace, Class aClass, ExternalSystem anExternalSystem,
			String aTransactionId) throws IdcNoSuchObjectException {
		final ExpressionBuilder eb = new ExpressionBuilder();
		final Expression extSysIdExpr = eb.anyOf("externalSystemIds");
		final Expression xactidExpr = extSysIdExpr.get("name").equal(aTransactionId)
				.and(extSysIdExpr.get("externalSystem").equal(anExternalSystem));
		final ReadAllQuery query = new ReadAllQuery(aClass);
		query.setSelectionCriteria(xactidExpr);
		final Vector results = (Vector) find(aNamespace, query);
		return (results != null) && (results.size() >= 1) ? results.elementAt(0)
				: null;
	}

	/**
	 * Execute the given predicate and return the result. This method will filter objects
	 * 'invisible' to the user namespace. The namespace and status restriction is added to the
	 * selection criteria of the passed query.
	 *
	 * @param aQuery
	 *            The database query
	 * @return the object as result of the query
	 */
	@Override
	public Object find(DatabaseQuery aQuery) {
		return _find(null, aQuery, 'A');
	}

	/**
	 * Execute the given predicate and return the result. This method will filter objects visible to
	 * the namespace provided.
	 *
	 * @param aNamespace
	 *            - the only namespace examined in searching for objects.
	 * @param aQuery
	 *            - the database query
	 * @return the data as result of the query
	 */
	@Override
	public Object find(Namespace aNamespace, DatabaseQuery aQuery) {
		return _find(aNamespace, aQuery, 'A');
	}

	/**
	 * Execute the given predicate and return the result. This method will filter objects
	 * 'invisible' to the user namespace.
	 *
	 * @param aQuery
	 *            - the database query.
	 * @param status
	 *            - object status
	 * @return the data as result of the query
	 */
	@Override
	public Object find(DatabaseQuery aQuery, char status) {
		return _find(null, aQuery, status);
	}

	/**
	 * Execute the given predicate and return the result. This method will filter objects carrying
	 * the given namespace.
	 *
	 * @param aNamespace
	 *            - the only namespace examined in searching for objects.
	 * @param aQuery
	 *            - the database query.
	 * @param status
	 *            - object status
	 * @return the data as result of the query
	 */
	@Override
	public Object find(Namespace aNamespace, DatabaseQuery aQuery, char status) {
		return _find(aNamespace, aQuery, status);
	}

	/**
	 * Execute the given predicate and return the result. This method will filter objects
	 * 'invisible' to the user namespace.
	 *
	 * @param aQuery
	 *            - the database query.
	 * @param status
	 *            - object status, null for all.
	 * @return the data as result of the query
	 * @throws IdcNoSuchObjectException
	 *             if no objects satisfy the query.
	 */
	@Override
	public Object find(DatabaseQuery aQuery, Character status) throws IdcNoSuchObjectException {
		return _find(null, aQuery, status == null ? ' ' : status.charValue());
	}

	/**
	 * Execute the given predicate and return the result. This method will filter objects carrying
	 * the give namespace.
	 *
	 * @param aNamespace
	 *            - the only namespace examined in searching for objects.
	 * @param aQuery
	 *            - the database query.
	 * @param status
	 *            - object status, null for all.
	 * @return the data as result of the query
	 * @throws IdcNoSuchObjectException
	 *             if no objects satisfy the query.
	 */
	@Override
	public Object find(Namespace aNamespace, DatabaseQuery aQuery, Character status)
			throws IdcNoSuchObjectException {
		return _find(aNamespace, aQuery, (status != null) ? status.charValue() : ' ');
	}

	/**
	 * Execute the database command and return the result. The criteria of the query is modified
	 * to filter the objects by namespace and status.
	 *
	 * @param aNamespace
	 *            the namespace in which the query is to be run
	 * @param aQuery
	 *            the query to be run
	 * @param status
	 *            the status of the objects to be retrieved. A for active, D for de-activated, ' '
	 *            for all
	 * @return the result of the query
	 */
	private Object _find(Namespace aNamespace, DatabaseQuery aQuery, char status) {
		if (aQuery == null) {
			throw new IdcIllegalArgumentException("DatabaseQuery object is NULL");
		}

		Object result = null;
		final Expression namespaceExpr = getUserNamespaceRestriction(aNamespace);
		Expression nsAndStatusExpr = namespaceExpr;
		if (status != ' ') {
			nsAndStatusExpr = (getStatusRestriction(status)).and(namespaceExpr);
		}
		Expression expression = aQuery.getSelectionCriteria();
		if (expression != null) {
			expression = expression.and(nsAndStatusExpr);
		} else {
			expression = nsAndStatusExpr;
		}
		aQuery.setSelectionCriteria(expression);

		try {
			final Session session = getNewPersistenceSession();
			result = executeQuery(session, aQuery);

			if (result instanceof Collection && ((Collection) result).size() > QueryFactory.getQueryServiceMBean().getMaxRowCount()) {
				LogFactory.getLog("com.galtaren.query")
						.info("QS._find(Namespace aNamespace, DatabaseQuery aQuery, char status)"
								+ " : Querying a large number of objects. limit="
								+ QueryFactory.getQueryServiceMBean().getMaxRowCount() + ".resultSize="
								+ ((Collection) result).size() + ",class="
								+ aQuery.getReferenceClass());
			}
		} catch (Exception e) { // PersistenceException or QueryException
			log.warn("QS.find : find database query failed. Query=" + aQuery + ",ns=" + aNamespace,
					e);
		}
		return result;
	}

	/**
	 * Execute the database command and return the result. The criteria of the query is modified
	 * to filter the objects by namespace and status.
	 *
	 * @param aNamespace
	 *            the namespace in which the query is to be run
	 * @param aQuery
	 *            the query to be run
	 * @param status
	 *            the statuses of the objects to be retrieved, null for all
	 * @return the result of the query
	 */
	private Object _find(Namespace aNamespace, DatabaseQuery aQuery, char[] status) {
		if (aQuery == null) {
			throw new IdcIllegalArgumentException("DatabaseQuery object is NULL");
		}

		Object result = null;
		final Expression namespaceExpr = getUserNamespaceRestriction(aNamespace);
		Expression nsAndStatusExpr = namespaceExpr;
		if (status != null) {
			nsAndStatusExpr = (getStatusRestriction(status)).and(namespaceExpr);
		}
		Expression expression = aQuery.getSelectionCriteria();
		if (expression != null) {
			expression = expression.and(nsAndStatusExpr);
		} else {
			expression = nsAndStatusExpr;
		}
		aQuery.setSelectionCriteria(expression);

		try {
			final Session session = getNewPersistenceSession();
			result = executeQuery(session, aQuery);

			if (result instanceof Collection && ((Collection) result).size() > QueryFactory.getQueryServiceMBean().getMaxRowCount()) {
				LogFactory.getLog("com.galtaren.query")
						.info("QS._find(Namespace aNamespace, DatabaseQuery aQuery, char status)"
								+ " : Querying a large number of objects. limit="
								+ QueryFactory.getQueryServiceMBean().getMaxRowCount() + ".resultSize="
								+ ((Collection) result).size() + ",class="
								+ aQuery.getReferenceClass());
			}
		} catch (Exception e) { // PersistenceException or QueryException
			log.warn("QS: find database query failed. query=" + aQuery + "ns=" + aNamespace, e);
		}
		return result;
	}

	/**
	 * find an object based on a unique (per class) short name within the given namespace.
	 * If aNamespace is null, will use user namespace.
	 * <p>
	 *
	 * @param aNamespace
	 *            the namespace to restrict the search - if null, will use the user namespace
	 * @param anEntityClass
	 *            the class of the entity to find
	 * @param shortName
	 *            the short name of the entity to find
	 * @exception IdcNoSuchObjectException
	 *                if the object cannot be found
	 *
	 * @return the object found
	 */
	private NamedEntity findReferenceDataByShortName(Namespace aNamespace, Class anEntityClass,
			String shortName) throws IdcNoSuchObjectException {
		final List<Namespace> namespaces = new ArrayList<Namespace>();
		if (aNamespace != null) {
			namespaces.add(aNamespace);
		} else {
			aNamespace = getUserNamespace();
			if (aNamespace != null) {
				namespaces.add(aNamespace);
			}
		}
		return (NamedEntity) ShortnameIndex.findByShortName(anEntityClass, shortName, namespaces);
	}

	/**
	 * method that returns all the persistent instances of the passed class using a predicate.
	 *
	 * @param aNamespace
	 *            namespace under which the objects are being searched.
	 * @param aClass
	 *            class of persistent object
	 * @param selectingExpression
	 *            the criteria
	 * @return a list of all persistent objects that satisfy the predicate.
	 */
	private List findByPredicate(Namespace aNamespace, Class aClass,
			Expression selectingExpression) {
		if (isCached(aClass)) {
			return findAllObjectsInMemoryOrDatabase(aClass, selectingExpression);
		} else {
			return findAllObjects(aClass, selectingExpression);
		}
	}

	/**
	 * Execute the query against the local in memory data if the expression does not fail. If the
	 * in memory query fails or returns an empty result, the expression is executed against the DB
	 * and the result of this query is returned.
	 *
	 * @param aClass
	 *            the class of the query
	 * @param selectingExpression
	 *            the query as a expression
	 * @return a list of all persistent objects that satisfy the predicate.
	 */
	private List findAllObjectsInMemoryOrDatabase(Class aClass, Expression selectingExpression) {
		// Execute the query in memory first.
		boolean redoQuery = false;
		List result = null;
		if (selectingExpression != null) {
			result = findAllObjectsInMemory(aClass, selectingExpression);
		}

		// If the expression fails in memory then it
		// must be attempted in the database.
		if (result == null) {
			redoQuery = true;
			if (log.isDebugEnabled()) {
				log
						.debug("QS.findAllObjectsInMemoryOrDatabase : Re-executing query " + "in database for class: " + aClass.getName() + " Reason: in memory query failed");
			}
		}

		if (result != null && result.size() == 0) {
			redoQuery = true;
			if (log.isDebugEnabled()) {
				log
						.debug("QS.findAllObjectsInMemoryOrDatabase : Re-executing query " + "in database for class: " + aClass.getName() + " reason: in memory query returned an empty result set");
			}
		}

		// None of the options above were met.Return the result.
		if (!redoQuery) {
			return result;
		}
		// At this point the query is performed in the DB.
		final List alternateResult = findAllObjects(aClass, selectingExpression);

		if (result != null) // the in memory query returned an empty result
		{
			if (alternateResult.size() > 0) {
				if (log.isDebugEnabled()) {
					log
							.debug("QS.findAllObjectsInMemoryOrDatabase : Re-executing query " + "in database for class: " + aClass.getName() + " Reason: empty result " + "set* DB query returns not empty result set");
				}
			} else { // both queries returned an empty result
				if (log.isDebugEnabled()) {
					log
							.debug("QS.findAllObjectsInMemoryOrDatabase : Re-executing query " + "in database for class: " + aClass.getName() + " Reason: empty result set* " + "DB query also returns empty result set");
				}
			}
		}
		// Return the result to the caller
		return alternateResult;
	}

	/**
	 * Method that is responsible for executing a query on a class (results in memory).
	 *
	 * @param aClass
	 *            the class of the query
	 * @param anExpression
	 *            the query expression
	 * @return List containing the result
	 */
	private List findAllObjectsInMemory(Class aClass, Expression anExpression) {
		if (aClass.isInterface()) {
			// Get the class descriptor subclasses
			final List<Class> implementors = new ArrayList<Class>();
			final Enumeration implementorDescriptors = new Vector((getNewPersistenceSession()
					.getProject().getDescriptors().get(aClass)).getInterfacePolicy()
					.getChildDescriptors()).elements();

			// Obtain the class for each Java class type
			// Add these to the list of implementor classes
			while (implementorDescriptors.hasMoreElements()) {
				final Class icl = ((ClassDescriptor) implementorDescriptors.nextElement())
						.getJavaClass();
				implementors.add(icl);
			}
			// Execute the query and join the result from applying the
			// expression to the list of ojects from the class type in the
			// cache
			if (implementors.size() > 0) {
				Iterator implementorClasses = implementors.iterator();
				Class implementorClass = (Class) implementorClasses.next();
				List result = findAllObjectsInMemory2(implementorClass, anExpression);
				while (implementorClasses.hasNext()) {
					implementorClass = (Class) implementorClasses.next();
					result.addAll(findAllObjectsInMemory2(implementorClass, anExpression));
				}
				return result;
			}
		}
		return findAllObjectsInMemory2(aClass, anExpression);
	}

	/**
	 * Execute a cache only query for the given class.
	 *
	 * @param aClass
	 * @param anExpression
	 * @return the result, or null if the in memory query failed
	 */
	private List findAllObjectsInMemory2(final Class aClass, Expression anExpression) {
		// Create and execute a readAllQuery to obtain the required objects
		final ReadAllQuery raq = getNewInitializedQuery(aClass, anExpression);
		raq.setCacheUsage(ReadAllQuery.CheckCacheOnly);
		List result = null;
		try {
			result = (List) executeQuery(getNewPersistenceSession(), raq);

			if (result != null && result.size() > QueryFactory.getQueryServiceMBean().getMaxRowCount()) {
				LogFactory
						.getLog("com.galtaren.query")
						.info(
								"QS.findAllObjectsInMemory2 : Querying a large number of objects. limit="
										+ QueryFactory.getQueryServiceMBean().getMaxRowCount() + ".resultSize=" + result.size() + ",class=" + raq.getReferenceClass());
			}
		} catch (Exception e) { // PersistenceException or QueryException
			// the query is re-executed in the DB by the caller
			if (log.isDebugEnabled()) {
				log
						.debug("QS.findAllObjectsInMemory2 : In memory query failed, it will be " + "reexecuted in the DB, ignore stackTrace", e);
			}

		}
		return result;
	}

	/**
	 * find objects of the given Class with the given selecting criteria (status, namespace...)
	 *
	 * @param aClass
	 *            the class of the objects to be searched for
	 * @param anExpression
	 *            the selecting criteria/expression
	 * @return the list of objects found
	 */
	private List findAllObjects(Class aClass, Expression anExpression) {
		if (aClass.equals(Namespace.class)) {
			return findNamespaces(anExpression);
		}

		final ReadAllQuery raq = getNewInitializedQuery(aClass, anExpression);
		final List result;
		try {
			result = (List) executeQuery(getNewPersistenceSession(), raq);
			if (result != null && result.size() > QueryFactory.getQueryServiceMBean().getMaxRowCount()) {
				LogFactory
						.getLog("com.galtaren.query")
						.info(
								"QS.findAllObjects : Querying a large number of objects. limit="
										+ QueryFactory.getQueryServiceMBean().getMaxRowCount() + ".resultSize=" + result.size() + ",class=" + raq.getReferenceClass());
			}
			return result;
		} catch (QueryException qe) {
			log.warn("QS.findAllObjects : Exception while finding all objects of class=" + aClass,
					qe);
			throw qe;
		}

	}

	/**
	 * find namespaces matching the given expression.
	 *
	 * @param anExpression
	 * @return the list of namespaces found
	 */
	private List findNamespaces(Expression anExpression) {
		final Class aClass = Namespace.class;
		final ReadAllQuery raq = getNewInitializedQuery(aClass, anExpression);
		try {
			final List result = (List) executeQuery(getNewPersistenceSession(), raq);
			return result;
		} catch (QueryException qe) {
			log.warn("QS.findNamespaces : Exception. expr=" + anExpression, qe);
			throw qe;
		}
	}

	/**
	 * Create and return a ReadAllQuery
	 *
	 * @param aClass
	 * @param anExpression
	 * @return
	 */
	private ReadAllQuery getNewInitializedQuery(Class aClass, Expression anExpression) {
		final ReadAllQuery raq = new ReadAllQuery();
		raq.useCollectionClass(ArrayList.class);
		raq.setReferenceClass(aClass);
		if (anExpression != null) {
			raq.setSelectionCriteria(anExpression);
		}
		return raq;
	}

	/**
	 * method that returns an expression based on the user namespace, which is used to restrict the
	 * search results.
	 *
	 * If the given namespace is null and the user is admin user, no filter will be added. If the
	 * given namespace is null and the user namespace is unknown, the criteria is namespace.id =
	 * MAIN_NAMESPACEID. If the given namespace is null and the user namespace is known, the
	 * criteria is (namespace.id in {MAIN_NAMESPACEID, user namespace id})
	 *
	 * In all other cases, the criteria is namespace.id = given namespace id
	 *
	 * @param aNamespace
	 * @return an Expression instance, or null
	 */
	private Expression getUserNamespaceRestriction(Namespace aNamespace) {
		Expression expression = null;
		if (aNamespace == null) {
			if (isAdmin()) {
				/*
				 * admin user has access to all objects of all namespaces unless the searched
				 * namespace is specified.
				 */
				return expression;
			}

			final Namespace userNamespace = getUserNamespace();
			if (userNamespace == null) {
				final ExpressionBuilder eb = new ExpressionBuilder();
				expression = eb.get("namespace").get(OBJECT_ID).equal(MAIN_NAMESPACEID);
			} else {
				final ExpressionBuilder eb = new ExpressionBuilder();
				final Expression userExpr = eb.get("namespace").get(OBJECT_ID).equal(userNamespace.getObjectID());
				final Expression mainExpr = eb.get("namespace").get(OBJECT_ID).equal(MAIN_NAMESPACEID);
				expression = userExpr.or(mainExpr);
			}
		} else {
			final ExpressionBuilder eb = new ExpressionBuilder();
			expression = eb.get("namespace").get(OBJECT_ID).equal(aNamespace.getObjectID());
		}
		return expression;
	}

	/**
	 * method that returns an expression based on the user namespace, which is used to restrict the
	 * search results.
	 *
	 * Specifically, look for objects whose namespace is either the specified namespace(or user
	 * namespace), or the MAIN namespace.
	 *
	 * @return an Expression instance (or null if user is admin user)
	 */
	private Expression getUserNamespaceRestriction2(Namespace aNamespace) {
		Expression expression = null;

		if (isAdmin()) {
			// by pass namespace filtering for admin user
			return expression;
		}

		Namespace userNS = aNamespace;
		if (aNamespace == null) {
			userNS = getUserNamespace();
		}

		// if user namespace can't be found
		// assume it is only the MAIN namespace
		if (userNS == null) {
			final ExpressionBuilder eb = new ExpressionBuilder();
			expression = eb.get("namespace").get(OBJECT_ID).equal(MAIN_NAMESPACEID);
		} else {
			final ExpressionBuilder eb = new ExpressionBuilder();
			final Expression userExpr = eb.get("namespace").get(OBJECT_ID).equal(userNS.getObjectID());
			final Expression mainExpr = eb.get("namespace").get(OBJECT_ID).equal(MAIN_NAMESPACEID);
			expression = userExpr.or(mainExpr);
		}

		return expression;
	}

	/**
	 * method that returns an expression based on the status of an entity, which is used to restrict
	 * the search results.
	 *
	 * @return an Expression instance
	 */
	private Expression getStatusRestriction(char status) {
		return new ExpressionBuilder().get("status").equal(status);
	}

	private Expression getStatusRestriction(char[] status) {
		return new ExpressionBuilder().get("status").in(status);
	}

	/**
	 * object id query predicate.
	 *
	 * @return Expression
	 */
	private Expression getIDPredicate(long objId) {
		final ExpressionBuilder eb = new ExpressionBuilder();
		return eb.get(OBJECT_ID).equal(objId);
	}

	/**
	 * query predicate.
	 *
	 * @return Expression
	 */
	private Expression getShortNamePredicate(String shortName) {
		final ExpressionBuilder eb = new ExpressionBuilder();
		return eb.get(SHORT_NAME).equal(shortName);
	}

	/**
	 * get a new persistence session.
	 *
	 * @return - persistence session, or null if none can be created
	 */
	protected Session getNewPersistenceSession() {
		Session session = null;
		try {
			session = PersistenceFactory.newSession();
		} catch (PersistenceException e) {
			if (log.isDebugEnabled()) {
				log.debug("QS.getNewPersistenceSession : Error getting a new persistence session",
						e);
			}
		}
		return session;
	}

	/**
	 * determine if the entity class is cached globally
	 *
	 * @param aClass
	 *            - the entity class.
	 * @return true if the class is in the cache; false otherwise.
	 */
	private boolean isCached(Class aClass) {
		return PersistenceFactory.getCachePolicy().isCached(aClass);
	}

	/**
	 * Executes Database Queries, checking the cache first when the class is cached.
	 *
	 * @param aSession
	 * @param aQuery
	 * @return the result of the query database
	 */
	private Object executeQuery(Session aSession, DatabaseQuery aQuery) {
		final Class cls = aQuery.getReferenceClass();
		Object result;

		if (aQuery instanceof ObjectLevelReadQuery) {
			final ObjectLevelReadQuery olQuery = (ObjectLevelReadQuery) aQuery;
			if (aQuery.isReportQuery()) {
				// make sure this report query is executed without cache
				if (log.isDebugEnabled()) {
					log.debug("QS.executeQuery : report query on class " + cls.getName()
							+ " - no cache used");
				}
				result = aSession.executeQuery(olQuery);
				if (log.isDebugEnabled()) {
					log.debug("QS.executeQuery : report query complete with result type "
							+ result.getClass());
				}

			} else if (cls == null) {
				if (log.isDebugEnabled()) {
					log
							.debug("QS.executeQuery : query passed is not a object level read "
									+ "query, but of class "
									+ aQuery.getClass().getName());
				}
				result = aSession.executeQuery(olQuery);
				if (log.isDebugEnabled()) {
					log.debug("QS.executeQuery : non-cache query complete with result type "
							+ ((result == null) ? null : result.getClass()));
				}

			} else {
				if (isCached(cls)) {
					if (log.isDebugEnabled()) {
						log.debug("QS.executeQuery : class " + cls.getName() + " is cached");
					}
					final int originalCacheUsage = olQuery.getCacheUsage();

					try {
						olQuery.setCacheUsage(ObjectLevelReadQuery.CheckCacheThenDatabase);
						result = aSession.executeQuery(olQuery);

						if (log.isDebugEnabled()) {
							if (result != null) {
								log.debug("QS.executeQuery : cache query complete with result type "
										+ result.getClass());
							} else {
								log.debug("QS.executeQuery : cache query complete with result NULL");
							}
						}

						if (result == null) {
							if (log.isDebugEnabled()) {
								log.debug("QS.executeQuery : cache query failed.");
								log.debug("QS.executeQuery : retrying as normal query...");
							}

							olQuery.setCacheUsage(originalCacheUsage);
							result = aSession.executeQuery(olQuery);

							if (log.isDebugEnabled() && (result != null)) {
								log
										.debug("QS.executeQuery : non-cache backup query complete with result type "
												+ result.getClass());
							}
						} else if (result instanceof ArrayList && ((ArrayList) result).size() == 0) {
							if (log.isDebugEnabled()) {
								log.debug("QS.executeQuery : cache query failed with empty array list.");
								log.debug("QS.executeQuery : retrying as normal query...");
							}

							olQuery.setCacheUsage(originalCacheUsage);
							result = aSession.executeQuery(olQuery);

							if (log.isDebugEnabled() && (result != null)) {
								log
										.debug("QS.executeQuery : non-cache backup query complete with result type "
												+ result.getClass());
							}
						}
					} catch (Exception e) {
						if (log.isDebugEnabled()) {
							log.debug("QS.executeQuery : cache query failed with exception: " + e);
							log.debug("QS.executeQuery : retrying as normal query...");
						}

						olQuery.setCacheUsage(originalCacheUsage);
						result = aSession.executeQuery(olQuery);

						if (log.isDebugEnabled() && (result != null)) {
							log
									.debug("QS.executeQuery : non-cache backup query complete with result type "
											+ result.getClass());
						}
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug("QS.executeQuery : class " + cls.getName() + " is not cached");
					}
					result = aSession.executeQuery(olQuery);
					if (log.isDebugEnabled()) {
						log.debug("QS.executeQuery : non-cache query complete with result type "
								+ ((result == null) ? null : result.getClass()));
					}

				}
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("QS.executeQuery : query passed is not a object level read "
						+ "query, but of class " + aQuery.getClass().getName());
			}
			result = aSession.executeQuery(aQuery);
			if (log.isDebugEnabled()) {
				log.debug("QS.executeQuery : non-object-level-read query complete");
			}

		}

		return result;
	}

	/**
	 * will log the stack trace for the call if the corresponding property is enabled.
	 *
	 * @param msg
	 *            - error message to use.
	 */
	private void displayStackTrace(String msg) {
		if (PersistenceFactory.getPersistenceMBean().isPersistenceStackTraceForQueryEnabled()) {
			try {
				throw new Exception("displayStackTrace where is the query caller...");
			} catch (Exception eee) {
				if (log.isDebugEnabled()) {
					log.debug("QS.displayStackTrace : " + msg, eee);
				}
			}
		}
	}

	/**
	 * will take the current user name space from the current transaction or session context, or
	 * else from the user's organization.
	 *
	 * @return User namespace
	 */
	private Namespace getUserNamespace() {
		Namespace namespace = null;
		try {
			final IdcTransaction xact = IdcSessionManager.getInstance().getTransaction();
			if (xact != null) {
				namespace = xact.getNamespace();
			}
			final IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext();
			if (ctx != null) {
				final Namespace ctxNamespace = ctx.getNamespace();
				if (ctxNamespace != null && namespace != null && !ctxNamespace.isSameAs(namespace)) {
					log
							.warn("QS.getUserNamespace : Different tx namespace and context namespace. txNs="
									+ namespace + ",ctxNs=" + ctxNamespace);
				}
				if (namespace == null) {
					namespace = ctxNamespace;
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log
						.debug("QS.getUserNamespace : cannot get user namespace from transaction/session "
								+ "context.", e);
			}
		}
		if (namespace == null) {
			final User usr = getUser();
			namespace = (usr != null) ? usr.getOrganization().getNamespace() : null;
		}
		return namespace;
	}

	/**
	 * checks if the user namespace is the MAIN namespace, or, without a user namespace, if the
	 * user is an admin user.
	 *
	 * @return true if user is in MAIN namespace.
	 */
	private boolean isAdmin() {
		final Namespace ns = getUserNamespace();
		if (ns != null) {
			return ns.getObjectID() == MAIN_NAMESPACEID;
		}

		final User user = getUser();
		return user != null && user.isAdmin();
	}

	/**
	 * will take the current user information from the current session context.
	 *
	 * @return the current user, or null
	 */
	protected User getUser() {
		final IdcSessionContext sc = IdcSessionManager.getInstance().getSessionContext();
		return (sc != null) ? (User) sc.getUser() : null;
	}

	/**
	 * @see QueryService#isNamespaceVisible(Namespace)
	 */
	public boolean isNamespaceVisible(Namespace ns) {
		boolean result = false;
		try {
			final Namespace userNs = getUserNamespace();
			if ((userNs != null) && userNs.isVisible(ns)) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @see QueryService#isNamespaceVisible(Namespace[])
	 */
	public boolean isNamespaceVisible(Namespace ns[]) {
		boolean result = false;
		try {
			final Namespace userNs = getUserNamespace();
			if ((userNs != null) && userNs.isVisible(ns)) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * log if the user is attempting in an unauthorized namespace.
	 *
	 * @param aNamespace
	 *            - namespace to check.
	 */
	private void assertNamespaceAccess(Namespace aNamespace) {
		final boolean isVisible = isNamespaceVisible(aNamespace);
		if (!isVisible) {
			try {
				final User user = getUser();
				if (log.isDebugEnabled()) {
					try {
						throw new Exception("QS.assertNamespaceAccess : security warning stack trace");
					} catch (Exception se) {
						if (log.isDebugEnabled()) {
							log.debug("QS.assertNamespaceAccess : security alert - user "
									+ user.getFullyQualifiedName()
									+ " attempted to query in namespace "
									+ aNamespace.getShortName(), se);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * log if the user is attempting in an unauthorized namespace.
	 *
	 * @param aNamespace
	 *            - namespace to check.
	 */
	private void assertNamespaceAccess(Namespace aNamespace[]) {
		final boolean isVisible = isNamespaceVisible(aNamespace);
		if (!isVisible) {
			try {
				final User user = getUser();
				if (log.isDebugEnabled()) {
					try {
						throw new Exception("QS.assertNamespaceAccess : security warning stack trace");
					} catch (Exception se) {
						if (log.isDebugEnabled()) {
							log
									.debug("QS.assertNamespaceAccess : security alert - user "
											+ user.getFullyQualifiedName()
											+ " attempted to query in namespace collection", se);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Run the named query. Will infer the namespace from the transaction.
	 */
	@Override
	public Entity find(NamedQuery namedQuery) throws IdcNoSuchObjectException {
		return (Entity) findObject(namedQuery);
	}

	/**
	 * Run the named query with the given arguments. Will infer the namespace from the transaction.
	 */
	@Override
	public Entity find(String namedQuery, HashMap args) throws IdcNoSuchObjectException {
		final NamedQuery nq = QueryFactory.newNamedQuery(namedQuery);
		if (args != null) {
			nq.setParameters(args);
		}
		return (Entity) findObject(nq);
	}

	/**
	 * Run the named query. Will infer the namespace from the transaction.
	 */
	@Override
	public Collection findAll(NamedQuery namedQuery) throws IdcNoSuchObjectException {
		return (Collection) findObject(namedQuery);
	}

	/**
	 * Run the named query with the given arguments. Will infer the namespace from the transaction.
	 */
	@Override
	public Collection findAll(String namedQuery, HashMap args) throws IdcNoSuchObjectException {
		final NamedQuery nq = QueryFactory.newNamedQuery(namedQuery);
		if (args != null) {
			nq.setParameters(args);
		}
		return (Collection) findObject(nq);
	}

	/**
	 * protected method to run namedQuery.
	 *
	 * infer preset criteria and namespace arguments.
	 *
	 * the query is registered in persistence as well.
	 *
	 * @param namedQuery
	 *            the query to be run
	 * @return the query result
	 */
	protected Object findObject(NamedQuery namedQuery) {
		Object result = null;
		if (namedQuery != null) {
			String queryName = namedQuery.getName();
			if (namedQuery.isDynamic()) {
				try {
					final DatabaseQuery query = namedQuery.getQuery();
					result = find(query);
				} catch (Exception e) { // PersistenceException or QueryException
					log.warn("QS.findObject : error when executing dynamic named query "
							+ queryName, e);
				}
			} else {
				try {
					// first time registration of your named query
					if (!PersistenceFactory.containsNamedQuery(queryName)) {
						registerNamedQuery(namedQuery);
					}
					final User user = getUser();
					final Vector args = namedQuery.getQueryArguments();
					if (namedQuery.getParameter("status") == null) {
						args.add(Character.valueOf('A'));
					}
					if (user != null && user.isAdmin()) { // then run the
						// admin registered
						// query
						queryName += "_ADMIN";
					} else if (namedQuery.getParameter("namespace") == null) { // supply
						// default
						// namespace
						args.add(Long.valueOf(getUserNamespace().getObjectID()));
					}
					try {
						result = getNewPersistenceSession().executeQuery(queryName, args);
					} catch (NullPointerException ne) { // ignored
					}
				} catch (Exception e) { // PersistenceException or QueryException
					log.error("QS.findObject : exception when executing named query " + queryName,
							e);
				}
			}
		}
		return result;
	}

	/**
	 * private method to register a query with the name given.
	 */
	private void registerNamedQuery(NamedQuery namedQuery) {
		final DatabaseQuery query = namedQuery.getQuery();
		String queryName = namedQuery.getName();
		boolean isCached = false;
		if (namedQuery.getParameter("status") == null) {
			final ExpressionBuilder eb = query.getSelectionCriteria().getBuilder();
			final Expression statusExpr = eb.get("status").equal('A');
			final Expression origExpr = query.getSelectionCriteria();
			final Expression newExpr = origExpr.and(statusExpr);
			query.setSelectionCriteria(newExpr);
			query.addArgument("status"); // so that an extra argument can be
			// added for the parameter
			// instead of hard coding it
		}

		DatabaseQuery adminQuery = null;
		if (query instanceof ReadAllQuery) {
			final ReadAllQuery raQuery = (ReadAllQuery) query;
			adminQuery = new ReadAllQuery();
			final ReadAllQuery raAdminQuery = (ReadAllQuery) adminQuery;
			raAdminQuery.setReferenceClass(raQuery.getReferenceClass());
			raAdminQuery.setSelectionCriteria((Expression) raQuery.getSelectionCriteria().clone());
			final List<String> args = raQuery.getArguments();
			for (String arg : args) {
				raAdminQuery.addArgument(arg);
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("QS.registerNamedQuery : unknown named query type "
						+ query.getClass().getName() + " passed");
			}
		}

		if (adminQuery != null) {
			PersistenceFactory.addNamedQuery(queryName + "_ADMIN", adminQuery);
		}
		if (namedQuery.getParameter("namespace") == null) {
			final ExpressionBuilder eb = query.getSelectionCriteria().getBuilder();

			// allow the MAIN namespace as well as the namespace parameter
			final Expression nsExprR = eb.get("namespace").get(OBJECT_ID);
			final Expression nsExpr1 = nsExprR.equal(1);
			final Expression nsExpr2 = nsExprR.equal(eb.getParameter("namespace"));
			final Expression nsExpr = nsExpr1.or(nsExpr2);
			final Expression origExpr = query.getSelectionCriteria();
			final Expression newExpr = origExpr.and(nsExpr);
			query.setSelectionCriteria(newExpr);
			query.addArgument("namespace"); // so that an extra argument can be
			// added for the parameter
			// instead of hard coding it
		}
		PersistenceFactory.addNamedQuery(queryName, query);
		if (log.isDebugEnabled()) {
			log
					.debug("QS.registerNamedQuery : registered " + (isCached ? "cached" : "")
							+ " named query " + queryName);
		}
	}

	/**
	 * find all active objects of a given class configured for DirectAccess, using the cache only.
	 *
	 * @return Collection of objects returned, which can be empty
	 */
	private Collection findAllDirectAccess(Class aClass) {
		if (log.isDebugEnabled()) {
			log.debug("QS.findAllDirectAccess : query direct access class " + aClass);
		}

		final ExpressionBuilder eb = new ExpressionBuilder();
		final Expression expr = eb.get("status").equal('A');

		final ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(aClass);
		query.useCollectionClass(ArrayList.class);
		query.setSelectionCriteria(expr);
		query.setCacheUsage(ObjectLevelReadQuery.CheckCacheOnly);

		Collection result = null;
		try {
			result = (Collection) getNewPersistenceSession().executeQuery(query);
			if (result != null && result.size() > QueryFactory.getQueryServiceMBean().getMaxRowCount()) {
				LogFactory
						.getLog("com.galtaren.query")
						.info(
								"QS.findAllDirectAccess : Querying a large number of objects. limit="
										+ QueryFactory.getQueryServiceMBean().getMaxRowCount() + ".resultSize=" + result.size() + ",class=" + query.getReferenceClass());
			}
		} catch (Exception e) { // PersistenceException or QueryException
			log.warn(
					"QS.findAllDirectAccess : error when executing direct access data query on " + "class "
							+ aClass, e);
		}

		return result;
	}

	/**
	 * find the object of a given class and Id when the class is configured for DirectAccess.
	 *
	 * @return object returned
	 * @throws IdcNoSuchObjectException
	 *             if no object is found
	 */
	private Entity findDirectAccess(Class aClass, long objId) throws IdcNoSuchObjectException {
		if (log.isDebugEnabled()) {
			log.debug("QS.findDirectAccess : query direct access class " + aClass
					+ " for objectId " + objId);
		}

		final ExpressionBuilder eb = new ExpressionBuilder();
		final Expression expr = eb.get(OBJECT_ID).equal(objId);

		final ReadObjectQuery query = new ReadObjectQuery();
		query.setReferenceClass(aClass);
		query.setSelectionCriteria(expr);

		Entity result = null;
		try {
			result = (Entity) getNewPersistenceSession().executeQuery(query);
		} catch (Exception e) { // PersistenceException or QueryException
			log.warn(
					"QS.findDirectAccess : error when executing direct access data query "
							+ "for ID " + objId + " on class " + aClass, e);
		}

		if (result == null) {
			throw new IdcNoSuchObjectException(aClass + ": " + objId + " -- objectId not found");
		}

		return result;
	}

	/**
	 * find the object of a given class and shortName when the class is configured for
	 * DirectAccess. Only the MAIN name space is considered.
	 *
	 * @return object returned
	 * @throws IdcNoSuchObjectException
	 *             if no object is found
	 */
	private NamedEntity findDirectAccess(Class aClass, String shortName)
			throws IdcNoSuchObjectException {
		if (log.isDebugEnabled()) {
			log.debug("QS.findDirectAccess : query direct access class " + aClass
					+ " for shortName " + shortName);
		}

		if (MAIN_NAMESPACE_LIST == null) {
			// lazily build the MAIN namespace list
			synchronized (this) {
				if (MAIN_NAMESPACE_LIST == null) {
					MAIN_NAMESPACE_LIST = new ArrayList<Namespace>(1);
					MAIN_NAMESPACE_LIST.add(UserFactory.getNamespace("MAIN"));
				}
			}
		}

		final NamedEntity result = (NamedEntity) ShortnameIndex.findByShortName(aClass, shortName,
				MAIN_NAMESPACE_LIST);
		if (result == null) {
			throw new IdcNoSuchObjectException(aClass + ": " + shortName
					+ " -- shortName not found");
		}

		return result;
	}

	/**
	 * Execute the given predicate and return the result. This method will filter objects visible to
	 * the namespace collection provided by the user.
	 *
	 * @param aNamespace
	 *            the namespaces to use in the restriction
	 * @param aQuery
	 *            the query to execute
	 * @param status
	 *            the desired status of the object to retrieve A for active, D for de-activated,
	 *            null for all
	 * @param isCollection
	 *            defines whether the return object is a collection
	 * @return the data as result of the query
	 * @throws IdcNoSuchObjectException
	 */
	@Override
	public Object find(Namespace[] aNamespace, DatabaseQuery aQuery, Character status,
			boolean isCollection) throws IdcNoSuchObjectException {
		return _find(aNamespace, aQuery, (status == null) ? ' ' : status.charValue(), isCollection);
	}

	/**
	 * Execute the database command and return the result. The criteria of the query is modified
	 * to filter the objects by namespace and status.
	 *
	 * @param aNamespace
	 *            the namespaces in which the query is to be run
	 * @param aQuery
	 *            the query to be run
	 * @param status
	 *            the status of the objects to be retrieved. A for active, D for de-activated, ' '
	 *            for all
	 * @param isCollection
	 * @return the result of the query
	 * @throws IdcNoSuchObjectException
	 */
	private Object _find(Namespace[] aNamespace, DatabaseQuery aQuery, char status,
			boolean isCollection) throws IdcNoSuchObjectException {
		if (aQuery == null) {
			throw new IdcIllegalArgumentException("DatabaseQuery object is NULL");
		}
		Object result = null;
		final Expression namespaceExpr = getUserNamespaceRestriction(aNamespace);
		Expression nsAndStatusExpr = namespaceExpr;
		if (status != ' ') {
			nsAndStatusExpr = (getStatusRestriction(status)).and(namespaceExpr);
		}
		Expression expression = aQuery.getSelectionCriteria();
		if (expression != null) {
			expression = expression.and(nsAndStatusExpr);
		} else {
			expression = nsAndStatusExpr;
		}
		aQuery.setSelectionCriteria(expression);

		try {
			final Session session = getNewPersistenceSession();
			result = executeQuery(session, aQuery);

			if (result instanceof Collection && ((Collection) result).size() > QueryFactory.getQueryServiceMBean().getMaxRowCount()) {
				LogFactory
						.getLog("com.galtaren.query")
						.info(
								"QS._find(Namespace[] aNamespace, DatabaseQuery aQuery, char status, boolean isCollection)"
										+ " : Querying a large number of objects. limit="
										+ QueryFactory.getQueryServiceMBean().getMaxRowCount() + ".resultSize=" + ((Collection) result).size() + ",class=" + aQuery.getReferenceClass());
			}
		} catch (Exception e) {
			log.warn("QS._find : find database query failed", e);
		}
		return result;
	}

	/**
	 * method that returns an expression based on the user namespace, which is used to restrict the
	 * search results.
	 *
	 * If the given namespaces are null and the user is admin user, no filter will be added. If the
	 * given namespaces are null and the user namespace is unknown, the criteria is namespace.id =
	 * MAIN_NAMESPACEID. If the given namespaces are null and the user namespace is known, the
	 * criteria is (namespace.id in {MAIN_NAMESPACEID, user namespace id})
	 *
	 * In all other cases, the criteria is namespaceId in given namespace ids
	 *
	 * @param aNamespace
	 *            - the namespaces that are restricted to
	 * @return an Expression instance (or null if user is admin user)
	 */
	private Expression getUserNamespaceRestriction(Namespace[] aNamespace) {
		Expression expression = null;
		if (aNamespace == null) {
			if (isAdmin()) {
				// no namespace restriction for admin user
				return expression;
			}

			final Namespace nSpace = getUserNamespace();
			if (nSpace == null) {
				final ExpressionBuilder eb = new ExpressionBuilder();
				expression = eb.get("namespace").get(OBJECT_ID).equal(MAIN_NAMESPACEID);
			} else {
				final ExpressionBuilder eb = new ExpressionBuilder();
				final Expression userExpr = eb.get("namespace").get(OBJECT_ID).equal(nSpace.getObjectID());
				final Expression mainExpr = eb.get("namespace").get(OBJECT_ID).equal(MAIN_NAMESPACEID);
				expression = userExpr.or(mainExpr);
			}
		} else {
			final ExpressionBuilder eb = new ExpressionBuilder();
			final int len = aNamespace.length;
			final Long size[] = new Long[len];
			for (int i = 0; i < len; i++) {
				size[i] = aNamespace[i].getObjectId();
			}
			expression = eb.getField("namespaceId").in(size);
		}
		return expression;
	}
}
