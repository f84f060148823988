/*
 * Lists the five order state attributes, each as a configured name plus the State resolved from
 * it; OrderState implements every pair.
 */
package com.galtaren.finance.dealing.facade.config;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.workflow.State;

public interface OrderStateMBean extends IdcMBean {

    public String getCreatedStateName();

    public State getCreatedState();

    public String getCancelledStateName();

    public State getCancelledState();

    public String getFilledStateName();

    public State getFilledState();
    
    public String getFailedStateName();
    
    public State getFailedState();
    
    public State getExpiredState();

    public String getExpiredStateName();
}
