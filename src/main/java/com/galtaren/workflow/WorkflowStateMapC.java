/*
 * Keeps the named sub-states of a workflow state in a persisted map, and makes this state their
 * owner whenever one is added.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.OwnedEntityMapC;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class WorkflowStateMapC extends WorkflowStateC implements WorkflowStateMap {

	private ValueHolderInterface workflowStateMap;
	private transient OwnedEntityMapC oWorkflowStateMap;


	public void resetTransients() {
		super.resetTransients();
		this.oWorkflowStateMap = null;
	}
	/**
	 * @param key java.lang.String
	 * @return com.galtaren.workflow.NamedWorkflowState
	 */
	public NamedWorkflowState getWorkflowState(String key) {
		return (NamedWorkflowState)this.getMap().get(key);
	}
	/**
	 * @return java.util.Map
	 */
	public Map getMap() {
		// The persisted map sits in a ValueHolder and is created empty when absent. It is wrapped
		// once in an OwnedEntityMapC and cached in a transient field, which resetTransients clears
		// so the next call rebuilds the wrapper.
		if ( oWorkflowStateMap == null ) {
			if ( workflowStateMap == null ) {
				workflowStateMap = new ValueHolder(new HashMap());
			}
			oWorkflowStateMap = new OwnedEntityMapC(this, (Map)workflowStateMap.getValue());
		}
		return oWorkflowStateMap;
	}
	/**
	 * @return java.util.Collection
	 */
	public Collection getWorkflowStates() {
		return this.getMap().values();
	}
	/**
	 * @param workflowState com.galtaren.workflow.NamedWorkflowState
	 */
	public void addWorkflowState(NamedWorkflowState workflowState) {
		// Keys the entry by the state's own name, whereas setWorkflowState lets the caller choose
		// the key. Both methods put the entry first and then set the owner.
		this.getMap().put(workflowState.getName(), workflowState);
		workflowState.setOwner(this);
	}

	public void setWorkflowState(String key, NamedWorkflowState state) {
        this.getMap().put(key, state);
        state.setOwner(this);
    }
}
