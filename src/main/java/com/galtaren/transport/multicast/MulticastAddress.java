package com.galtaren.transport.multicast;

import com.galtaren.broker.model.Stream;
import com.galtaren.persistence.Entity;

/**
 * One address inside a MulticastGroup's block, tied to at most one Stream.
 */
public interface MulticastAddress
        extends Entity {

    /**
     * Stream associated with this address
     *
     * @return the stream associated with this address
     */
    public Stream getStream();

    /**
     * Set the stream associated with this address
     *
     * @param stream the Stream associated with this address
     */
    public void setStream(Stream stream);

    /**
     * Actual multicast address, e.g. /239.255.16.0
     *
     * @return the multicast address, e.g. /239.255.16.0
     */
    public String getAddress();

    /**
     * Actual multicast address, e.g. /239.255.16.0
     *
     * @param address the multicast address, e.g. /239.255.16.0
     */
    public void setAddress(String address);

    /**
     * Reference the MulticastGroup to which this MulticastAddress belongs
     *
     * @return MulticastGroup to whihc this address belongs
     */
    public MulticastGroup getGroup();

    /**
     * Set the reference to the MulticastGroup to which this MulticastAddress belongs
     *
     * @param group MulticastGroup to which this address belongs
     */
    public void setGroup(MulticastGroup group);

    /**
     * Position of this address within its group. MulticastAddressC limits it to 0..255, and
     * MulticastGroupC keeps 0 for null streams.
     */
    public int getOffset();

    /**
     * See getOffset for the allowed range.
     */
    public void setOffset(int offset);
}
