/*
 * Declares the deal state attributes as name and State pairs; in DealState each State getter
 * resolves the value returned by its matching name getter.
 */
package com.galtaren.finance.dealing.facade.config;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.workflow.State;

public interface DealStateMBean extends IdcMBean
{
    public String getCreatedStateName();

    public State getCreatedState();

    public String getSubmitSuccessStateName();

    public State getSubmitSuccessState();

    public String getSubmitErrorStateName();

    public State getSubmitErrorState();

    public String getSubmitFailureStateName();

    public State getSubmitFailureState();

    public String getPendingVerificationStateName();

    public State getPendingVerificationState();

    public String getVerifiedStateName();

    public State getVerifiedState();

    public String getRejectedStateName();

    public State getRejectedState();

    public String getDelayedVerificationStateName();

    public State getDelayedVerificationState();

    public String getFilledStateName();

    public State getFilledState();

    public String getPartialFilledStateName();

    public State getPartialFilledState();
    
    /**
     * The cancelled state is the only one here without a name getter; its implementation looks up
     * a fixed name instead of a configured one.
     */
    public State getCancelledState();
    
    public String getNettedStateName();
    
    public State getNettedState();
    
    /**
     * Net and Netted are declared as separate attribute pairs with separate keys behind them.
     */
    public String getNetStateName();
    
    public State getNetState();
}
