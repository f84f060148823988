package com.galtaren.system.er;

/**
 * An interface for implementation vererbung: to see if parent-interface changes.
 * 
 * 
 */
public interface GrandParent {

	/**
	 * The only member; changing its signature breaks every implementer.
	 */
	String getGrandParentName();
	
}
