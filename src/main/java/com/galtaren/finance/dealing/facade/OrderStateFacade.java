package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.dealing.Order;

/**
 * State checks and changes for an Order, in the same form as DealStateFacade.
 */
public interface OrderStateFacade extends EntityFacade
{
    /**
     * Name under which this facade is registered and looked up.
     */
    public static final String FACADE_NAME = "OrderStateFacade";

    /**
     * This method returns the Order entity associated with the facade.
     * 
     * @return Order entity
     */
    Order getOrder();

    /**
     * This method sets the Order entity to be used.
     * 
     * @param anOrder
     *            Order Entity to be used
     */
    void setOrder(Order anOrder);

    /**
     * This method returns true if the status of the order is created, else returns false
     * 
     * @return boolean if order state is created
     */
    boolean isCreated();

    /**
     * This method sets the status of order state to created
     */
    void setCreated();

    /**
     * This method returns true if the order state is filled, else returns false.
     * 
     * @return boolean if order state is filled
     */
    boolean isFilled();

    /**
     * This method sets the status of order as filled
     */
    void setFilled();

    /**
     * This method returns true if the order state is failed, else returns false.
     * 
     * @return boolean if order state is failed
     */
    boolean isFailed();

    /**
     * This method sets the status of order as failed
     */
    void setFailed();

    /**
     * This method returns true if the order state is cancelled, else returns false.
     * 
     * @return boolean if order state is cancelled
     */
    boolean isCancelled();

    /**
     * This method sets the order status as cancelled
     */
    void setCancelled();

    /**
     * This method returns true if the order state is expired, else returns false
     * 
     * @return boolean if order state is expired
     */
    boolean isExpired();

    /**
     * This method sets the order status as expired
     */
    void setExpired();
}
