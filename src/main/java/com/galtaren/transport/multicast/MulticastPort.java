/*
 * Persistent entity that pairs a logical port name with a numeric port.
 */
package com.galtaren.transport.multicast;

import com.galtaren.persistence.Entity;

public interface MulticastPort
        extends Entity {

    public String getLogicalPortName();

    public void setLogicalPortName(String port);

    public int getPort();

    public void setPort(int port);
}
