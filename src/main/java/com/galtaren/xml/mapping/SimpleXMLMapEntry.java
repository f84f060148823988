package com.galtaren.xml.mapping;

/**
 * An entry consisting of a name/key and a value for
 * use with generic parameter mappings.
 *
 */
public interface SimpleXMLMapEntry {
	/**
	 * Lookup key used by SimpleXMLMapC's index.
	 */
	public String getKey();

	public String getValue();
}
