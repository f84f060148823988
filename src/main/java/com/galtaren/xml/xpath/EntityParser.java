package com.galtaren.xml.xpath;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.UserFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.jxpath.JXPathContext;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * Resolves an entity from persistence and evaluates a JXPath expression against it, returning
 * every matched value as a list.
 */
public class EntityParser {
	
	protected Log log;
	
	/**
	 * Single shared instance; the constructor is private, so getInstance is the only way to obtain
	 * it.
	 */
	private static EntityParser parser = new EntityParser();
	
	private static final String All_ShortName = "ALL";
	
	private EntityParser() {
		log  = LogFactory.getLog(this.getClass());
		// Default DummyEntity; each "all objects" call builds its own holder, so concurrent
		// calls do not share a namespace or class.
		dummyEntity = new DummyEntity();
	}
	
	public static EntityParser getInstance() {
		return parser;
	}
	
	/**
	 * This function will return the values of the xPath expression for the given Entity in the given Namespace and with given short name.
	 * 
	 * @param namespace
	 * @param entity
	 * @param shortName
	 * @param xPathExper
	 * @return list of values matched by the xPath expression
	 * @throws Exception
	 */
	public Object getValue(String namespace, String entity,  String shortName, String xPathExper) throws Exception {
		// The short name "ALL", in any letter case, switches from a single-entity lookup to a
		// query over every active object.
		if (EntityParser.All_ShortName.equalsIgnoreCase(shortName))
			return getValue(getNameSpace(namespace), Class.forName(entity), xPathExper);
		else
			return getValue(getNameSpace(namespace), Class.forName(entity), shortName, xPathExper);
	}
	
	/**
	 * This function will return the values of the xPath expression for the given Entity in the given Namespace and with given object id.
	 * 
	 * @param namespace
	 * @param entity
	 * @param id
	 * @param xPathExper
	 * @return list of values matched by the xPath expression
	 * @throws Exception
	 */
	public Object getValue(String namespace, String entity,  long id, String xPathExper) throws Exception {
		// Class.forName throws if the entity name is not a loadable class, before any query runs.
		return getValue(getNameSpace(namespace), Class.forName(entity), id, xPathExper);
	}
	
	/**
	 * This function will return the values of the xPath expression for the given Entity in the given Namespace and with given short name.
	 * 
	 * @param namespace
	 * @param entity
	 * @param shortName
	 * @param xPathExper
	 * @return list of values matched by the xPath expression
	 * @throws Exception
	 */
	public Object getValue(String namespace, Class entity, String shortName, String xPathExper) 
																							throws Exception {
		if (EntityParser.All_ShortName.equalsIgnoreCase(shortName))
			return getValue(getNameSpace(namespace), entity, xPathExper);
		else
			return getValue(getNameSpace(namespace), entity, shortName, xPathExper);
	}
	
	/**
	 * This function will return the values of the xPath expression for the given Entity in the given Namespace and with given object id.
	 * 
	 * @param namespace
	 * @param entity
	 * @param id
	 * @param xPathExper
	 * @return list of values matched by the xPath expression
	 * @throws Exception
	 */
	public Object getValue(String namespace, Class entity, long id, String xPathExper) throws Exception {
		return getValue(getNameSpace(namespace), entity, id, xPathExper);
	}
	
	/**
	 * This function will return the values of the xPath expression for the given Entity in the given Namespace and with given short name.
	 * 
	 * @param namespace
	 * @param entity
	 * @param shortName
	 * @param xPathExper
	 * @return list of values matched by the xPath expression
	 * @throws Exception
	 */
	public Object getValue(Namespace namespace, Class entity, String shortName, String xPathExper) 
																								throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("EntityParser.getValue() Namespace - " + namespace + " ,  Entity - "
					+ entity + " , ShortName - " + shortName + " xPath Expression - " + xPathExper);
		}
		if (EntityParser.All_ShortName.equalsIgnoreCase(shortName))
			return getValue(namespace, entity, xPathExper);
		
		// Throws IndexOutOfBoundsException when no active entity has this short name.
		Entity entityObj = getEntity(namespace, entity, shortName);
		
		if (log.isDebugEnabled())
			log.debug("EntityParser.getValue() Entity - " + entityObj);
		return getValue(entityObj, xPathExper);
	}

	/**
	 * This function will return the values of the xPath expression for the given Entity in the given Namespace and with given Object ID.
	 * 
	 * @param namespace
	 * @param entity
	 * @param id
	 * @param xPathExper
	 * @return list of values matched by the xPath expression
	 * @throws Exception
	 */
	public Object getValue(Namespace namespace, Class entity, long id, String xPathExper) 
																							throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("EntityParser.getValue() Namespace - " + namespace + " ,  Entity - "
					+ entity + " , Object Id - " + id + " xPath Expression - " + xPathExper);
		}
		Entity entityObj = getEntity(namespace, entity, id);
		
		if (log.isDebugEnabled())
			log.debug("EntityParser.getValue() Entity - " + entityObj);
		return getValue(entityObj, xPathExper);
	}

	/**
	 * This will make use of Apache JXPath API to return the List of values for 'exper' expression on App model object.
	 * 
	 * @param entity
	 * @param exper
	 * @return list of values matched by the expression
	 * @throws Exception
	 */
	private Object getValue(Object entity, String exper) throws Exception {
		if (log.isDebugEnabled())
			log.debug("EntityParser.getValue() Entity - " + entity + " xPath Expression - " + exper);
		
		// Both the entity and the dummy holder go through this method; for the holder, the
		// expression must navigate from the holder itself, e.g. through allObjects.
		JXPathContext context = JXPathContext.newContext(entity);
		// Every match is collected eagerly, so an expression with no match yields an empty list,
		// never null.
		Iterator itr = context.iterate(exper);
		List value = new ArrayList();
		while (itr.hasNext()) {
			value.add(itr.next());
		}
		return value;
	}
	
	/**
	 * This function will return the values of the xPath expression over all objects of the given Entity in the given Namespace.
	 * 
	 * @param namespace
	 * @param entity
	 * @param xPathExper
	 * @return list of values matched by the xPath expression, or null if the Entity is not supported
	 * @throws Exception
	 */
	public Object getValue(Namespace namespace, Class entity, String xPathExper) 
																					throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("EntityParser.getValue() Namespace - " + namespace + " ,  Entity - "
					+ entity + " , ShortName - All xPath Expression - " + xPathExper);
		}
		// Only Organization is supported here.
		if (!entity.equals(Organization.class))
			return null;
		
		// Only namespace and class are set; the query itself runs lazily when the expression
		// reaches getAllObjects.
		DummyEntity entityObj = getDummyEntity(namespace, entity);
		
		if (log.isDebugEnabled())
			log.debug("EntityParser.getValue() Entity - " + entityObj);
		return getValue(entityObj, xPathExper);
	}
	
	private DummyEntity getDummyEntity(Namespace namespace, Class entity) {
		DummyEntity dummyEntity = new DummyEntity();
		dummyEntity.setNamespace(namespace);
		dummyEntity.setClassName(entity);
		return dummyEntity;
	}
	
	/**
	 * This function will return the active Entity with the given object id from App Model.
	 * @param namespace
	 * @param entity
	 * @param id
	 * @return the first matching Entity
	 * @throws Exception
	 */
	private Entity getEntity(Namespace namespace, Class entity, long id) 
																	throws Exception {
		Session toplinkSession = PersistenceFactory.newSession();
		ExpressionBuilder eb = new ExpressionBuilder();
		ReadAllQuery query = new ReadAllQuery(eb);
		query.setReferenceClass(entity);
		// Only status 'A' rows qualify, so an id belonging to an inactive entity is not found.
		Expression expr = (eb.get("status").equal('A')).and(eb.get("objectID").equal(id));
		// A null namespace drops the namespace filter and searches across all namespaces.
		if (namespace != null) {
			expr = expr.and(eb.get("namespace").equal(namespace));
		}
		query.setSelectionCriteria(expr);
		// The session from newSession is released after the query, as in getAllObjects.
		List orgs = (Vector) toplinkSession.executeQuery(query);
		toplinkSession.release();
		// Throws IndexOutOfBoundsException on no match; with several matches the first returned
		// row is used, in unspecified order.
		return (Entity) orgs.get(0);
	}
	
	/**
	 * This function will return the active Entity with the given short name from App Model.
	 * @param namespace
	 * @param entity
	 * @param shortName
	 * @return the first matching Entity
	 * @throws Exception
	 */
	private Entity getEntity(Namespace namespace, Class entity, String shortName) 
																					throws Exception {
		Session toplinkSession = PersistenceFactory.newSession();
		ExpressionBuilder eb = new ExpressionBuilder();
		ReadAllQuery query = new ReadAllQuery(eb);
		query.setReferenceClass(entity);
		// The short name is compared exactly, so unlike "ALL" it is case-sensitive.
		Expression expr = (eb.get("status").equal('A')).and(eb.get("shortName").equal(shortName));
		if (namespace != null) {
			expr = expr.and(eb.get("namespace").equal(namespace));
		}
		query.setSelectionCriteria(expr);
		List orgs = (Vector) toplinkSession.executeQuery(query);
		toplinkSession.release();
		// Same empty and multiple-match behaviour as the lookup by id.
		return (Entity) orgs.get(0);
	}
	
	/**
	 * This will return the 'Namespace' object for given Namespace String value.
	 * @param nameSpace
	 * @return the matching Namespace
	 */
	private Namespace getNameSpace(String nameSpace) {
		if (log.isDebugEnabled())
			log.debug("EntityParser.getNameSpace()  NameSpace - " + nameSpace);
		return UserFactory.getNamespace(nameSpace);
	}
	
	private DummyEntity dummyEntity = null;
	
	/**
	 * Inner class, so each instance is tied to the parser and can use its log.
	 */
	public class DummyEntity {
		
		private Namespace namespace = null;
		/**
		 * @param namespace The namespace to set.
		 */
		public void setNamespace(Namespace namespace) {
			this.namespace = namespace;
		}
		/**
		 * @param className The className to set.
		 */
		public void setClassName(Class className) {
			this.className = className;
		}

		//Class name of the entity for which we need to get All objects in given namespace.
		private Class className = null;
		
		public Collection getAllObjects() {
			try {
				Session toplinkSession = PersistenceFactory.newSession();
				ExpressionBuilder eb = new ExpressionBuilder();
				ReadAllQuery query = new ReadAllQuery(eb);
				query.setReferenceClass(className);
				// Only active rows, status 'A', are returned.
				Expression expr = (eb.get("status").equal('A'));
				if (namespace != null) {
					// The namespace is compared by objectID through the relationship here, while
					// the single lookups compare the namespace object.
					expr = expr.and(eb.get("namespace").get("objectID").equal(namespace.getObjectID()));
				}
				query.setSelectionCriteria(expr);
				List orgs = (Vector) toplinkSession.executeQuery(query);
				// Released only on success; if the query throws, the session is not released.
				toplinkSession.release();
				return orgs;
			} catch (Exception exc) {
				// Failures are logged and swallowed, so the expression sees a null collection
				// instead of an exception.
				log.error("EntityParser.DummyEntity getAllObjects() Namespace -  " + namespace + " Class - " + className, exc);
			}
			
			return null;
		}
		
	}
}
