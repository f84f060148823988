package com.galtaren.system.runtime;

/**
 * AuxillaryPersistanceQueryType is used to identify the various queries
 * executed against the back-end persistance layer
*/
public interface AuxillaryPersistanceQueryType
{
	/**
	 * Each constant is the string key that names one query sent to the persistence layer.
	 */
	public final static String
		ADMINAUDIT_QUERY = "ADMINAUDIT",
		CHIEFDEALER_QUERY = "CHIEFDEALER";
}
