package com.galtaren.test.functor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

public class ReadNamedEntityC implements J2EEFunctor {
	
	/** Logger instance.            */
	protected Log log =                  LogFactory.getLog(getClass());

	/**
	 * Public method to read an entity with given class and shortname
	 * 
	 * @param clazz Class - Entity class of the entity to read
	 * @param shortName String - shortname of the entity to read
	 *
	 * @return Entity - Stored in the database for the passed in parameters
	 */
	public Entity execute(Class clazz, String shortName) {
		// Null namespace and status leave those filters out, so any entity with this short name
		// may match.
		return readNamedEntity(clazz, shortName, null, null);
	}
	
	/**
	 * Public method to read an entity with given class, shortname and namespace
	 * 
	 * @param clazz Class - Entity class of the entity to read
	 * @param shortName String - shortname of the entity to read
	 * @param ns String - Namespace short name of the entity
	 *
	 * @return Entity - Stored in the database for the passed in parameters
	 */	
	public Entity execute(Class clazz, String shortName, String ns) {
		return readNamedEntity(clazz, shortName, ns, null);
	}
	
	/**
	 * Public method to read an entity with given class, shortname, namespace and status
	 * 
	 * @param clazz Class - Entity class of the entity to read
	 * @param shortName String - shortname of the entity to read
	 * @param ns String - Namespace short name of the required entity
	 * @param status char - status of the entity
	 *
	 * @return Entity - Stored in the database for the passed in parameters
	 */	
	public Entity execute(Class clazz, String shortName, String ns, char status) {
		// The status is boxed so that null can stand for no status filter.
		return readNamedEntity(clazz, shortName, ns, new Character(status));
	}
	
	/**
	 * Private method to read details of the entity with given class and shortname
	 * 
	 * @param clazz Class - Entity class of the entity to read
	 * @param shortName String - shortname of the entity to read
	 * @param ns String - Namespace short name of the entity
	 * @param status Character - status of the entity
	 *
	 * @return Entity - Stored in database for the passed in parameters
	 */	
	private Entity readNamedEntity(Class clazz, String shortName, String ns, Character status) {
			
		if (log.isDebugEnabled())			
			log.debug("ReadNamedEntityC.readNamedEntity.DEBUG - class / shortname / namespace path : "+clazz.getName()+" / "+shortName+" / "+ns);
		
		// initialize the expression builder
		ExpressionBuilder eb = new ExpressionBuilder();
		
		// initialize expression with shortName
		Expression expr = eb.get("shortName").equal(shortName);

		// add namespace expression
		if ( ns != null ) {		
			// Matches the namespace's shortName, not its path as ReadEntityC does.
			Expression nsExpr = eb.get("namespace").get("shortName").equal(ns);
			expr = expr.and(nsExpr);	// append namespace expression
		}
		
		// add status expression
		if ( status != null ) {
			Expression statusExpr = eb.get("status").equal(status.charValue());
			expr = expr.and(statusExpr);
		}

		// execute reading from database
		Entity entity = null;
		// A PersistenceException is logged and null returned, the same result as when nothing
		// matches.
		try {
			Session session = PersistenceFactory.newSession();
			// readObject returns a single object, so if several rows match, only one comes back.
			entity = (Entity)session.readObject(clazz,expr);
		}
		catch (PersistenceException pe) {		
			log.error("ReadNamedEntityC.readNamedEntity.ERROR - Error reading the object with class / shortname / namespace " + clazz.getName() + " / "+shortName+" / "+ns, pe);
		}
		
		if (log.isDebugEnabled()) {
			if ( entity != null )
				log.debug("ReadNamedEntityC.readNamedEntity.DEBUG - Returning named entity with class / shortname / namespace "+clazz.getName()+" / "+shortName+" / "+ns);		
			else
				log.debug("ReadNamedEntityC.readNamedEntity.DEBUG - No named entity found with class / shortname / namespace"+clazz.getName()+" / "+shortName+" / "+ns);
		}
		
		return entity;
	}
}
