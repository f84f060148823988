/*
 * A management object that also carries a collection of objects, read and replaced as a whole.
 */
package com.galtaren.management;

import java.util.Collection;

public interface ManagementObjectCollection extends ManagementObject {
	public abstract Collection getObjectCollection() ;
	public abstract void setObjectCollection(Collection coll) ;		
}
