/*
 * Defines the persisted record of where an entity stands in a workflow. It holds the current and
 * previous State, the first and last users to act, the time of the last change, an optional parent
 * record, collected errors, a classification, a pending ChangeSet, a counterparty and a work
 * group. transitionState and applyChanges act on several of these values at once, while the other
 * methods each read or write one value. An integer workflow code records an outcome drawn from the
 * constants below, with a public and an internal string argument kept beside it.
 */
package com.galtaren.workflow;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

import java.util.Date;

public interface WorkflowState extends Entity {

	// Used as argument to setWorkflowCode().
    public static final int PRICE_NOT_VALID = 1;
    public static final int TRADING_LIMIT_EXCEEDED = 2;
    public static final int CREDIT_LIMIT_EXCEEDED = 3;
    public static final int CREDIT_CHECK_FAILURE = 4;
    public static final int LIQUIDITY_LIMIT_EXCEEDED = 5;
    public static final int CPTYA_NOT_FOUND = 6;
    public static final int CPTYB_NOT_FOUND = 7;
    public static final int TRADING_RELATIONSHIP_ABSENT = 8;
    public static final int QUOTE_NOT_FOUND = 9;
    public static final int PROVIDER_REJECTION = 10;
    public static final int TIMED_OUT = 11;
    public static final int TRADING_CHANNEL_DISABLED = 12;
    public static final int TERM_CCY_TRADE_DISABLED = 13;
    public static final int VALIDATION_FAILED = 14;


    IdcDateTime getTimeOfLastStateChange();

    Date getLastStateChangeDate();

    User getLastActor();
    public User getFirstActor();

    void setFirstActor(User user);

    void setLastActor(User user);

    void setTimeOfLastStateChange(IdcDateTime timeOfLastChange);

    public State getState();

    void setState(State state);

    public State getLastState();

    void setLastState(State state);

    public WorkflowState getParent();

    public void setParent(WorkflowState value);

    WorkflowErrors getWorkflowErrors();

    void setWorkflowErrors(WorkflowErrors errors);

    public WorkflowStateClassification getClassification();

    public void setClassification(WorkflowStateClassification clsf);

    void transitionState(State state, User user);

    public ChangeSet getChangeSet();

    public void setChangeSet(ChangeSet cs);

    public void applyChanges(Entity entity, User user);

    public Counterparty getCounterparty();

    public void setCounterparty(Counterparty cpty);

    WorkGroup getWorkGroup();

    void setWorkGroup(WorkGroup wg);

    int getWorkflowCode();

    void setWorkflowCode(int workflowCode);

    String getWorkflowCodeArgument();

    void setWorkflowCodeArgument(String workflowCodeArgument);

    String getInternalWorkflowCodeArgument();

    void setInternalWorkflowCodeArgument(String internalWorkflowCodeArgument);
}
