/*
 * IdcException for workflow errors, built from a message key and optional parameters.
 */
package com.galtaren.workflow;

import com.galtaren.exception.IdcException;

public class IdcWorkflowException extends IdcException {
	
	public IdcWorkflowException() { }
	
	public IdcWorkflowException(String key) {
		super(key);
	}

	public IdcWorkflowException(String key, Object[] msgParameters) {
		super(key, msgParameters);
	}

}
