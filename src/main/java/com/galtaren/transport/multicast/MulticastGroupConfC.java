/*
 * Persisted entity holding the next multicast address and the next port to hand out during
 * provisioning. Both fields are volatile, so a value written by one thread is seen by later reads
 * in other threads.
 */
package com.galtaren.transport.multicast;

import com.galtaren.persistence.EntityC;

/**
 * Manages the address and port space across the engine.
 *
 */
public class MulticastGroupConfC
        extends EntityC
        implements MulticastGroupConf {

    volatile String nextMulticastAddress;
    volatile int nextPort;

    public MulticastGroupConfC() {
        super();
    }

    public MulticastGroupConfC(String nextMulticastAddress, int nextMulticastPort) {
        this.nextMulticastAddress = nextMulticastAddress;
        nextPort = nextMulticastPort;
    }

    public String getNextMulticastAddress() {
        return nextMulticastAddress;
    }

    public void setNextMulticastAddress(String nextMulticastAddress) {
        this.nextMulticastAddress = nextMulticastAddress;
    }

    public int getNextPort() {
        return nextPort;
    }

    public void setNextPort(int nextPort) {
        this.nextPort = nextPort;
    }

    @Override
    public String toString() {
        return "MulticastGroupConfC{" +
                "nextMulticastAddress='" + nextMulticastAddress + '\'' +
                ", nextPort=" + nextPort +
                '}';
    }
}
