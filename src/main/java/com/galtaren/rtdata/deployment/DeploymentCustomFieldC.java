package com.galtaren.rtdata.deployment;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Custom field type attached to deployments.
 */
public class DeploymentCustomFieldC extends CustomFieldC implements CustomField {
	
	public DeploymentCustomFieldC(){
		super();
	}

	/**
	 * Non-no-argument constructor.
	 * @param aKey A key value to assign to this object.
	 * @param aValue A value to assign to this object.
	 */
	public DeploymentCustomFieldC(String aKey, Object aValue){
		// Key and value are passed unchanged to the superclass.
		super(aKey, aValue);
	}
	
}
