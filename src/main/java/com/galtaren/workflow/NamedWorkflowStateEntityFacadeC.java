package com.galtaren.workflow;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;

import java.util.Iterator;

/**
 * Facade setting the workflow state to an entity supporting the workflow map and comes with a 
 * name.
 * In order to have the entity facade features, your entity must have a workflow state
 * map.
 *
 */
public abstract class NamedWorkflowStateEntityFacadeC extends WorkflowStateEntityFacadeC {

	/**
	 * Returns wether or not the entity belongs to one of the given states for the given workflow state.
	 * @return boolean
	 * @param namedWorkflowState
	 * @param states
	 * @param cpty
	 */
	protected boolean isEntityInState(String namedWorkflowState, Object[] states, Counterparty cpty) {
		Entity entity = getEntity();
		if(entity != null) {
			WorkflowStateMap workflowStateMap = entity.getWorkflowStateMap();
			if(workflowStateMap != null) {
				NamedWorkflowState workflowState = workflowStateMap.getWorkflowState(namedWorkflowState);
				// A null cpty matches a workflow state of any counterparty.
				if(workflowState != null && isStateForCounterparty(workflowState, cpty) ) {
					State state = workflowState.getState();
					if(state != null) {
						for(int i = 0; i < states.length; i++) {
							if(state.isSameAs(states[i]))
								return true;
						}
					}
				}
			}
		}
		return false;
	}



	/**
	 * Returns wether or not the entity belongs to one of the given states for the given workflow state.
	 * @return boolean
	 * @param namedWorkflowState
	 * @param states
	 */
	protected boolean isEntityInState(String namedWorkflowState, Object[] states) {
		return isEntityInState(namedWorkflowState, states, null);
	}

	private boolean isStateForCounterparty(WorkflowState state, Counterparty cpty) {
		if(cpty == null)
			return true;
		// With a non-null cpty, a state matches only when its counterparty is the same as cpty.
		return cpty.isSameAs(state.getCounterparty());
	}

	/**
	 * Sets the named workflow state for the given entity for the given workflow state name 
	 * state must be a primitive responsible for all transitions and its valid from and to.
	 * If the given state = null, a new state w/ the given name is added to the map without transition it to
	 * any state.
	 *
	 * @param namedWorkFlowStateName
	 * @param state
	 * @param cpty
	 */
	protected void setEntityState(String namedWorkFlowStateName, State state, Counterparty cpty) {
		Entity entity = getEntity();
		if(entity != null) {
			WorkflowStateMap workflowStateMap = entity.getWorkflowStateMap();
			if(workflowStateMap == null) {
				// create an entry in the map
				workflowStateMap = WorkflowFactory.newWorkflowStateMap();
				// Inside a transaction, every object set on another object is swapped for its
				// registered copy so the changes belong to the unit of work.
				if(isInTransaction()) {
					entity = entity.getRegisteredObject(); 
					workflowStateMap = (WorkflowStateMap)workflowStateMap.getRegisteredObject();
				}
				entity.setWorkflowStateMap(workflowStateMap);
			} else if(isInTransaction()) {
				workflowStateMap = (WorkflowStateMap)workflowStateMap.getRegisteredObject();
			}
			NamedWorkflowState workflowState = getNamedWorkflowState(workflowStateMap, namedWorkFlowStateName, cpty);
			if(workflowState == null) {
				// new one
				workflowState = WorkflowFactory.newNamedWorkflowState();
				if(isInTransaction()) 
					workflowState = (NamedWorkflowState) workflowState.getRegisteredObject();
				// associate the state
				workflowState.setName(namedWorkFlowStateName);
				workflowStateMap.setWorkflowState(namedWorkFlowStateName, workflowState);
			} else if(isInTransaction()) {
				workflowState = (NamedWorkflowState)workflowState.getRegisteredObject();
			}
			
			if (state != null) {
				if(isInTransaction())
					state = (State) state.getRegisteredObject();
				User user = null;
				// get the user from the sessionContext
				try {
					IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext();
					user = (User) ctx.getUser(); 
					if (null != user) {
						if(isInTransaction())
							user = (User) user.getRegisteredObject();					
					}
				}catch(Exception e){
					log.error("NamedWorkflowStateEntityFacadeC: error when retrieving user from session", e);
				}
				// The user is optional; if reading the session fails, the transition still runs
				// with a null user.
				workflowState.transitionState(state, user);
			}
			if (cpty != null && isInTransaction())
				cpty = (Counterparty) cpty.getRegisteredObject();
			
			// Always overwritten, so calling without a counterparty clears one set earlier.
			workflowState.setCounterparty(cpty);
		}
	}



	/**
	 * Sets the named workflow state for the given entity for the given workflow state name 
	 * state must be a primitive responsible for all transitions and its valid from and to.
	 * If the given state = null, a new state w/ the given name is added to the map without transition it to
	 * any state.
	 *
	 * @param namedWorkFlowStateName
	 * @param state
	 */
	protected void setEntityState(String namedWorkFlowStateName, State state) {
		setEntityState(namedWorkFlowStateName, state, null /* no counterparty */);
	}

	protected NamedWorkflowState getNamedWorkflowState(
			WorkflowStateMap workflowStateMap, 
			String namedWorkflowStateName,
			Counterparty aCpty) {
		NamedWorkflowState workflowState = null;
		if(aCpty != null) {
			// differentiate workflow state per counterparty
			for(Iterator workflowStates = workflowStateMap.getWorkflowStates().iterator(); workflowStates.hasNext(); ) {
				NamedWorkflowState aWFState = (NamedWorkflowState) workflowStates.next();
				if(aWFState.getName() != null && aWFState.getName().equals(namedWorkflowStateName)
						&& isStateForCounterparty(aWFState, aCpty)) {
					workflowState = aWFState;
					break;
				}
			}
		} else {
			workflowState  = 
				workflowStateMap.getWorkflowState(namedWorkflowStateName);
		}
		return workflowState;
	}

}
