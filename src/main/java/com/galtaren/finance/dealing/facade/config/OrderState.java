/*
 * Supplies the order lifecycle states (created, cancelled, filled, failed and expired) from
 * properties under the Order.State. prefix. Each name getter reads its key via the inherited
 * getStringProperty with null as the second argument. Each State getter feeds that name into the
 * inherited findState, so every lookup goes back to configuration and nothing is held in fields
 * here.
 */
package com.galtaren.finance.dealing.facade.config;

import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowStateMBeanC;

public class OrderState extends WorkflowStateMBeanC implements OrderStateMBean {

    public OrderState() {
        super("com.galtaren.finance.dealing.facade.OrderStateMBean");
    }

    public String getMBeanName() {
        return "OrderState";
    }

    public String getMBeanType() {
        return "OrderStateConfig";
    }

    public String getMBeanDescription() {
        return "Management interface of the Meridian5 Order State MBean";
    }

    public String getCreatedStateName() {
        return getStringProperty("Order.State.Created", null);
    }

    public State getCreatedState() {
        return findState(getCreatedStateName());
    }

    public String getCancelledStateName() {
        return getStringProperty("Order.State.Cancelled", null);
    }

    public State getCancelledState() {
        return findState(getCancelledStateName());
    }

    public String getFilledStateName() {
        return getStringProperty("Order.State.Filled", null);
    }

    public State getFilledState() {
        return findState(getFilledStateName());
    }
    
    public String getFailedStateName() {
        return getStringProperty("Order.State.Failed", null);
    }
    
    public State getFailedState() {
        return findState(getFailedStateName());
    }
    
    /**
     * This is declared ahead of its name getter but works the same way: it calls
     * getExpiredStateName first and resolves the result.
     */
    public State getExpiredState() {
        return findState(getExpiredStateName());
    }

    public String getExpiredStateName() {
        return getStringProperty("Order.State.Expired", null);
    }
}
