/*
 * Extends a workflow state with named sub-states stored under string keys.
 */
package com.galtaren.workflow;

import java.util.Collection;
import java.util.Map;

public interface WorkflowStateMap extends WorkflowState {
	NamedWorkflowState getWorkflowState(String key);
	Map getMap();
	Collection getWorkflowStates();
	void setWorkflowState(String key, NamedWorkflowState state);
}
