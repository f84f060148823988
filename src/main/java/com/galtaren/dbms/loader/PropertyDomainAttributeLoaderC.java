/*
 * Reads, for each mapping record in the input file, the system properties whose short names start
 * with a given prefix and copies their values onto an attribute of cached reference entities
 * through that attribute's bean setter. loadNewObjects hands each record to loadMapping, which
 * resolves the entity class and calls migratePropertyToAttribute. That method splits the matching
 * properties into GLOBAL and non-GLOBAL scope. It applies only the GLOBAL ones, each to the entity
 * named by the part of the property name after the prefix, inside one transaction per mapping
 * record. load itself opens no transaction.
 */
package com.galtaren.dbms.loader;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.property.SystemPropertyC;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

public class PropertyDomainAttributeLoaderC extends FileLoaderC implements DataLoader {
    public static final String NAME = "Integral5 Property Domain Attribute Loader";
	private static final String PROPERTY_PREFIX = "PropertyPrefix";
	private static final String ENTITY_CLASS_NAME = "EntityClassName";
	private static final String ATTRIBUTE = "Attribute";

	public PropertyDomainAttributeLoaderC() {
        super(NAME);
    }

    public boolean load(String aFileName) {
        boolean passed = true;
        passed &= loadPropertyDomainAttributeMapping(aFileName);
        return passed;
    }

	private boolean loadPropertyDomainAttributeMapping(String aFileName) {
		return(loadNewObjects("PropertyDomainAttributeMapping", aFileName, "loadMapping", false));
	}
	
	/**
	 * Load a single mapping from a HashMap
	 * @param props A list of properties for the mapping
	 * @return always null
	 */
	public Object loadMapping(HashMap props) {
		// The three keys are the class constants; only ClassNotFoundException is caught here, so a
		// bad class name is logged and the record is skipped.
		String propertyPrefix = (String)props.get(PROPERTY_PREFIX);
		String entityClassName = (String)props.get(ENTITY_CLASS_NAME);
		String attributeName = (String)props.get(ATTRIBUTE);
		try {
			migratePropertyToAttribute(propertyPrefix, attributeName, Class.forName(entityClassName));
		} catch (ClassNotFoundException ex) {
			log.error("entity class not found. ", ex);
		}
		// Nothing is returned for the record; the work is done through the transaction opened in
		// migratePropertyToAttribute.
		return null;
	}
	
	private void migratePropertyToAttribute(String propertyPrefix, String attributeName, Class clazz) {
		Map<String, SystemPropertyC> globalProperties = getProperties(propertyPrefix, true);
		Map<String, SystemPropertyC> nonglobalProperties = getProperties(propertyPrefix, false);
			
		Method method = null;
		try {
			// The setter is found by bean introspection, so an attribute name such as maxSize
			// resolves to setMaxSize on the entity class.
			method = new PropertyDescriptor(attributeName, clazz).getWriteMethod();
		} catch (IntrospectionException e) {
			log.error("failed to get method for setting attribute. ", e);
		}
		
		// The transaction is started only after the setter lookup, and each mapping record commits
		// or rolls back on its own.
		startTransaction();
		
		try {
			for (SystemPropertyC prop : globalProperties.values()) {
				// A GLOBAL property is applied only when no non-GLOBAL property has the same short
				// name, since both maps are keyed by short name.
				if (!nonglobalProperties.containsKey(prop.getShortName())) {
					setAttribute(getSuffix(prop, propertyPrefix), (String)prop.getValue(), method, clazz);
				}
			}
		} catch (RuntimeException ex) {
			endTransaction(false);
			throw ex;
		}
		
		endTransaction(true);
		
		// Non-GLOBAL properties are never applied; they are only logged with their scope after the
		// commit.
		for (SystemPropertyC prop : nonglobalProperties.values()) {
			log.error("property " + prop.getShortName() + " at scope " + prop.getScope());
		}
	}

	private String getSuffix(SystemPropertyC prop, String propertyPrefix) {
		// Strips the prefix, e.g. prefix "Limit." and short name "Limit.ABC" give the entity short
		// name "ABC"; the LIKE query guarantees the name starts with the prefix.
		return prop.getShortName().substring(propertyPrefix.length());
	}

	private void setAttribute(String name, String value, Method method, Class clazz) {
		Entity entity = 
			ReferenceDataCacheC.getInstance().getEntityByShortName(name, clazz, null, null);
		// Registering yields the transaction's working copy, so the setter call below is written
		// out when the transaction commits.
		entity = (Entity)getTransaction().registerObject(entity);
		Object arg = null;
		// Converts the string value to the setter's first parameter type; long, int, short,
		// boolean (boxed or primitive) and String are handled, any other type leaves arg null, and
		// parseBoolean yields false for anything but "true" in any case.
		Class argType = method.getParameterTypes()[0];
		if (argType.equals(Long.class) || argType.equals(long.class)) {
			arg = Long.parseLong(value);
		} else if (argType.equals(Integer.class) || argType.equals(int.class)) {
			arg = Integer.parseInt(value);
		} else if (argType.equals(Short.class) || argType.equals(short.class)) {
			arg = Short.parseShort(value);
		} else if (argType.equals(Boolean.class) || argType.equals(boolean.class)) {
			arg = Boolean.parseBoolean(value);
		} else if (argType.equals(String.class)) {
			arg = value;
		} 
		// Reflection failures are logged only, so the loop in the caller goes on to the next
		// property and the transaction can still commit.
		try {
			Object[] args = {arg};
			method.invoke(entity, args);
			log.info("Invoked " + method.getName() + " on " + name + " with arg " + value);
		} catch (IllegalArgumentException ex) {
			log.error("method invocation failure. ", ex);
		} catch (IllegalAccessException ex) {
			log.error("method invocation failure. ", ex);
		} catch (InvocationTargetException ex) {
			log.error("method invocation failure. ", ex);
		}
		
	}

	private Map<String, SystemPropertyC> getProperties(String propertyPrefix, boolean useGlobalScope) {
		Map<String, SystemPropertyC> properties = new HashMap<String, SystemPropertyC>();
		QueryService qryService = QueryFactory.getQueryService();
		ExpressionBuilder builder = new ExpressionBuilder();
		// The pattern prefix + "%" matches every short name that begins with the prefix.
		Expression criteria = builder.get("shortName").like(propertyPrefix + "%");
		if (useGlobalScope) {
			criteria = criteria.and(builder.get("scope").equal("GLOBAL"));
		} else {
			criteria = criteria.and(builder.get("scope").notEqual("GLOBAL"));
		}
		ReadAllQuery qry = new ReadAllQuery(SystemPropertyC.class, criteria);
		try {
			Vector<SystemPropertyC> sysProps = (Vector<SystemPropertyC>)qryService.find(qry, 'A');
			for (SystemPropertyC prop : sysProps) {
				properties.put(prop.getShortName(), prop);
			}
			return properties;
		} catch (IdcNoSuchObjectException ex) {
			log.error("query failed. ", ex);
		}
		// Reached only when the query throws IdcNoSuchObjectException; callers then receive null
		// instead of a map.
		return null;	
	}
}
