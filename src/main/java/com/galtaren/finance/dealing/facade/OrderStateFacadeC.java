package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.facade.config.OrderStateMBean;
import com.galtaren.workflow.State;

public class OrderStateFacadeC extends EntityFacadeC implements OrderStateFacade
{
    /**
     * Only this initialiser reads from this field; reloadStates fetches the MBean from the factory
     * again.
     */
    private static final OrderStateMBean orderStateMBean = DealingFacadeFactory.getOrderStateMBean();

    /**
     * Public and not final, so they can be changed from outside; reloadStates overwrites all five.
     */
    public static State CREATED_STATE = orderStateMBean.getCreatedState();
    public static State FILLED_STATE = orderStateMBean.getFilledState();
    public static State FAILED_STATE = orderStateMBean.getFailedState();
    public static State CANCELLED_STATE = orderStateMBean.getCancelledState();
    public static State EXPIRED_STATE = orderStateMBean.getExpiredState();

    /**
     * Returns the order entity associated with this facade.
     * 
     * @return order Entity
     */
    public Order getOrder()
    {
        // The cast fails if the entity set on this facade is not an Order.
        return (Order) getEntity();
    }

    /**
     * Sets the order entity to be used by the facade.
     * 
     * @param anOrder
     *            Order Entity
     */
    public void setOrder(Order anOrder)
    {
        setEntity(anOrder);
    }

    /**
     * This method returns true if the order state is created, else returns false
     * 
     * @return boolean if order state is created
     */
    public boolean isCreated()
    {
        // The call is made on the cached state, so a null order state gives false.
        return CREATED_STATE.isSameAs(getOrder().getState());
    }

    /**
     * This method sets the order state to created
     */
    public void setCreated()
    {
        getOrder().setState(CREATED_STATE);
    }

    /**
     * This method returns true if the order state is filled, else returns false
     * 
     * @return boolean if order state is filled
     */
    public boolean isFilled()
    {
        return FILLED_STATE.isSameAs(getOrder().getState());
    }

    /**
     * this method sets the order state to filled
     */
    public void setFilled()
    {
        getOrder().setState(FILLED_STATE);
    }

    /**
     * This method returns true if the order state is failed, else returns false
     * 
     * @return boolean if order state is failed
     */
    public boolean isFailed()
    {
        return FAILED_STATE.isSameAs(getOrder().getState());
    }

    /**
     * This method sets the order state to failed
     */
    public void setFailed()
    {
        getOrder().setState(FAILED_STATE);
    }

    /**
     * This method returns true if the order state is cancelled, else returns false
     * 
     * @return boolean if order state is cancelled
     */
    public boolean isCancelled()
    {
        return CANCELLED_STATE.isSameAs(getOrder().getState());
    }

    /**
     * This method sets the order state to cancelled
     */
    public void setCancelled()
    {
        getOrder().setState(CANCELLED_STATE);
    }

    /**
     * This method returns true if the order state is expired, else returns false
     * 
     * @return boolean if order state is expired
     */
    public boolean isExpired()
    {
        return EXPIRED_STATE.isSameAs(getOrder().getState());
    }

    /**
     * This method sets the order state to expired
     */
    public void setExpired()
    {
        getOrder().setState(EXPIRED_STATE);
    }

    /**
     * This method reloads the order states from the mbean values
     */
    public static void reloadStates()
    {
        // This local variable hides the static field of the same name; both come from the same
        // factory getter.
        OrderStateMBean orderStateMBean = DealingFacadeFactory.getOrderStateMBean();

        CREATED_STATE = orderStateMBean.getCreatedState();
        FILLED_STATE = orderStateMBean.getFilledState();
        FAILED_STATE = orderStateMBean.getFailedState();
        CANCELLED_STATE = orderStateMBean.getCancelledState();
        EXPIRED_STATE = orderStateMBean.getExpiredState();
    }
}
