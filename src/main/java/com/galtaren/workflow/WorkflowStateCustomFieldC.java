package com.galtaren.workflow;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * CustomField implementation
 */
public class WorkflowStateCustomFieldC extends CustomFieldC implements CustomField {
/**
 * WorkflowStateCustomFieldC constructor.
 */
public WorkflowStateCustomFieldC() {
	super();
}
/**
 * WorkflowStateCustomFieldC constructor.
 * @param aKey java.lang.String
 * @param aValue java.lang.Object
 */
public WorkflowStateCustomFieldC(String aKey, Object aValue) {
	// Custom field stored for a workflow state, holding a key and value.
	super(aKey, aValue);
}
}
