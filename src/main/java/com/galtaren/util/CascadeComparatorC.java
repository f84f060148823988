package com.galtaren.util;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.internal.indirection.DatabaseValueHolder;

/**
 * This is a comparator designed for cascade sorts where a normal column comparator cannot be used.
 * This comparator class will attempt to go down reference levels
 * to compare nested attributes. The first entry of the list is skipped; the
 * remaining entries are the field names of each level, from the top level to the last level.
 *
 */

public class CascadeComparatorC

implements Comparator {
	
	private Class topClass = null;
	
	private List inClass = null;
	
	private boolean asc = true;
	
	public CascadeComparatorC(Class item, List in) {
		topClass = item;
		inClass = in;
	}
	
	public CascadeComparatorC(Class item, List in, boolean asc) {
		topClass = item;
		inClass = in;
		this.asc = asc;
	}

	/**
	 * Follows the field names level by level, unwrapping value holders, and
	 * compares the values found at the last level. A level that cannot be
	 * read is skipped.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		// The first list entry is read and discarded; it is never used as a field name.
		Iterator data = inClass.iterator();
	    String fieldName = (String) data.next();
	    Object obj1 = null;
	    Object obj2 = null;
	    Field classField = null;
	    Object resp = o1;
	    Object resp2 = o2;
	    
        while (data.hasNext()) {
	    	fieldName = (String) data.next();
	    	try {
		    	// Each field is looked up on the runtime class of the current level's value, not
		    	// on topClass, and only fields declared directly on that class are found.
		    	classField =  resp.getClass().getDeclaredField(fieldName);
		        classField.setAccessible(true);
		        
		        // Each level reads the field from the values found at the previous level.
		        obj1 = classField.get(resp);
		        obj2 = classField.get(resp2);
		        
		        // Value holders are unwrapped so that lazily loaded references compare by their
		        // actual values.
		        if (obj1 instanceof DatabaseValueHolder)
		        	obj1 = ((DatabaseValueHolder)obj1).getValue();
		        if (obj2 instanceof DatabaseValueHolder)
		        	obj2 = ((DatabaseValueHolder)obj2).getValue();
		        // If reading a level throws, the exception is swallowed and obj1, obj2, resp and
		        // resp2 keep their previous values.
		        resp = obj1;
		        resp2 = obj2;
	    	}
	    	catch (Exception e) { 
	    	}
        }
	    if (asc) {
			// If the list has no field names, obj1 and obj2 stay null and compare as "null" equal
			// to "null", giving 0.
			if (obj1 instanceof Comparable && obj2 != null) return ((Comparable)obj1).compareTo((Comparable)obj2);
			return String.valueOf(obj1).compareTo(String.valueOf(obj2));
		}
		else {
			if (obj2 instanceof Comparable && obj1 != null) return ((Comparable)obj2).compareTo((Comparable)obj1);
			return String.valueOf(obj2).compareTo(String.valueOf(obj1));
		}
	}

}
