/*
 * Maps each quote lifecycle state to a workflow State, with names configured under Quote.State.
 * keys. All nineteen states follow one path. A name getter reads its key through the inherited
 * getStringProperty, passing null as the second argument, and the matching State getter passes
 * that name to the inherited findState. Nothing is cached, so each State call repeats both steps.
 * The getMBean methods give the bean's name, type and description.
 */
package com.galtaren.finance.dealing.facade.config;

import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowStateMBeanC;

public class QuoteState extends WorkflowStateMBeanC implements QuoteStateMBean {

    public QuoteState() {
        // The interface name is a literal string rather than a class reference, so it must be kept
        // in step with QuoteStateMBean by hand.
        super("com.galtaren.finance.dealing.facade.QuoteStateMBean");
    }

    public String getMBeanName() {
        return "QuoteState";
    }

    public String getMBeanType() {
        return "QuoteStateConfig";
    }

    public String getMBeanDescription() {
        return "Management interface of the Meridian5 Quote State MBean";
    }

    public String getPendingStateName() {
        return getStringProperty("Quote.State.Pending", null);
    }

    public State getPendingState() {
        // Traced for one pair: with Quote.State.Pending set to a name N, this returns
        // findState(N); what comes back for an unset key or unknown name is up to the base class.
        return findState(getPendingStateName());
    }

    public String getAcceptedStateName() {
        return getStringProperty("Quote.State.Accepted", null);
    }

    public State getAcceptedState() {
        return findState(getAcceptedStateName());
    }

    public String getExpiredStateName() {
        return getStringProperty("Quote.State.Expired", null);
    }

    public State getExpiredState() {
        return findState(getExpiredStateName());
    }

    public String getWithdrawnStateName() {
        return getStringProperty("Quote.State.Withdrawn", null);
    }

    public State getWithdrawnState() {
        return findState(getWithdrawnStateName());
    }

    public String getActiveStateName() {
        return getStringProperty("Quote.State.Active", null);
    }

    public State getActiveState() {
        return findState(getActiveStateName());
    }

    public String getTransferredStateName() {
        return getStringProperty("Quote.State.Transferred", null);
    }

    public State getTransferredState() {
        return findState(getTransferredStateName());
    }

    public String getSuspendedStateName() {
        return getStringProperty("Quote.State.Suspended", null);
    }

    public State getSuspendedState() {
        return findState(getSuspendedStateName());
    }

    public String getSentStateName() {
        return getStringProperty("Quote.State.Sent", null);
    }

    public State getSentState() {
        return findState(getSentStateName());
    }

    public String getManualStateName() {
        return getStringProperty("Quote.State.Manual", null);
    }

    public State getManualState() {
        return findState(getManualStateName());
    }
    
    public String getVerifiedStateName() {
        // Verified and VerificationFailed read separate keys, so success and failure of
        // verification can be configured as different states.
        return getStringProperty("Quote.State.Verified", null);
    }

    public State getVerifiedState() {
        return findState(getVerifiedStateName());
    }
    
    public String getVerificationFailedStateName() {
        return getStringProperty("Quote.State.VerificationFailed", null);
    }

    public State getVerificationFailedState() {
        return findState(getVerificationFailedStateName());
    }
    
    public String getDeclinedStateName() {
        return getStringProperty("Quote.State.Declined", null);
    }
    
    public State getDeclinedState() {
        return findState(getDeclinedStateName());
    }
    
    public String getInitialStateName() {
        // Initial is its own key, separate from Pending and Active, so the starting state of a
        // quote is configured independently.
        return getStringProperty("Quote.State.Initial", null);
    }
    
    public State getInitialState() {
        return findState(getInitialStateName());
    }
    
    public String getDealtAwayStateName() {
        return getStringProperty("Quote.State.DealtAway", null);
    }
    
    public State getDealtAwayState() {
        return findState(getDealtAwayStateName());
    }
    
    public String getExceptionStateName() {
        return getStringProperty("Quote.State.Exception", null);
    }
    
    public State getExceptionState() {
        return findState(getExceptionStateName());
    }
    
    public String getCancelledStateName() {
        return getStringProperty("Quote.State.Cancelled", null);
    }
    
    public State getCancelledState() {
        return findState(getCancelledStateName());
    }
    
    public String getExecutedStateName() {
        // Executed and ExecutionFailed likewise use two distinct keys and resolve independently.
        return getStringProperty("Quote.State.Executed", null);
    }
    
    public State getExecutedState() {
        return findState(getExecutedStateName());
    }
    
    public String getExecutionFailedStateName() {
        return getStringProperty("Quote.State.ExecutionFailed", null);
    }
    
    public State getExecutionFailedState() {
        return findState(getExecutionFailedStateName());
    }
    
    public String getRejectedStateName() {
        return getStringProperty("Quote.State.Rejected", null);
    }
    
    public State getRejectedState() {
        // This reads Quote.State.Rejected, which is distinct from Declined above, so the two may
        // resolve to different states.
        return findState(getRejectedStateName());
    }

}
