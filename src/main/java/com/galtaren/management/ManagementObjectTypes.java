package com.galtaren.management;

/**
 * Type names used for management objects and their collections.
 */
public interface ManagementObjectTypes {

	// This type identifies the type of object that we are looking at. 
	public static final String EVENT = "EVENT" ;
	public static final String RATE = "RATE" ;
	public static final String TRADE = "TRADE" ;
	public static final String ORDER = "ORDER" ;
	/**
	 * Spelling is kept because the string value itself is the type key.
	 */
	public static final String PORTPOLIO = "PORTPOLIO" ;

	// This type identifies the type of object collection that we are looking
	// at. In situations where it makes sense to send one event for a collection
	// of objects we don't have to send a name value description for each object
	// within it, just send one name value description followed by a name-value pair
	// for each of the objects within the collection.
	public static final String TRADE_COLLECTION = "TRADE_COLLECTION" ;
	
	public static final String PROVIDER = "PROVIDER" ;
	public static final String PROVIDER_COLLECTION = "PROVIDER_COLLECTION" ;

	public static final String USERSESSION = "USERSESSION" ;
	public static final String USERSESSION_COLLECTION = "USERSESSION_COLLECTION" ;

}
