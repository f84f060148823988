package com.galtaren.workflow;

import com.galtaren.persistence.NamedEntity;

/**
 * A named persistent state that carries a classification.
 */
public interface State extends NamedEntity{
	/**
	 * Identify the classification of this state
	 */
	public WorkflowStateClassification getClassification();
	
	/**
	 * Replaces the classification; null is passed through to the implementation.
	 */
	public void setClassification(WorkflowStateClassification classification);
}
