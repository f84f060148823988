/*
 * Reads all persisted objects of a given class that match an optional expression, namespace path
 * and status. Each public overload passes null for the criteria it lacks to one private method.
 * That method ANDs the given criteria into one EclipseLink expression and runs it on a new session
 * from PersistenceFactory.
 */
package com.galtaren.test.functor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;

import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

public class ReadAllEntitiesC implements J2EEFunctor {
	
	/** Logger instance.            */
	protected Log log =                  LogFactory.getLog(getClass());

	public Collection execute(Class clazz) {
		return readAllEntities(clazz, null, null, null);
	}

	public Collection execute(Class clazz, Expression expr) {
		return readAllEntities(clazz, expr, null, null);
	}

	public Collection execute(Class clazz, String ns) {
		return readAllEntities(clazz, null, ns, null);
	}
	
	public Collection execute(Class clazz, String ns, char status) {
		// The char is boxed so that null can mean no status filter in the private method.
		return readAllEntities(clazz, null, ns, new Character(status));
	}
	
	/**
	 * Null criteria are skipped, and with all three null the expression stays null, so
	 * readAllObjects returns every instance of the class. Example: ns "A" and status 'T' with no
	 * expression give namespace.namespace = "A" AND status = 'T'.
	 */
	private Collection readAllEntities(Class clazz, Expression expr, String ns, Character status) {
			
		if (log.isDebugEnabled())			
			log.debug("ReadAllEntitiesC.readAllEntities.DEBUG - class / namespace path : "+clazz.getName()+" / "+ns);

		// initialize the expression builder
		ExpressionBuilder eb = new ExpressionBuilder();
		
		// Adding additional expressions to the passed expression

		// add namespace expression
		if ( ns != null ) {		
			Expression nsExpr = eb.get("namespace").get("namespace").equal(ns);
			expr = ( expr == null ) ? nsExpr : expr.and(nsExpr);	// append namespace expression
		}
		
		// add status expression
		if ( status != null ) {
			Expression statusExpr = eb.get("status").equal(status.charValue());
			expr = ( expr == null ) ? statusExpr : expr.and(statusExpr);
		}

		// execute reading from database
		Collection entityCol = null;
		// A PersistenceException is logged and not rethrown, so the caller then gets null rather
		// than an empty collection.
		try {
			Session session = PersistenceFactory.newSession();
			entityCol = (Collection)session.readAllObjects(clazz,expr);
		}
		catch (PersistenceException pe) {		
			log.error("ReadAllEntitiesC.readAllEntities.ERROR - Error reading the object with class / namespace " + clazz.getName() + " / "+ns, pe);
		}
		
		if (log.isDebugEnabled()) {
			if ( entityCol != null && !entityCol.isEmpty() )
				log.debug("ReadAllEntitiesC.readAllEntities.DEBUG - Returning list of entities with  size "+entityCol.size()+"  of class / namespace "+clazz.getName()+" / "+ns);		
			else
				log.debug("ReadAllEntitiesC.readAllEntities.DEBUG - No entity found with class / namespace "+clazz.getName()+" / "+ns);
		}
		
		return entityCol;
	}
}
