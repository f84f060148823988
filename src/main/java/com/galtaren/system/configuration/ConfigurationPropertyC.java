/*
 * Stores one value per scope level and derives the effective value, and the name of its source,
 * from the set level with the highest precedence.
 */
package com.galtaren.system.configuration;

public class ConfigurationPropertyC implements ConfigurationProperty {
	private String mbeanName;
	private String propertySourceFile;
	private String propertyName;
	private String propertySource;
	private String property;
	
	private static final int SCOPES = 9;
	/**
	 * One slot per scope constant, indexed by the scope's int value; null means that level is
	 * unset.
	 */
	private String[] propertyValues = new String[SCOPES];
	
	/**
	 * The order must match the scope indexes so that propertyScopes[i] names level i.
	 */
	private static String[] propertyScopes = {DYAMIC, 
		DATABASE_LOCAL, DATABASE_GROUP, DATABASE_GLOBAL, 
		MACHINE_NAME_LOCAL, MACHINE_NAME, HOSTNAME_LOCAL, HOSTNAME, PROPERTY_FILE};
	
	public ConfigurationPropertyC() {}
	public ConfigurationPropertyC(String propertyName) {
		this.propertyName = propertyName;
	}
	
	public String getMbeanName() {
		return mbeanName;
	}
	public void setMbeanName(String mbeanName) {
		this.mbeanName = mbeanName;
	}
	public String getPropertySourceFile() {
		return propertySourceFile;
	}
	public void setPropertySourceFile(String propertySourceFile) {
		this.propertySourceFile = propertySourceFile;
	}
	public String getPropertyName() {
		return propertyName;
	}
	public String getProperty() {
		return property;
	}
	public String getPropertySource() {
		return propertySource;
	}
	public String getProperty(int level) {
		// A level outside 0 to 8 throws ArrayIndexOutOfBoundsException.
		return propertyValues[level];
	}
	/**
	 * Synchronized so that storing a level and recomputing the effective value happen together;
	 * passing null clears that level.
	 */
	public synchronized void setProperty(int level, String value) {
		propertyValues[level] = value;
		revaluate();
	}
	public String[] getProperties() {
		// Returns a copy, so callers cannot change the stored levels.
		String[] props = new String[SCOPES];
		System.arraycopy(propertyValues, 0, props, 0, propertyValues.length);
		return props;
	}
	private void revaluate() {
		boolean isFound = false;
		// The lowest set index wins. With levels 3 and 8 set, the value comes from level 3 and the
		// source is "Global"; clearing level 3 makes the source "PropertyFile".
		for(int i=0;i<propertyValues.length;i++) {
			String propVal = propertyValues[i];
			if(propVal != null) {
				property = propVal;
				propertySource = propertyScopes[i];
				isFound = true;
				break;
			}
		}
		// With every level null, both the value and its source become null.
		if(!isFound) {
			property = null;
			propertySource = null;
		}
	}
	
	public String toString() {
		StringBuilder buf = new StringBuilder(500);
		buf.append("MBean=").append(mbeanName)
			.append(" ,key=").append(getPropertyName())
			.append(" ,value=").append(property)
			.append(" ,source=").append(propertySource)
			.append(" ,{");
		for(int i=0;i<propertyValues.length;i++) {
			if(i>0) 
				buf.append(',');
			buf.append(propertyValues[i]);
		}
		buf.append('}');
		return buf.toString();
	}
}
