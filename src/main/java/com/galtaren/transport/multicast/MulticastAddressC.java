/*
 * Persistent multicast address entity that links an address string to its group and its stream and
 * has an offset identifying it within the group. The group and the stream are read and written
 * only through EclipseLink value holders. setOffset enforces the 0..255 range, while the
 * four-argument constructor assigns the offset field directly.
 */
package com.galtaren.transport.multicast;

import com.galtaren.broker.model.Stream;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MulticastAddressC extends EntityC implements MulticastAddress {
    /**
     * Both holders start empty, so getGroup and getStream return null until a value is set.
     */
    private ValueHolderInterface groupHolder = new ValueHolder();
    private ValueHolderInterface streamHolder = new ValueHolder();
    private String address;
    int offset;
    private static final int MAX_OFFSET = 255;

    public MulticastAddressC() {
        super();
    }

    public MulticastAddressC(MulticastGroup group, String address, int offset, Stream associatedStream) {
        setGroup(group);
        this.address = address;
        this.offset = offset;
        setStream(associatedStream);
    }

    public MulticastGroup getGroup() {
        return (MulticastGroup) groupHolder.getValue();
    }

    public void setGroup(MulticastGroup group) {
        groupHolder.setValue(group);
    }

    public String getAddress() {
        return address;
    }

    public Stream getStream() {
        return (Stream) streamHolder.getValue();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStream(Stream stream) {
        streamHolder.setValue(stream);
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Example: 255 is accepted, while 256 and -1 throw IllegalArgumentException; the message for
     * the upper bound includes toString, which reads the stream.
     */
    public void setOffset(int offset) {
        if (offset > MAX_OFFSET)
            throw new IllegalArgumentException("Attempted to set offset to " + offset + " which exceeds the max allowed of " + MAX_OFFSET + " on " + this.toString());
        if (offset < 0)
            throw new IllegalArgumentException("Attempted to set offset to " + offset + " (not allowed to be < 0)");
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "MulticastAddressC{" +
                "address=" + address + (getStream() != null ? " streamId=" + getStream().getObjectId() : "") +
                '}';
    }

}
