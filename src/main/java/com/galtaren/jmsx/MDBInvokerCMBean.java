package com.galtaren.jmsx;

/**
 * The management interface of an MDB invoker (see MDBInvokerC): starts and stops the delivery
 * of its destination's messages to its message-driven bean.
 */
public interface MDBInvokerCMBean {

    /**
     * Both calls return at once when delivery is already in that state (see MDBInvokerC).
     */
    void startDelivery() throws Exception;

    void stopDelivery() throws Exception;
}
