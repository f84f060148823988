/*
 * Gives the shared, abstract implementation of a workflow state record. Each reference to another
 * entity sits in an EclipseLink ValueHolder, so the persistence layer can load it lazily. The
 * state and lastState holders exist from construction; the others are created on first set, and
 * their getters return null until then. transitionState moves the record forward by shifting the
 * current state into lastState, stamping the actor and time, and fixing the first actor once.
 * applyChanges lets a user other than the first actor apply the pending ChangeSet, and reports
 * problems into the WorkflowErrors.
 */
package com.galtaren.workflow;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class WorkflowStateC extends EntityC implements WorkflowState {

	/** Time of the last transition. */
	private Timestamp timeOfLastStateChange;

	// value holders
	private ValueHolderInterface firstActor;
	private ValueHolderInterface lastActor;
	private ValueHolderInterface parentWorkflowState;
	private ValueHolderInterface state;
	private ValueHolderInterface lastState;
	private ValueHolderInterface workflowErrors;
	private ValueHolderInterface classification;
	private ValueHolderInterface changeSet;
	private ValueHolderInterface counterparty;
	private ValueHolderInterface workGroup;

    /**
     * Boxed, but these setters only ever assign it from an int, so unboxing in getWorkflowCode
     * meets no null from them. The default 0 matches none of the WorkflowState constants.
     */
    private Integer workflowCode = 0;
    private String workflowCodeArgument = null;

    /**
     * Transient, so Java serialization skips it and a deserialized copy reads null until the
     * argument is set again.
     */
    private transient String internalWorkflowCodeArgument = null;

	/**
	 * Only state and lastState get holders here, which is why their accessors have no null check
	 * while the other references create their holder on demand.
	 */
	public WorkflowStateC() {
		state = new ValueHolder();
		lastState = new ValueHolder();
	}

	public WorkflowStateClassification getClassification() {
        return (classification != null) ? (WorkflowStateClassification)classification.getValue() : null;
    }

    public void setClassification(WorkflowStateClassification clsf) {
        if( classification == null ) {
            classification = new ValueHolder();
        }
        classification.setValue(clsf);
    }

    public IdcDateTime getTimeOfLastStateChange() {
		return DateTimeFactory.newDateTime(timeOfLastStateChange);
	}
	/**
	 * Converts through epoch milliseconds into a new Timestamp; a null date throws
	 * NullPointerException.
	 */
	public void setTimeOfLastStateChange(Date timeOfLastChange) {
		timeOfLastStateChange = new java.sql.Timestamp(timeOfLastChange.getTime());
	}
	public void setTimeOfLastStateChange(IdcDateTime timeOfLastChange) {
		timeOfLastStateChange = timeOfLastChange.asTimestamp();
	}

    /**
     * Returns the stored Timestamp object itself, which is a Date, so a caller that mutates it
     * changes this record's time.
     */
    public Date getLastStateChangeDate() {
        return (timeOfLastStateChange);
    }

    public void setLastStateChangeDate(Date timeOfLastChange) {
        timeOfLastStateChange = new java.sql.Timestamp(timeOfLastChange.getTime());
    }

	public User getFirstActor() {
		return (firstActor != null) ? (User)firstActor.getValue() : null;
	}
	public User getLastActor() {
		return (lastActor != null) ? (User)lastActor.getValue() : null;
	}
	public void setFirstActor(User user) {
		if ( firstActor == null ) {
			firstActor = new ValueHolder();
		}
		firstActor.setValue(user);
	}
	public void setLastActor(User user) {
		if ( lastActor == null ) {
			lastActor = new ValueHolder();
		}
		lastActor.setValue(user);
	}
	public WorkflowState getParent() {
		return (parentWorkflowState != null) ? (WorkflowState)parentWorkflowState.getValue() : null;
	}
	public void setParent(WorkflowState workflowState) {
		if ( parentWorkflowState == null ) {
			parentWorkflowState = new ValueHolder();
		}
		parentWorkflowState.setValue(workflowState);
	}
	/**
	 * @param owner com.galtaren.persistence.Entity
	 */
	public void setOwner(Entity owner) {
		super.setOwner(owner);
		// The unchecked cast means an owner that is not a WorkflowState throws ClassCastException.
		// Owner and parent are a single link, since getOwner reads it back from the parent.
		this.setParent((WorkflowState)owner);
	}
	public Entity getOwner() {
		return this.getParent();
	}
    public State getState() {
        return (State)this.state.getValue();
    }
    public void setState(State state) {
        this.state.setValue(state);
    }
    public State getLastState() {
        return (State)this.lastState.getValue();
    }
    public void setLastState(State state) {
        this.lastState.setValue(state);
    }
	public WorkflowErrors getWorkflowErrors() {
		return (workflowErrors != null) ? (WorkflowErrors)workflowErrors.getValue() : null;
	}
	public void setWorkflowErrors(WorkflowErrors errors) {
		if ( workflowErrors == null ) {
			workflowErrors = new ValueHolder();
		}
		workflowErrors.setValue(errors);
	}
	/**
	 * Indicates if this object can have custom fields.
	 *
	 * @return boolean
	 */
	protected boolean supportsCustomFieldFeature() {
		return true;
	}
	/**
	 * Create a custom field.
	 *
	 * @return com.galtaren.persistence.CustomField
	 * @param aKey java.lang.String
	 * @param aValue java.lang.Object
	 */
	public CustomField newCustomField(String aKey, Object aValue) {
		// Pairs with supportsCustomFieldFeature returning true, so custom fields on a workflow
		// state are created as WorkflowStateCustomFieldC.
		return new WorkflowStateCustomFieldC(aKey, aValue);
	}

	/**
	 * @see com.galtaren.workflow.WorkflowState#transitionState(com.galtaren.workflow.State, com.galtaren.user.User)
	 */
	public void transitionState(State state, User actor) {
		// Order matters: the old state must be copied into lastState before setState overwrites
		// it. For example, from state A, transitionState(B, u1) leaves lastState A, state B and
		// lastActor u1, and with no first actor yet also sets firstActor to u1. A later
		// transitionState(C, u2) gives lastState B and lastActor u2 but keeps firstActor u1.
		this.setLastState(this.getState());
		this.setState(state);
		this.setLastActor(actor);
		// Stamps the current wall-clock time through the Date overload.
		this.setTimeOfLastStateChange(new java.util.Date());
		if (this.getFirstActor() == null)
			this.setFirstActor(actor);
	}

	public ChangeSet getChangeSet() {
        return (changeSet != null) ? (ChangeSet)changeSet.getValue() : null;
    }

    public void setChangeSet(ChangeSet cs) {
        if( changeSet == null ) {
            changeSet = new ValueHolder();
        }
        changeSet.setValue(cs);
    }

	/**
	 * @see com.galtaren.workflow.WorkflowState#applyChanges(Entity, User)
	 * @param entity com.galtaren.persistence.Entity
	 * @param actor com.galtaren.user.User
	 */
	public void applyChanges(Entity entity, User actor) {
	       // Errors of the checks below and of the changes applied go to the workflow errors,
	       // made here when none are set.
	       if (getWorkflowErrors() == null) {
	            setWorkflowErrors(WorkflowFactory.newWorkflowErrors());
	       }
	       if (actor == null || entity == null) { // Someone calls this method with no actor.
	            getWorkflowErrors().addError("USER_NULL");
	            return;
	        }

        // The first actor may not apply its own changes.
        if (actor.isSameAs(this.getFirstActor())) {
            // The error carries the actor's toString as its only argument, and nothing is applied.
            getWorkflowErrors().addError("USER_CONFLICT", new String[] {actor.toString()});
            return;
        }

        // With no change set there is nothing to apply and no error is recorded. Otherwise the
        // change set receives this state and the target entity.
        if( this.getChangeSet() != null ) {
            this.getChangeSet().applyChanges(this, entity);
        }
	}

    public Counterparty getCounterparty() {
        return (counterparty != null) ? (Counterparty)counterparty.getValue() : null;
    }

    public void setCounterparty(Counterparty cpty) {
        if( counterparty == null ) {
            counterparty = new ValueHolder();
        }
        counterparty.setValue(cpty);
    }

    public WorkGroup getWorkGroup() {
        return (workGroup != null) ? (WorkGroup)workGroup.getValue() : null;
    }

    public void setWorkGroup(WorkGroup wg) {
        if( workGroup == null ) {
            workGroup = new ValueHolder();
        }
        workGroup.setValue(wg);
    }

    public int getWorkflowCode() {
        return workflowCode;
    }

    public void setWorkflowCode(int workflowCode) {
        this.workflowCode = workflowCode;
    }

    public String getWorkflowCodeArgument() {
        return workflowCodeArgument;
    }

    public void setWorkflowCodeArgument(String workflowCodeArgument) {
        this.workflowCodeArgument = workflowCodeArgument;
    }

    public String getInternalWorkflowCodeArgument() {
        return internalWorkflowCodeArgument;
    }

    public void setInternalWorkflowCodeArgument(String internalWorkflowCodeArgument) {
        this.internalWorkflowCodeArgument = internalWorkflowCodeArgument;
    }
}
