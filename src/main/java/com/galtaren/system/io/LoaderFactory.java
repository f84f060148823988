/*
 * Turns a data file name into a new loader instance through one shared factory instance. The
 * file-name-to-class map is read from the LoaderMapping resource bundle on first use, and entries
 * whose class cannot be loaded are skipped.
 */
package com.galtaren.system.io;

import com.galtaren.dbms.loader.XMLLoaderC;
import com.galtaren.util.Factory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * A utility class that creates loaders based on a file extension (type).
 */
public class LoaderFactory extends Factory {
static final String LOADER_MAPPING_FILE="LoaderMapping";
protected HashMap loaderMap=null;
protected static LoaderFactory current=new LoaderFactory();
LoaderFactory() {
}
DataLoader _newDataLoader(String aKey) {
	initLoaderMap();
	// Only the part after the last '/' is used as the key, so "data/roles.xml" is looked up as
	// "roles.xml".
	int pos=aKey.lastIndexOf('/');
	if (pos >=0)
		aKey=aKey.substring(pos+1);
	DataLoader l=null;
	Class loaderClass=(Class)loaderMap.get(aKey);
	if (loaderClass != null) {
		try {
			l=(DataLoader)loaderClass.newInstance();
		}
		catch (IllegalAccessException e1) 	{
			log.error("error creating instance of loader of class "+loaderClass,e1);
		}
		catch(InstantiationException e2) {
			log.error("error creating instance of loader of class "+loaderClass,e2);
		}
	}
	else if (aKey.endsWith(".xml"))
		// XML files without a mapping entry fall back to the XML loader
		return new XMLLoaderC();

	// Null when the name has no mapping and does not end in ".xml", or when creating the instance
	// fails.
	return l;
}
public static DataLoader newDataLoader(String aKey) {
	return current._newDataLoader(aKey);
}
protected DataExport _newCSVExport() {
	return new CSVExportC();
}
public static DataExport newCSVExport() {
	return current._newCSVExport();
}
/**
 * Synchronized so that concurrent first calls build the map only once.
 */
private synchronized void initLoaderMap() {
	if (loaderMap==null) {
		loaderMap=new HashMap();
		ResourceBundle rb = PropertyResourceBundle.getBundle(LOADER_MAPPING_FILE);
		Enumeration keys = rb.getKeys();
		while(keys.hasMoreElements()) {
			String key=(String)keys.nextElement();
			String value=rb.getString(key);
			try {
				Class c=Class.forName(value);
				loaderMap.put(key, c);
			}
			catch (LinkageError e) {}
			catch (ClassNotFoundException e2) {}
		}
	}
}
/**
 * Stays null until the first loader request builds the map.
 */
public static Map getLoaderMap() {
	return current._getLoaderMap();
}
protected Map _getLoaderMap() {
	return loaderMap;
}

}
