package com.galtaren.test.functor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * Class to read an entity's details based on its class and objectID.
 * Optional arguments provide additional info for searching the entity.
 */
public class ReadEntityC implements J2EEFunctor {
	
	/** Logger instance.            */
	protected Log log =                  LogFactory.getLog(getClass());
	
	/**
	 * Reads an entity with given class and objectId
	 * 
	 * @param clazz Class - Entity class name. e.g. Criterion.class
	 * @param objectId long - Object ID of the entity to read
	 * @return Entity - stored entity with specified objectId
	 */
	public Entity execute(Class clazz, long objectId) {
		// Null guid, namespace and status mean those filters are left out of the query.
		return readEntityByObjectId(clazz, objectId, null, null, null);
	}
	
	/**
	 * Reads an entity with given class, objectId and namespace path.
	 * 
	 * @param clazz Class -  Entity class name. e.g. Criterion.class
	 * @param objectId long - Object ID of the entity to read
	 * @param ns String - Namespace path to which the object belongs
	 * @return Entity stored in the database for the passed in arguments
	 */
	public Entity execute(Class clazz, long objectId, String ns) {
		return readEntityByObjectId(clazz, objectId, null, ns, null);
	}
	
	/**
	 * Reads an entity with given class, objectId, namespace path and status
	 * 
	 * @param clazz Class - Entity class name. e.g. Criterion.class
	 * @param objectId long - Object ID of the entity to read
	 * @param ns String - Namespace path to which the object belongs
	 * @param status char - status of the object
	 * @return Entity stored in the database for the passed in arguments
	 */	
	public Entity execute(Class clazz, long objectId, String ns, char status) {
		// The status is boxed so that null can stand for no status filter.
		return readEntityByObjectId(clazz, objectId, null, ns, new Character(status));
	}

	/**
	 * Reads the details of an entity based on the passed string GUID. 
	 * 
	 * @param clazz Class - Entity class of the required entity
	 * @param guid String - GUID of the entity to read
	 * @return Entity stored in database for the given GUID
	 */
	public Entity execute(Class clazz, String guid) {
		// The 0 objectId is never used, because a non-null guid takes precedence over objectId.
		return readEntityByObjectId(clazz, 0, guid, null, null);
	}
	
	/**
	 * Reads an entity matching the given expression.
	 * 
	 * @param clazz Class - Entity class of the required entity
	 * @param expr Expression - Expression to use for searching the entity
	 * @return Entity stored in database for the given expression
	 */
	public Entity execute(Class clazz, Expression expr) {
		return readEntityByExpression(clazz,expr);
	}
		
	/**
	 * Method to read an entity with given class and objectID, or with the given
	 * GUID when one is passed. Optional arguments provide additional info for
	 * searching the entity
	 * 
	 * @param clazz Class - Entity class name. e.g. Criterion.class
	 * @param objectId long - Object ID of the required entity
	 * @param guid String - GUID of the required entity, used instead of objectId if not null
	 * @param ns String - Name space path to which the object belongs
	 * @param status Character - status of the object
	 * 
	 * @return Entity - the required entity, or null if none was found
	 */
	private Entity readEntityByObjectId(Class clazz, long objectId, String guid, String ns, Character status) {
			
		if (log.isDebugEnabled())			
			log.debug("ReadEntityC.readEntityByObjectId.DEBUG - class / objectId / namespace path : "+clazz.getName()+" / "+objectId+" / "+ns);
		
		// initialize the expression builder
		ExpressionBuilder eb = new ExpressionBuilder();
		
		// initialize expression with guid or objectId
		Expression expr = null;
		// A guid replaces the objectId test rather than being added to it. objectId is matched
		// only when guid is null.
		if (guid != null) {
			expr = eb.get("guid").equal(guid);
		}
		else { 
			expr = eb.get("objectID").equal(objectId);
		}
		
		// add namespace expression
		if ( ns != null ) {		
			// Matches the namespace's "namespace" attribute, the path. ReadNamedEntityC matches
			// the namespace's shortName instead.
			Expression nsExpr = eb.get("namespace").get("namespace").equal(ns);
			expr = expr.and(nsExpr);	// append namespace expression
		}
		
		// add status expression
		if ( status != null ) {
			// Compared as a char, the form in which status is stored on the entity.
			Expression statusExpr = eb.get("status").equal(status.charValue());
			expr = expr.and(statusExpr);
		}

		// readObject returns one object, so if several rows match, only one of them comes back.
		Entity entity = readEntityByExpression(clazz, expr);
		
		if (log.isDebugEnabled()) {
			if ( entity != null )
				log.debug("ReadEntityC.readEntityByObjectId.DEBUG - Returning entity with class / objectId / namespace "+clazz.getName()+" / "+objectId+" / "+ns);		
			else
				log.debug("ReadEntityC.readEntityByObjectId.DEBUG - No entity found with class / objectId / namespace"+clazz.getName()+" / "+objectId+" / "+ns);
		}
		
		return entity;

	}
	
	/**
	 * Read an entity using the expression passed in
	 * 
	 * @param clazz Class - Name of Entity class of required entity
	 * @param expr Expression - Expression to use for searching entity
	 * @return Entity stored in database for the given expression
	 */
	protected Entity readEntityByExpression(Class clazz, Expression expr) {
		Entity entity = null;
		// A PersistenceException is logged and null returned, so callers get the same result for a
		// failed read as for no match.
		try {
			// Each read opens a new session from the factory rather than reusing one.
			Session session = PersistenceFactory.newSession();
			entity = (Entity)session.readObject(clazz,expr);
		}
		catch (PersistenceException pe) {		
			log.error("ReadEntityC.readEntityByExpression.ERROR - Error reading the object with class " + clazz.getName(), pe);
		}
		
		return entity;
	}
}
