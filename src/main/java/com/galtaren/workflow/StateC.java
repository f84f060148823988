/*
 * Stores a state's classification in an EclipseLink ValueHolder. getClassification returns
 * whatever setClassification last placed there, cast back to WorkflowStateClassification, and
 * returns null before any set.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.spaces.serialize.ClassSerializer;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@ClassSerializer(name="st")
public class StateC extends NamedEntityC implements State
{
	/**
	 * Created empty for each instance, so each state owns its own holder.
	 */
	private ValueHolderInterface classification = new ValueHolder();
	/**
	 * Identify the classification of this state
	 * @see com.galtaren.workflow.State#getClassification()
	 */
	public WorkflowStateClassification getClassification()
	{
		return (WorkflowStateClassification) classification.getValue();
	}
	
	public void setClassification(WorkflowStateClassification clsf)
	{
		classification.setValue(clsf);
	}

}
