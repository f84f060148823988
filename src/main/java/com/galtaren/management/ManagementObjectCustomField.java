/*
 * A key-value pair attached to a management object together with the GUID of its owner,
 * serializable along with it.
 */
package com.galtaren.management;

import java.io.Serializable;

public interface ManagementObjectCustomField extends Serializable {
	public abstract String getOwnerId() ;
	
	public abstract void setOwnerId(String id) ;
	
	public abstract String getKey();

	public abstract void setKey(String key) ;

	public abstract String getValue() ;

	public abstract void setValue(String value) ;
}
