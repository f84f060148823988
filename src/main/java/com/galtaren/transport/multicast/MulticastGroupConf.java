package com.galtaren.transport.multicast;

import com.galtaren.persistence.Entity;

/**
 * MulticastGroup configuration
 *
 */
public interface MulticastGroupConf
        extends Entity {
    /**
     * getter for next Multicast Address
     *
     * @return String representation of the next Multicast address to be used during provisioning
     */

    public String getNextMulticastAddress();

    /**
     * Sets the address to use for the next provisioned group.
     */
    public void setNextMulticastAddress(String nextMulticastAddress);

    /**
     * MulticastPort in use for the IMTP Multicast processing. This port gets registered as the liagical name
     * we currently have as MULTICAST_TCP
     *
     * @return port Number currently used or will be used
     */
    public int getNextPort();

    /**
     * No range check is applied to the port.
     */
    public void setNextPort(int nextMulticastPort);
}
