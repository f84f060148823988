/*
 * Looks up workflow State entities by short name for a configuration MBean. It caches each state
 * found in a map keyed by name, so later lookups of the same name skip the database.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.IdcMBeanC;

import java.util.HashMap;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

public class WorkflowStateMBeanC extends IdcMBeanC {
	private HashMap states = new HashMap(100);

	/**
	 * @param name java.lang.String
	 */
	public WorkflowStateMBeanC(String name) {
		super(name);
	}

	/**
	 * findState
	 *
	 * @return com.galtaren.workflow.State
	 * @param stateName java.lang.String
	 */
	protected State findState(String stateName)	{
		State workflowState = (State)states.get(stateName);
		// Only found states are cached, so a missing name is queried again on every call. A query
		// failure is logged and null is returned.
		if(workflowState == null){
			try {
				Session session = PersistenceFactory.newSession();
				ExpressionBuilder eb = new ExpressionBuilder();
				Expression expr = eb.get("shortName").equal(stateName);
				workflowState = (State)session.readObject(State.class, expr);
				if(workflowState != null){
					states.put(stateName, workflowState);
				} else{
					log.warn("WorkflowStateMBeanC.findState.WARN : no state found with name="+stateName);
				}
			} catch(Exception e){
				log.error("WorkflowStateMBeanC: invalid state passed: " + stateName);
			}
		}
		return workflowState;
	}
}
