/*
 * Entity storing a logical port name and a port number; neither setter validates, so any int can
 * be stored.
 */
package com.galtaren.transport.multicast;

import com.galtaren.persistence.EntityC;

public class MulticastPortC
        extends EntityC
        implements MulticastPort {
    int port;
    String logicalPortName;

    public MulticastPortC() {
        super();
    }

    /**
     * Sets both values at once; the no-argument constructor leaves the name null and the port 0.
     */
    public MulticastPortC(String logicalPortName, int port) {
        this.logicalPortName = logicalPortName;
        this.port = port;
    }

    public String getLogicalPortName() {
        return logicalPortName;
    }

    public void setLogicalPortName(String logicalPortName) {
        this.logicalPortName = logicalPortName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
