package com.galtaren.persistence.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.descriptors.MethodAttributeAccessor;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.internal.helper.Helper;
import org.eclipse.persistence.mappings.AggregateMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;

public class ClassTesterC {

	private ClassDescriptor descriptor;
	private Vector allMappings;

	// holds the mappings of all tested classes, keyed by class name and attribute name
	private static HashMap projectMappings = new HashMap();

	protected Log log = LogFactory.getLog(getClass());
	
	public static Object getMapping(String name) {
		return projectMappings.get(name);
	}
	
	public ClassTesterC(ClassDescriptor d) {
		super();
		setDescriptor(d);
	}

	public void describeField(FieldResultC fr, Field field, Class apparentClass) {
		if (field == null) {
			// A null field stands for a mapping that has no matching Java field, so only the class
			// name is recorded.
			fr.put("Field Name", "<VIRTUAL>");
			fr.put("Class Name", apparentClass.getName());
		} else {
			fr.put("Field Name", field.getName());
			fr.put("Class Name", apparentClass.getName());
			fr.put("Declared Class Name", field.getDeclaringClass().getName());

			// Try to figure out the type of field that we have
			fr.put("Field Class", field.getType().getName());

			// Obtain and output the access level of the field
			fr.put("Is Transient", Modifier.isTransient(field.getModifiers()));
			fr.put("Is Public", Modifier.isPublic(field.getModifiers()));
			fr.put("Is Static", Modifier.isStatic(field.getModifiers()));
		}
	}

	public Vector convertToStrings(Vector databaseFields) {
		Vector v = new Vector();
		// A null input yields an empty vector rather than null.
		if (databaseFields == null) return v;
		Enumeration en = databaseFields.elements();
		while (en.hasMoreElements()) {
			DatabaseField df = (DatabaseField)en.nextElement();
			v.addElement(df.getQualifiedName());
		}
		return v;
	}

	public Vector getDatabaseComments(Vector databaseFields) {
		Vector v = new Vector();
		if (databaseFields == null) return v;
		Enumeration en = databaseFields.elements();
		while (en.hasMoreElements()) {
			DatabaseField df = (DatabaseField)en.nextElement();
			String fieldName = df.getQualifiedName();

			// get comment
			String comment = "Database comment for " + fieldName + " goes here...";

			v.addElement(comment);
		}
		return v;
	}

	public void getDBFields(Class aClass, FieldResultC fr, DatabaseMapping mapping) {

		// This condition has an empty body, so field listing runs for every kind of mapping.
		if ((mapping.isManyToManyMapping())
			|| (mapping.isOneToManyMapping())
			|| (mapping.isAggregateMapping())
			|| mapping.getFields() == null
			|| mapping.getFields().size() == 0) {
		}
		// getFields() may be null here; the converters below return an empty vector in that case.
		fr.putDbFields(mapping.getFields());

		// now print out the DB fields
		fr.put("Mapping Fields", convertToStrings(mapping.getFields()));
		fr.put("Database Comments", getDatabaseComments(mapping.getFields()));
	}

	public void describeMapping(
		Class aClass,
		FieldResultC fr,
		DatabaseMapping mapping) {
		
		fr.put("Has Mapping", true);
		fr.put("Attribute Name", mapping.getAttributeName());

		if (mapping.isForeignReferenceMapping()) {
			ForeignReferenceMapping frm = (ForeignReferenceMapping) mapping;
			fr.put("Is Indirect", frm.usesIndirection());
			if (frm.getReferenceClass() != null) {
				fr.put("Reference Class", frm.getReferenceClass().getName());
			}
		}
		if (mapping.isAggregateObjectMapping()) {
			AggregateMapping am = (AggregateMapping) mapping;
			if (am.getReferenceClass() != null) {
				fr.put("Reference Class", am.getReferenceClass().getName());
			}
		}

		fr.put("Is Private Owned", mapping.isPrivateOwned());
		fr.put("Mapping Name", Helper.getShortClassName(mapping.getClass()));

		// Runs before the mapping is removed from allMappings.
		getDBFields(aClass, fr, mapping);

		// remove mapping from global collection
		allMappings.removeElement(mapping);

		// see if the attribute accessor uses getters/setters
		if (mapping.getAttributeAccessor() instanceof MethodAttributeAccessor) {
		    fr.put("Get Method", ((MethodAttributeAccessor)mapping.getAttributeAccessor()).getGetMethodName());
		    fr.put("Set Method", ((MethodAttributeAccessor)mapping.getAttributeAccessor()).getSetMethodName());
			
		}
	}
	
	/**
	 * Get all Fields of this class and its superclasses
	 */
	public Field[] getAllFields() {
			//	First, get all Fields declared directly in this class
			Field[] allFields = getAllFields(getDescriptor().getJavaClass(), null);
			
			// Then trace the superclasses' Fields
			Class superclass = getDescriptor().getJavaClass().getSuperclass();

			while(superclass != null)
			{
				try {
					// A failure on one superclass is logged and its fields are left out, but the
					// walk carries on.
					allFields = getAllFields(superclass, allFields);
				} catch(Exception e) {
					log.error("ERROR retrieving fields for superclass " + superclass + ' ' + e);
				}
				// look one level deeper
				superclass = superclass.getSuperclass();
			}
			return allFields;
		}

	/**
	 * Helper method for getting fields
	 */
	public Field[] getAllFields(Class clazz, Field[] fields)
	{
		// Declared fields include private and static ones, but not inherited fields.
		Field[] newFields = clazz.getDeclaredFields();
		if (fields == null)
			return newFields;
		else
		{
			// Example: 3 existing and 2 new fields give an array of 5, with the new ones in slots
			// 3 and 4.
			Field[] allFields = new Field[fields.length + newFields.length];
			System.arraycopy(fields, 0, allFields, 0, fields.length);
			System.arraycopy(newFields, 0, allFields, fields.length, newFields.length);
			return allFields;
		}
	}

	public ClassDescriptor getDescriptor() {
		return descriptor;
	}

	public void initialise() {
	}
	
	public void setDescriptor(ClassDescriptor newValue) {
		this.descriptor = newValue;
	}

	/** 
	 * Describes each field and mapping of the descriptor's class and adds the results to the collection.
	 */
	public void test(ResultsCollectionC rc) {
	
		try {

			// get actual apparentClass
			Class apparentClass = getDescriptor().getJavaClass();

			// retrieve all declared instance variables
			// get the class fields
			Field[] classFields = getAllFields();
			
			// process the fields themselves (a copy: described mappings are taken out of it, not out of the descriptor)
			allMappings = new Vector(getDescriptor().getMappings());

			for (int i = 0; i < classFields.length; i++) {
				FieldResultC fr = new FieldResultC();

				describeField(fr, classFields[i], apparentClass);

				// Fields from every superclass are looked up by name only, so a field shadowed in
				// a subclass can match the same mapping twice.
				String fieldName = classFields[i].getName();
				DatabaseMapping mapping =
					getDescriptor().getMappingForAttributeName(fieldName);
				if (mapping != null) {
					// Key format is "fully.qualified.Class#field".
					projectMappings.put(apparentClass.getName() + '#' + fieldName, mapping);
					describeMapping(apparentClass, fr, mapping);
				} else {
					fr.put("Has Mapping", false);
				}

				// add field to collection
				rc.addResult(fr);
			}

			// iterate over a copy, since describeMapping removes entries from allMappings
			Enumeration en = new Vector(allMappings).elements();
			while (en.hasMoreElements()) {
				DatabaseMapping mapping = (DatabaseMapping)en.nextElement();
				// Only mappings owned by this descriptor are reported.
				if (mapping.getDescriptor() == getDescriptor()) {
					FieldResultC fr = new FieldResultC();
					describeField(fr, null, apparentClass);
					describeMapping(apparentClass, fr, mapping);
					rc.addResult(fr);
				}
			}
		} catch (Exception e) {
			// Any failure ends the run after logging; results already added stay in the
			// collection.
			log.error("Error: ", e);
		}
	}
}
