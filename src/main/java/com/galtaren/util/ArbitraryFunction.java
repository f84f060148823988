package com.galtaren.util;

import java.util.List;
import java.util.Vector;

/**
 * 
 * A functional interface ... will implement return values based on an
 * aspect of an entity or of some arbitrary collection.
 * 
 * A functor is a function that may operate on collections of things
 * to do very basic mutations or selections.
 */

public interface ArbitraryFunction {

	/**
	 * Returns the value of one aspect of the given entity.
	 */
	public Object value(Object entity);
	
	/**
	 * Maps value over each element and returns a new list.
	 */
	public List collect(List entities);
	
	/**
	 * Returns a new vector built from the given elements.
	 */
	public Vector collect(Vector entities);

}
