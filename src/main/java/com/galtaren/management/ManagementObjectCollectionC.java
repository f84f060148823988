/*
 * Base management object that also holds a collection of objects, either given at construction or
 * set later, and kept by reference without copying.
 */
package com.galtaren.management;

import java.util.Collection;

public abstract class ManagementObjectCollectionC extends ManagementObjectC
		implements ManagementObjectCollection {

	private static final long serialVersionUID = -7734646117888664055L;
	
	private java.util.Collection objectCollection ;
	
	public ManagementObjectCollectionC() {
	}
	
	/**
	 * The superclass constructor validates the name and domain name first, so a null one throws
	 * before the collection is stored.
	 */
	public ManagementObjectCollectionC(String name, String domainName,
			Collection objectCollection) {
		super(name, domainName) ;
		this.objectCollection = objectCollection ;
	}

	public ManagementObjectCollectionC(String name, String domainName) {
		this(name, domainName, null);
	}

	public java.util.Collection getObjectCollection() {
		return objectCollection ;
	}
	
	public void setObjectCollection(java.util.Collection mgmtObjectColl) {
		objectCollection = mgmtObjectColl ;
	}

	/**
	 * getGUID builds and caches the GUID when it is unset, so printing this object fixes its GUID
	 * from the current name and server.
	 */
	public String toString() {
		final StringBuilder toString = new StringBuilder(64);
		
		toString.append(" # Collection Type #") ;
		toString.append(getDomainName()) ;
		toString.append(" # GUID #") ;
		toString.append(getGUID()) ;
		
		return toString.toString();
	}

}
