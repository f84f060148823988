package com.galtaren.util;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * This is a simple aspect comparator that is used to compare using
 * any field of an object. 
 * 
 *
 */
public class AspectComparator implements Comparator {
	private String aspect;
	/**
	 * The field stays null when the comparator is built with the name-only constructor, until compare
	 * looks it up from the class of the first object it is given.
	 */
	private Field field;
	private boolean asc=true;


	/**
	* This constructor will turn on the field's Accessibility after finding
	* it to prevent getter/setter overhead.
	* 
	* @param aClass - the class to search for a field in
	* @param aspect - name of the field to search for
	 * @throws NoSuchFieldException - if the field cannot be found
	*/
	public AspectComparator(Class aClass, String aspect) throws NoSuchFieldException 
	{
		this.aspect = aspect;
		field = getField (aClass, aspect);
		if (field==null) throw new NoSuchFieldException(aspect);
		
		// Access is enabled once here, so that private fields can be read on every compare.
		field.setAccessible(true);
	}
	/**
	 * @param aClass
	 * @param asc - true will sort lowest to highest, false highest to lowest
	 * @param aspect
	 */
	public AspectComparator(Class aClass, String aspect, boolean asc) throws NoSuchFieldException 
	{
		this.asc = asc;
		this.aspect = aspect;
		field = getField (aClass, aspect);
		if (field==null) throw new NoSuchFieldException(aspect);
		
		field.setAccessible(true);
	}
		
	/**
	 * This constructor looks up no field.
	 */
	public AspectComparator(String aspect) { this.aspect = aspect; }
	/**
	 * Comparator implementation. Any class will be coerced into a string
	 * for comparison if both aspects are not comparable (e.g. enum/db stuff)
	 */
	@Override
	public int compare(Object o1, Object o2) 
	{
		try
		{
			if (field==null)
			{
				Field aField = getField (o1.getClass(), aspect);
				if (aField==null) throw new IllegalArgumentException (aspect);
				aField.setAccessible(true);
				field = aField;
			}
			// Both objects must have the field's declaring class, or get throws an
			// IllegalArgumentException.
			Object c1 = field.get(o1);
			Object c2 = field.get(o2);
			if (asc)
			{
				// Only c1 is checked for Comparable. A null c1 or c2 falls through to the string
				// comparison, where null becomes "null".
				if (c1 instanceof Comparable && c2 != null) return ((Comparable)c1).compareTo((Comparable)c2);
				return String.valueOf(c1).compareTo(String.valueOf(c2));
			}
			else
			{
				// Descending order swaps the operands instead of negating the result.
				if (c1 instanceof Comparable && c2 != null) return ((Comparable)c2).compareTo((Comparable)c1);
				return String.valueOf(c2).compareTo(String.valueOf(c1));
			}
		}
		catch (IllegalAccessException e) { throw new IllegalArgumentException (e.getMessage()); }
	}
	
	
	// Searches the class and its superclasses for the named field; returns null if not found
	private Field getField (Class aClass, String aspect)
	{
		Class cl = aClass; Field aField=null;
		do
		{
			// The search walks up the superclass chain, so inherited private fields are found, and
			// the nearest declaration wins.
			try { aField = cl.getDeclaredField(aspect); }
			catch (NoSuchFieldException e) { cl=cl.getSuperclass(); }
		} while (aField==null && cl!=null);
		return aField;
	}		
}
