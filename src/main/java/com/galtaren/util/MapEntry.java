/*
 * A mutable, serializable Map.Entry holding any key and value, with both null by default. Unlike
 * the Map.Entry contract alone, it also lets the key be replaced through setKey.
 */
package com.galtaren.util;

import java.io.Serializable;
import java.util.Map;

public class MapEntry		implements Map.Entry, Serializable
{
	private Object key;
	private Object value;
	
	public MapEntry()
	{
		super();
		key = null;
		value = null;
	}

	public MapEntry(Object key, Object value)
	{
		this.key = key;
		this.value = value;
	}
	/* (non-Javadoc)
	 * @see java.util.Map$Entry#setValue(java.lang.Object)
	 */
	public Object setValue(Object value)
	{
		// Returns the previous value, as the Map.Entry contract requires.
		Object oldValue = this.value;
		this.value = value;
		return oldValue;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Map$Entry#getValue()
	 */
	public Object getValue()
	{
		return value;
	}
	
	public void setKey (Object key) {
		this.key = key;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Map$Entry#getKey()
	 */
	public Object getKey()
	{
		return key;
	}

}
