/*
 * Declares a configuration value held at nine precedence levels, each with an int scope index and
 * a matching name, plus accessors for the effective value, its source and each level's value.
 */
package com.galtaren.system.configuration;

public interface ConfigurationProperty {
	/**
	 * Indexes 0 to 8 are the level positions used by ConfigurationPropertyC, where a lower index
	 * takes precedence.
	 */
	int DYNAMIC_SCOPE = 0;
	int DATABASE_LOCAL_SCOPE = 1;
	int DATABASE_GROUP_SCOPE = 2;
	int DATABASE_GLOBAL_SCOPE = 3;
	int MACHINE_NAME_LOCAL_SCOPE = 4;
	int MACHINE_NAME_SCOPE = 5;
	int HOSTNAME_LOCAL_SCOPE = 6;
	int HOSTNAME_SCOPE = 7;
	int PROPERTY_FILE_SCOPE = 8;
	
	/**
	 * Names in the same order as the indexes above; ConfigurationPropertyC reports one of them as
	 * the source.
	 */
	String DYAMIC = "Dynamic";
	String DATABASE_LOCAL = "Local";
	String DATABASE_GROUP = "Group";
	String DATABASE_GLOBAL = "Global";
	String MACHINE_NAME_LOCAL = "Machinename_Local";
	String MACHINE_NAME = "MachineName";
	String HOSTNAME_LOCAL = "Hostname_Local";
	String HOSTNAME = "HostName";
	String PROPERTY_FILE = "PropertyFile";
	
	String getMbeanName();
	void setMbeanName(String mbeanName);
	String getPropertySourceFile();
	void setPropertySourceFile(String propertySourceFile);
	String getPropertyName();
	String getProperty();
	String getPropertySource();
	String getProperty(int level);
	void setProperty(int level, String value);
}
