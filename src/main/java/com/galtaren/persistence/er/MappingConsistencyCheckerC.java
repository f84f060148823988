/*
 * Diagnostic that opens a persistence session and walks every class descriptor of the session's
 * project to check its mappings. check chains login, checkMappings and logout, which share the
 * session and inSession fields. For each descriptor, the fields of its class and all superclasses
 * select mappings by attribute name, and then each mapping owned by the descriptor is checked
 * again. Only one-to-one mappings can fail: a null field list outside an aggregate descriptor is
 * logged as a warning, and an empty field list is printed as an error.
 */
package com.galtaren.persistence.er;

import com.galtaren.exception.IdcException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ClientSession;

public class MappingConsistencyCheckerC extends DiagnosticC implements Runnable, Diagnostic {

	private boolean inSession = false;
	private Session session = null;

        private PrintWriter out = null;

	/**
	 * Receives the one-to-one warnings and any errors raised while reading fields or descriptors.
	 */
	protected Log log = LogFactory.getLog(getClass());

	public MappingConsistencyCheckerC() {
		super("MappingConsistencyCheckerC", "Persistence Mapping Checker", "Tests the consistency and correctness of the persistence mappings");
	}

	/**
	 * Non-short-circuit & makes logout run even when login or the check fails. An exception makes
	 * the result false.
	 */
	public boolean check() {

		boolean passed = true;
		try {
			passed = login() & checkMappings() & logout();
		} catch (Exception e) {
			println(" Failure when checking mappings: " + e);
			passed = false;
		}
		return passed;
	}

	/**
	 * Any exception or Error is printed and yields false, leaving session unset and inSession
	 * false.
	 */
	public boolean login() {

		boolean passed = false;
		try {
			session = PersistenceFactory.newSession();
			inSession = true;
			passed = true;
		} catch (IdcException e) {
			println(" Failure when connecting to database: " + e);
		} catch (Exception e) {
			println(" Failure when connecting to database: " + e);
		} catch (Error e) {
			println(" Failure when connecting to database: " + e);
		}
		return passed;
	}

        /**
         * Always returns true because the results of checkMapping are not collected. Problems show
         * up only in the log and the printed output. An exception for one descriptor is logged,
         * and the loop moves on to the next.
         */
        public boolean checkMappings() {

	        Map.Entry desc;
		Iterator iterator = session.getProject().getDescriptors().entrySet().iterator();
                while (iterator.hasNext()) {
		
		        desc = (Map.Entry) iterator.next();

				ClassDescriptor d = (ClassDescriptor) desc.getValue();

				try {
				    
				        Class aClass = d.getJavaClass();
					Field[] fields = getAllFields(d);
					String attrName;
					Field field;
					DatabaseMapping mapping;
					// Fields run from the descriptor's class up through its superclasses. A field
					// with no mapping of the same attribute name is skipped.
					for ( int i=0; i < fields.length; ++i ) {
					    field = fields[i];
					    attrName = field.getName();
					    mapping = d.getMappingForAttributeName(attrName);
					    if ( mapping != null ) {
						checkMapping(aClass, d, mapping);
					    }
 					}

					        // This second pass covers the descriptor's own mapping list and skips
					        // mappings whose getDescriptor is a different descriptor. A mapping
					        // matched in the first pass is therefore checked again here.
					        Vector theMappings = d.getMappings();
						for (Enumeration en = theMappings.elements(); en.hasMoreElements();) {
						
							mapping = (DatabaseMapping)en.nextElement();
							if(mapping.getDescriptor() != d) {
								continue;
							}
							checkMapping(aClass, d, mapping);
							
						}

				} catch (Exception e) {
					log.error("Error when checking mappings: ",e);
				}
		}

		return true;
	}

	/**
	 * Returns false only for one-to-one mappings whose field list is null on a non-aggregate
	 * descriptor, or whose field list is empty. Many-to-many is tested before one-to-one.
	 * Many-to-many, one-to-many, aggregate and all other mappings return true.
	 */
	public boolean checkMapping(Class aClass, ClassDescriptor d, DatabaseMapping mapping) {

		if ( mapping.isManyToManyMapping() ) {
		    //TODO: Work out mapping structures for this puppy
		}
	        else if ( mapping.isOneToOneMapping() ) {
			if ( mapping.getFields() == null ) {
			    // An aggregate descriptor is allowed a null field list.
			    if ( d.isAggregateDescriptor() ) {
				return true;
			    }
			    log.warn("check:  " + aClass.getName() + "->" + mapping.getAttributeName() + ": " + mapping.getFields() + " NULL");
			    return false;
			} else if ( mapping.getFields().size() == 0 ) {
			    println("error:  " + aClass.getName() + "->" + mapping.getAttributeName() + ": " + mapping.getFields() + " ZERO");
			    return false;
			}
	        }
	        else if ( mapping.isOneToManyMapping() ) {
		    //TODO: Work out mapping structures for this puppy
	        }
	        else if ( mapping.isAggregateMapping() ) {
		    //TODO: Work out mapping structures for this puppy
	        }
		return true;
	}

	/**
	 * Starts with the declared fields of the descriptor's class and appends those of each
	 * superclass up to the top of the hierarchy. If a superclass's fields cannot be read, the
	 * error is logged and the fields gathered so far are kept. For example, a class with 2 fields
	 * whose superclass has 3 gives 5, with its own 2 first.
	 */
	public Field[] getAllFields(ClassDescriptor d) {

		Field[] fields = getAllFields(d.getJavaClass(), null);
		Class superclass = d.getJavaClass().getSuperclass();
	        while ( superclass != null ) {
		        try {
			    fields = getAllFields(superclass, fields);
			} catch ( Exception e ) {
		            log.error("ERROR retrieving fields for superclass " + superclass + ' ' + e);
			}
			superclass = superclass.getSuperclass();
		}
		return fields;
	}

	/**
	 * A null fields argument returns clazz's declared fields alone. Otherwise a new array holds
	 * the old fields followed by clazz's fields; for example, lengths 2 and 3 give 5.
	 */
	public Field[] getAllFields(Class clazz, Field[] fields) {

		Field[] newFields = clazz.getDeclaredFields();
		if ( fields == null ) return newFields;
		Field[] allFields = new Field[fields.length + newFields.length];
		System.arraycopy(fields, 0, allFields, 0, fields.length);
		System.arraycopy(newFields, 0, allFields, fields.length, newFields.length);
		return allFields;
	}

	/**
	 * Release is attempted only while inSession is set. A failure is printed, and the method still
	 * returns true.
	 */
	public boolean logout() {

		boolean passed = true;
		if (inSession) {
			try {
				if (session != null) {
					((ClientSession) session).release();
				}
				inSession = false;
			} catch (Exception e) {
				println(" Failure when disconnecting from database: " + e);
			} catch (Error e) {
				println(" Failure when disconnecting from database: " + e);
			}
		}
		return passed;
	}


	public static void main(String[] args) {
		// test an instance
		MappingConsistencyCheckerC test = new MappingConsistencyCheckerC();
		// Passes the command-line arguments to the diagnostic and runs it.
		test.setArguments(args);
		test.run();
	}

}
