package com.galtaren.persistence.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FieldResultC {

	private static Vector outputValues;
	
	public final static String FieldName = "Field Name";
	public final static String AttributeName = "Attribute Name";
	public final static String IsTransient = "Is Transient";
	public final static String IsIndirect = "Is Indirect";
	public final static String ClassName = "Class Name";
	public final static String DeclaredClassName = "Declared Class Name";
	public final static String HasMapping = "Has Mapping";
	public final static String MappingName = "Mapping Name";
	public final static String IsPublic = "Is Public";
	public final static String GetMethod = "Get Method";
	public final static String SetMethod = "Set Method";
	public final static String IsStatic = "Is Static";
	public final static String IsPrivateOwned = "Is Private Owned";
	public final static String ReferenceClass = "Reference Class";
	public final static String FieldClass = "Field Class";
	public final static String MappingField = "Mapping Fields";
	public final static String DatabaseComments = "Database Comments";
	
	private Hashtable results;
	private Vector dbFields;
	
	public FieldResultC() {
		setResults(new Hashtable());		
		dbFields = null;
	}
	
	public static String getHeader() {
		StringBuilder sb = new StringBuilder(32);
		Enumeration en = getValues().elements();
		while (en.hasMoreElements()) {
			sb.append(en.nextElement());
			if (en.hasMoreElements()) {
				sb.append(',');
			}
		}
		return sb.toString();
	}
	
	public Hashtable getResults() {
		return results;
	}

	// The keys in output order for getHeader() and toString().
	public static Vector getValues() {
		if (outputValues == null) {
			
			outputValues = new Vector();

			outputValues.addElement(ClassName);
			outputValues.addElement(FieldName);
			outputValues.addElement(FieldClass);
			outputValues.addElement(IsStatic);
			outputValues.addElement(IsPublic);
			outputValues.addElement(IsTransient);
			outputValues.addElement(DeclaredClassName);
			outputValues.addElement(HasMapping);
			outputValues.addElement(MappingName);
			outputValues.addElement(AttributeName);
			outputValues.addElement(ReferenceClass);
			outputValues.addElement(IsIndirect);
			outputValues.addElement(IsPrivateOwned);
			outputValues.addElement(GetMethod);
			outputValues.addElement(SetMethod);
			outputValues.addElement(MappingField);
			outputValues.addElement(DatabaseComments);
		}
		return outputValues;
	}	
	
	public Object get(String key) {
		return getResults().get(key);
	}
	
	public void put(String key, Object element) {
		getResults().put(key, element);
	}
	
	public void put(String key, Vector element) {
		put(key,'"'+element.toString()+'"');
	}
	
	/**
	 * @param key
	 * @param element
	 */
	public void put(String key, boolean element) {
		if (element) {
			put(key,java.lang.Boolean.TRUE);
		}
		else {
			put(key,java.lang.Boolean.FALSE);
		}
	}
	
	public void putDbFields(Vector fields) {
		this.dbFields = fields;
	}

	public Vector getDbFields() {
		return dbFields;
	}
	
	public void setResults(Hashtable newValue) {
		this.results = newValue;
	}	
	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder(32);
        Enumeration en = getValues().elements();
        while (en.hasMoreElements()) {
            Object value = getResults().get(en.nextElement());
            sb.append(value == null ? "" : value);
            if (en.hasMoreElements()) {
                sb.append(',');
            }
        }
        return sb.toString();		
	}
}
