/*
 * Declares the quote state attributes that QuoteState implements, one pair per state: a configured
 * name and the State resolved from it. The pairs belong together because each implementing State
 * getter calls its own name getter.
 */
package com.galtaren.finance.dealing.facade.config;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.workflow.State;

public interface QuoteStateMBean extends IdcMBean {

    public String getPendingStateName();

    public State getPendingState();

    public String getAcceptedStateName();

    public State getAcceptedState();

    public String getExpiredStateName();

    public State getExpiredState();

    public String getWithdrawnStateName();

    public State getWithdrawnState();

    public String getActiveStateName();

    public State getActiveState();

    public String getTransferredStateName();

    public State getTransferredState();

    public String getSuspendedStateName();

    public State getSuspendedState();

    public String getSentStateName();

    public State getSentState();

    public String getManualStateName();

    public State getManualState();
    
    /**
     * Verified and VerificationFailed are declared as separate pairs, as are Executed and
     * ExecutionFailed further down.
     */
    public String getVerifiedStateName();
    
    public State getVerifiedState();
    
    public String getVerificationFailedStateName();
    
    public State getVerificationFailedState();
    
    public String getDeclinedStateName();
    
    public State getDeclinedState();
    
    public String getInitialStateName();
    
    public State getInitialState();
    
    public String getDealtAwayStateName();
    
    public State getDealtAwayState();
    
    public String getExceptionStateName();
    
    public State getExceptionState();
    
    /**
     * Cancelled here is a configurable pair, unlike the deal interface, where cancelled has no
     * name getter.
     */
    public String getCancelledStateName();
    
    public State getCancelledState();
    
    public String getExecutedStateName();
    
    public State getExecutedState();
    
    public String getExecutionFailedStateName();
    
    public State getExecutionFailedState();
    
    public String getRejectedStateName();
    
    public State getRejectedState();
}
