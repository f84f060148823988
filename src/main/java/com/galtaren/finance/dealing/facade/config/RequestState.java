/*
 * Resolves request lifecycle states, such as draft, RFQ sent, quoted, accepted and expired, from
 * names configured under Request.State. keys. Each state has a name getter that reads its key
 * through the inherited getStringProperty with null as the second argument. A matching State
 * getter hands that name to the inherited findState. Some getter names do not match their keys
 * word for word, so the key string, not the method name, decides which property is read.
 */
package com.galtaren.finance.dealing.facade.config;

import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowStateMBeanC;

public class RequestState extends WorkflowStateMBeanC implements RequestStateMBean {

    public RequestState() {
        super("com.galtaren.finance.dealing.facade.RequestStateMBean");
    }

    public String getMBeanName() {
        return "RequestState";
    }

    public String getMBeanType() {
        return "RequestStateConfig";
    }

    public String getMBeanDescription() {
        return "Management interface of the Meridian5 Request State MBean";
    }

    public String getPendingStateName() {
        return getStringProperty("Request.State.Pending", null);
    }

    public State getPendingState() {
        // With Request.State.Pending set to a name N, this returns findState(N); the key is reread
        // on each call, since nothing is stored in a field.
        return findState(getPendingStateName());
    }

    public String getAcceptedStateName() {
        return getStringProperty("Request.State.Accepted", null);
    }

    public State getAcceptedState() {
        return findState(getAcceptedStateName());
    }

    public String getExpiredStateName() {
        return getStringProperty("Request.State.Expired", null);
    }

    public State getExpiredState() {
        return findState(getExpiredStateName());
    }

    public String getWithdrawnStateName() {
        return getStringProperty("Request.State.Withdrawn", null);
    }

    public State getWithdrawnState() {
        return findState(getWithdrawnStateName());
    }

    public String getRFQSentStateName() {
        return getStringProperty("Request.State.RFQSent", null);
    }

    public State getRFQSentState() {
        return findState(getRFQSentStateName());
    }
    
    public String getDraftStateName() {
        return getStringProperty("Request.State.Draft", null);
    }

    public State getDraftState() {
        return findState(getDraftStateName());
    }
    
    public String getInitialStateName() {
        return getStringProperty("Request.State.Initial", null);
    }

    public State getInitialState() {
        return findState(getInitialStateName());
    }
    
    public String getActiveStateName() {
        return getStringProperty("Request.State.Active", null);
    }

    public State getActiveState() {
        return findState(getActiveStateName());
    }
    
    public String getDeclinedStateName() {
        return getStringProperty("Request.State.Declined", null);
    }

    public State getDeclinedState() {
        return findState(getDeclinedStateName());
    }
    
    public String getQuotedStateName() {
        // The key is QuoteAvailable, not Quoted; renaming the method leaves the key untouched,
        // while changing the key means the configured property must be renamed too.
        return getStringProperty("Request.State.QuoteAvailable", null);
    }
    
    public State getQuotedState() {
        return findState(getQuotedStateName());
    }
    
    public String getAcceptedInitiatedStateName() {
        // This reads Request.State.AcceptInitiated even though the method says AcceptedInitiated;
        // the same mismatch applies to AcceptVerified below.
        return getStringProperty("Request.State.AcceptInitiated", null);
    }
    
    public State getAcceptedInitiatedState() {
        return findState(getAcceptedInitiatedStateName());
    }
    
    public String getAcceptedVerifiedStateName() {
        return getStringProperty("Request.State.AcceptVerified", null);
    }
    
    public State getAcceptedVerifiedState() {
        return findState(getAcceptedVerifiedStateName());
    }
    
    public String getPartialStateName() {
        return getStringProperty("Request.State.Partial", null);
    }
    
    public State getPartialState() {
        return findState(getPartialStateName());
    }
    
    public String getExpiredNewStateName() {
        // Expired.New is a separate key that only shares the Expired prefix; it is not derived
        // from getExpiredStateName, so the two states are configured independently.
        return getStringProperty("Request.State.Expired.New", null);
    }
    
    public State getExpiredNewState() {
        return findState(getExpiredNewStateName());
    }
    
    public String getCancelledStateName() {
        return getStringProperty("Request.State.Cancelled", null);
    }
    
    public State getCancelledState() {
        return findState(getCancelledStateName());
    }
    
    public String getSuspendedStateName() {
        return getStringProperty("Request.State.Suspended", null);
    }
    
    public State getSuspendedState() {
        return findState(getSuspendedStateName());
    }
    
    public String getExceptionStateName() {
        // Request.State.Exception is separate from Quote.State.Exception in QuoteState, so a
        // request and a quote can name different exception states.
        return getStringProperty("Request.State.Exception", null);
    }
    
    public State getExceptionState() {
        return findState(getExceptionStateName());
    }
}
