/*
 * Base class for real-time data entities that holds a plain name and a transient fully qualified
 * name, which resetTransients clears. Subclasses must supply the log, and custom fields are
 * created through RTDataEntityFactory.
 */
package com.galtaren.rtdata;

import com.galtaren.log.Log;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.Namespace;

/**
 * Base implementation of a Real-Time Data entity.
 *
 *
 */
public abstract class RTDataEntityC extends EntityC implements RTDataEntity
{
	protected String name = null;

	protected transient String fqname = null;

	/**
	 * @see com.galtaren.persistence.EntityC#resetTransients()
	 */
	public void resetTransients() {
		super.resetTransients();
		// Runs after the superclass reset so that no cached qualified name survives it.
		this.fqname = null;
		
	}

	public RTDataEntityC()
	{}

	public String getName()
	{
		return name;
	}

	public void setName(String anName)
	{
		name = anName;
	}

	public abstract Log getLog();

	protected boolean supportsCustomFieldFeature()
	{
		return true;
	}

	public CustomField newCustomField(String aKey, Object aValue)
	{
		return RTDataEntityFactory.newRTDataEntityCustomField(aKey, aValue);
	}

	public String toString()
	{
		StringBuilder key = new StringBuilder(getClass().getName());
		key.append('.');
		Namespace ns = getNamespace();
		// With no namespace the key uses MAIN, so an entity named feed with object ID 42 gives its
		// full class name, then ".MAIN.feed.42#", then its hash code.
		if (ns != null)
			key.append(ns.getShortName());
		else
			key.append("MAIN");
		key.append('.');
		key.append(name);
		key.append('.');
		key.append(getObjectID());
		key.append('#');
		key.append(hashCode());

		return key.toString();
    }
}
