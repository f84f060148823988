package com.galtaren.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 
 * A functional class ... will implement return values based on an
 * aspect of an entity or of some arbitrary collection.
 * 
 * A functor is a function that may operate on collections of things
 * to do very basic mutations or selections.
 *
 */

public class ArbitraryFunctionC implements ArbitraryFunction {
	
	/**
	 * Return the value of an aspect of the specified object.
	 * This base implementation always returns null.
	 */
	@Override
	public Object value(Object e) {
		// Subclasses override this; the base version maps every element to null.
		return null;
	}
	
	/**
	 * Applies value to each element and returns the results in a new list
	 */
	@Override
	public List collect(List aList) {
		// The input list is not modified. A null input throws a NullPointerException.
		List result = new ArrayList();
		Iterator i = aList.iterator();
		while (i.hasNext())
			result.add(value(i.next()));
		return result;
	}
	
	/**
	 * Returns a new vector holding the same elements
	 */
	@Override
	public Vector collect(Vector aList) {
		// Unlike collect(List), this overload copies the elements as they are and does not apply
		// value.
		Vector result = new Vector();
		int size = aList.size();
		for (int i = 0; i < size; i++) {
			result.addElement(aList.elementAt(i));
		}
		return result;
	}
}
