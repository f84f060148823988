package com.galtaren.util;

import com.galtaren.persistence.Entity;

import org.apache.commons.collections.Predicate;

/**
 * Predicate comparing entities by isSameAs. A null entity matches only null.
 */
public class IsSameAsC implements Predicate
{
	Entity entity;

	/**
	 * IsSameAsC constructor.
	 * @param e the entity that evaluated objects are compared with
	 */
	public IsSameAsC(Entity e)
	{
		super();
		this.entity = e;
	}
	/* (non-Javadoc)
	 * @see org.apache.commons.collections.Predicate#evaluate(java.lang.Object)
	 */
	public boolean evaluate(Object o)
	{
		if (entity == null)
			return o == null;
		else
		{
			if (o == null)
				return entity == null;
			// Non-entity objects never match, even if they would compare equal in another way.
			if (!(o instanceof Entity))
				return false;
			return ((Entity)o).isSameAs(entity);
		}
	}
}
