/*
 * Declares the request state attributes that RequestState implements, each as a configured name
 * paired with the State resolved from that name.
 */
package com.galtaren.finance.dealing.facade.config;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.workflow.State;

public interface RequestStateMBean extends IdcMBean {
    public String getPendingStateName();

    public State getPendingState();

    public String getAcceptedStateName();

    public State getAcceptedState();

    public String getExpiredStateName();

    public State getExpiredState();

    public String getWithdrawnStateName();

    public State getWithdrawnState();

    public String getRFQSentStateName();

    public State getRFQSentState();
    
    public String getDraftStateName();

    public State getDraftState();
    
    public String getInitialStateName();

    public State getInitialState();
    
    public String getActiveStateName();

    public State getActiveState();
    
    public String getDeclinedStateName();

    public State getDeclinedState();
    
    /**
     * The quoted pair is backed by the Request.State.QuoteAvailable key in RequestState, so the
     * attribute name differs from its key.
     */
    public String getQuotedStateName();
    
    public State getQuotedState();
    
    /**
     * The AcceptedInitiated and AcceptedVerified pairs map to the AcceptInitiated and
     * AcceptVerified keys.
     */
    public String getAcceptedInitiatedStateName();
    
    public State getAcceptedInitiatedState();
    
    public String getAcceptedVerifiedStateName();
    
    public State getAcceptedVerifiedState();
    
    public String getPartialStateName();
    
    public State getPartialState();
    
    /**
     * ExpiredNew is its own pair, separate from Expired, and has its own key.
     */
    public String getExpiredNewStateName();
    
    public State getExpiredNewState();
    
    public String getCancelledStateName();
    
    public State getCancelledState();
    
    public String getSuspendedStateName();
    
    public State getSuspendedState();
    
    public String getExceptionStateName();
    
    public State getExceptionState();
}
