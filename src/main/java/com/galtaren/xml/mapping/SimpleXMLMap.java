package com.galtaren.xml.mapping;

import java.util.List;

/**
 * A simple map entry consists of a list of SimpleXMLMapEntries,
 * where each item has a name (key), and a value, and provides 
 * an interface for managing the list.
 *
 */
public interface SimpleXMLMap {

	/**
	 * Gets List of SimpleXMLMapEntries.
	 */
	public List getEntries();
	/**
	 * Gets a single entry by its key name.
	 * @param name
	 */
	public SimpleXMLMapEntry getEntry(String name);
	/**
	 * Gets a single entry by its key name, or a default entry.
	 * @param name
	 * @param defaultKey
	 */
	public SimpleXMLMapEntry getEntry(String name, String defaultKey);
	/**
	 * Gets the value of the entry with key "name."
	 * @param name
	 */
	public String getEntryValue(String name);
	/**
	 * Gets the value of the entry with key "name", or of 
	 * the entry with key "defaultName."
	 * @param name
	 * @param defaultName
	 */
	public String getEntryValue(String name, String defaultName);
	/**
	 * returns true if map contains an entry with key "name".
	 * @param name
	 */
	public boolean containsKey(String name);

}
