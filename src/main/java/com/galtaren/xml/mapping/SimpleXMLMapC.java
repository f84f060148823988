/*
 * Keeps entries in a list and looks them up by key through a HashMap built from that list on the
 * first lookup. Lookups can fall back to a second key, and value lookups return null when neither
 * key matches.
 */
package com.galtaren.xml.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

	/**
	 * Implementation of SimpleXMLMap.
	 *
	 */
public class SimpleXMLMapC implements SimpleXMLMap {
	/**
	 * Created empty on first access when null.
	 */
	private List entries;
	protected Map entryMap;
	
	public SimpleXMLMapC() {
		super();
	}

	/**
	 * For copying the contents of another SimpleXMLMap.
	 * @param aSimpleXMLMap
	 */
	public SimpleXMLMapC(SimpleXMLMap aSimpleXMLMap) {
		super();
		// Takes the list returned by the other map's getEntries. The lookup map is built here on
		// first use.
		this.entries = aSimpleXMLMap.getEntries();
	}

	public void setEntries(List entries) {
		this.entries = entries;
	}
	
	public void addEntry(SimpleXMLMapEntry aEntry) {
		getEntries().add(aEntry);
	}

	public List getEntries() {
		if (entries == null) {
			entries = new ArrayList();
		}
		return entries;
	}

	protected Map getEntryMap() {
		if (entryMap != null) {
			return entryMap;
		}
		// Built once from the current list and kept. Later addEntry or setEntries calls don't
		// rebuild it.
		entryMap = new HashMap();
		Iterator it = getEntries().iterator();
		while (it.hasNext()) {
			SimpleXMLMapEntry entry = (SimpleXMLMapEntry)it.next();
		  buildEntry(entry);
		}
		return entryMap;
	}
	protected void buildEntry(SimpleXMLMapEntry entry) {
		// With duplicate keys, the later entry in the list replaces the earlier one.
		entryMap.put(entry.getKey(), entry);
	}

	public SimpleXMLMapEntry getEntry(String key) {
		return getEntry(key, null);
	}

	public SimpleXMLMapEntry getEntry(String key, String defaultKey) {
		Object entry = getEntryMap().get(key);
		// The default key is tried only when the first key has no entry. For example,
		// getEntry("a", "b") returns b's entry when a is absent.
		if (entry == null && defaultKey != null) {
			entry = getEntryMap().get(defaultKey);
		}
		return (SimpleXMLMapEntry)entry;
	}

	public String getEntryValue(String key) {
		return getEntryValue(key, null);
	}

	public String getEntryValue(String key, String defaultKey) {
		SimpleXMLMapEntry entry = getEntry(key, defaultKey);
		return entry != null ? entry.getValue() : null;
	}

	public boolean containsKey(String key) {
		return getEntryMap() != null && getEntryMap().containsKey(key);
	}
}
