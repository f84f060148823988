/*
 * Provides the shared header and binary layout for cluster messages: cluster id, instance id and
 * send time, with text encoded as UTF-8. serializeToBuffer writes a cluster-id hash int and a
 * message type byte ahead of these fields. The ByteBuffer constructor starts reading after them,
 * so a reader must consume the hash and type before handing the buffer to a subclass constructor.
 * Subclasses append their own bytes after calling the base serializer and read them after calling
 * the base constructor, keeping both directions in the same order.
 */
package com.galtaren.cluster.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Holds the fields and behaviour common to any cluster message.
 *
 */
public abstract class BaseClusterMessage implements ClusterMessage {

    protected static Charset charset = Charset.forName("UTF-8");

    private final String clusterId;
    private final String instanceId;
    /**
     * Neither constructor that takes ids sets this, so it stays 0 until setTimeSent is called or a
     * buffer is decoded.
     */
    private long timeSent;

    public BaseClusterMessage(String clusterId, String instanceId) {
        this.clusterId = clusterId;
        this.instanceId = instanceId;
    }

    public BaseClusterMessage(ByteBuffer buffer) {
        // message hash and type are assumed to be already read upstream.
        int clusterIdSize = readLength(buffer);
        byte[] clusterIdArray = new byte[clusterIdSize];
        buffer.get(clusterIdArray);
        clusterId = new String(clusterIdArray, charset);

        int instanceIdSize = readLength(buffer);
        byte[] instanceIdArray = new byte[instanceIdSize];
        buffer.get(instanceIdArray);
        instanceId = new String(instanceIdArray, charset);

        timeSent = buffer.getLong();
    }

    private static int readLength(ByteBuffer buffer) {
        int size = buffer.getInt();
        // Rejects a negative or oversized length before allocating: a length of 5 with only 3
        // bytes left throws here instead of creating a 5-byte array and failing in get.
        if (size < 0 || size > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return size;
    }

    @Override
    public void serializeToBuffer(ByteBuffer buffer) {
        // The layout is an int hash of clusterId, a type byte, an int length plus clusterId bytes,
        // an int length plus instanceId bytes, then a long timeSent. For "ab" and "x" that is
        // 4+1+4+2+4+1+8 = 24 bytes, and put throws BufferOverflowException if the buffer lacks
        // room.
        buffer.putInt(clusterId.hashCode());
        // The enum ordinal is the wire code, so reordering ClusterMessageType changes how
        // previously sent messages decode.
        buffer.put((byte) getMessageType().ordinal());

        byte[] clusterIdArray = clusterId.getBytes(charset);
        buffer.putInt(clusterIdArray.length);
        buffer.put(clusterIdArray);

        byte[] instanceIdArray = instanceId.getBytes(charset);
        buffer.putInt(instanceIdArray.length);
        buffer.put(instanceIdArray);

        buffer.putLong(timeSent);
    }

    @Override
    public long getTimeSent() {
        return timeSent;
    }

    @Override
    public void setTimeSent(long timeSent) {
        this.timeSent = timeSent;
    }

    @Override
    public String getClusterId() {
        return clusterId;
    }

    @Override
    public String getInstanceId() {
        return instanceId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("BaseClusterMessage");
        sb.append("{clusterId='").append(clusterId).append('\'');
        sb.append(", instanceId='").append(instanceId).append('\'');
        sb.append(", timeSent=").append(timeSent);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Appends only the fields, without a class name or braces, so subclasses can nest them inside
     * their own toString output.
     */
    public StringBuilder toString(StringBuilder sb) {
        sb.append("clusterId='").append(clusterId).append('\'');
        sb.append(", instanceId='").append(instanceId).append('\'');
        sb.append(", timeSent=").append(timeSent);
        return sb;
    }
}
