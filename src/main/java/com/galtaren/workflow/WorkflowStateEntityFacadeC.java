/*
 * Supplies base-class helpers for facades whose entity records its workflow position in a
 * WorkflowStateMap. Both isEntityInState methods read the map's current State, compare it with
 * isSameAs, and answer false whenever the entity, map or state is missing. setEntityState builds
 * or reuses the map, then moves it to a new State through transitionState, taking the acting user
 * from the session. When isInTransaction reports an open transaction, each object handed on is
 * first swapped for its registered copy.
 */
package com.galtaren.workflow;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;

public abstract class WorkflowStateEntityFacadeC extends EntityFacadeC {

	/**
	 * isEntityInState
	 *
	 * @param states the states to check against
	 * @return boolean
	 */
	protected boolean isEntityInState(Object[] states) {
		boolean result = false;
		Entity entity = getEntity();
		if( entity != null ) {
			WorkflowStateMap workflowStateMap = entity.getWorkflowStateMap();
			if( workflowStateMap != null ) {
				State wfState = workflowStateMap.getState();
				if (wfState != null)
				{
					// An empty array yields false, and the loop stops at the first match. The
					// array is only read once a current state exists.
					for (int i = 0; i < states.length; i++)
					{
						if  (wfState.isSameAs(states[i]))
						{
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * isEntityInState
	 *
	 * @param state the state to check against
	 * @return boolean
	 */
	protected boolean isEntityInState(State state) {
		boolean result = false;
		Entity entity = getEntity();
		if( entity != null ) {
			WorkflowStateMap workflowStateMap = entity.getWorkflowStateMap();
			if( workflowStateMap != null ) {
				State wfState = workflowStateMap.getState();
				// Unlike the array version, a missing current state is logged as a warning before
				// false is returned.
				if( wfState == null ) {
					log.warn(new StringBuilder(200)
						.append("WorkflowStateEntityFacadeC.isEntityInState.WARN : No state is set in workflow state map=")
						.append(workflowStateMap).append(",entity=").append(entity).toString());
					return false;
				}
				if( wfState.isSameAs(state) ) {
					result = true;
				}
			}
		}
		return result;
	}

    /**
     * setEntityState
     *
     * @param workflowState the state to transition to
     */
    protected void setEntityState(State workflowState) {
        Entity entity = getEntity();
        if( entity != null ) {
            WorkflowStateMap workflowStateMap = entity.getWorkflowStateMap();
            if( workflowStateMap == null ) {
                // Automatically set the WorkflowStateMap, if not already set.
                workflowStateMap = WorkflowFactory.newWorkflowStateMap();
                // The new map is swapped for its registered copy before it is attached, so the
                // entity points at the object the transaction will write.
                if( isInTransaction() ) {
                    workflowStateMap = (WorkflowStateMap)workflowStateMap.getRegisteredObject();
                }
                entity.setWorkflowStateMap(workflowStateMap);
            }
            else if( isInTransaction() ) { // The retrieved value might be read-only, so get a read-write object.
                workflowStateMap = (WorkflowStateMap)workflowStateMap.getRegisteredObject();
                entity.setWorkflowStateMap(workflowStateMap);
            }
            // A null target state still leaves the map created and attached, but no transition
            // happens.
            if( workflowState != null ) {
                if( isInTransaction() ) { // The retrieved value might be read-only, so get a read-write object.
                    workflowState = (State)workflowState.getRegisteredObject();
                }

                User actor = null;
                try {
                    IdcSessionContext idcsessioncontext = IdcSessionManager.getInstance().getSessionContext();
                    actor = (User)idcsessioncontext.getUser();
                    if( actor != null && isInTransaction() ) {
                        actor = (User)actor.getRegisteredObject();
                    }
                }
                catch( Exception e ){
                    // A failed session lookup is only logged: the actor stays null and the
                    // transition below still runs with a null actor.
                    log.error("WorkflowStateEntityFacadeC: error when retrieving user from session", e);
                }

                workflowStateMap.transitionState(workflowState, actor);
            }
        }
    }

    /**
     * isInTransaction
     *
     * Checks whether a transaction is active. Return true, if transaction is active.
     */
    protected boolean isInTransaction() {
        boolean inTransaction = false;
        // Any non-null transaction from the session manager counts as active.
        if( IdcSessionManager.getInstance().getTransaction() != null ) inTransaction = true;
        return inTransaction;
    }

}
