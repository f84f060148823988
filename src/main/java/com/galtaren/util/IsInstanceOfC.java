package com.galtaren.util;

import org.apache.commons.collections.Predicate;

/**
 * Predicate that is true when the object is an instance of the given class. A null class matches
 * nothing.
 */
public class IsInstanceOfC implements Predicate
{
	Class aClass;
	
	/**
	 * IsInstanceOfC constructor.
	 * @param aClass the class that evaluated objects are checked against
	 */
	public IsInstanceOfC(Class aClass)
	{
		super ();
		this.aClass = aClass;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.collections.Predicate#evaluate(java.lang.Object)
	 */
	public boolean evaluate(Object o)
	{
		if (aClass == null)
			return false;
		else
		{
			return aClass.isInstance (o);
		}
	}
}
