package com.galtaren.cluster.message;

import java.nio.ByteBuffer;

/**
 * Common interface to handle the different message types travelling through the cluster.
 *
 */
public interface ClusterMessage {

    public long getTimeSent();

    public void setTimeSent(long timeSent);

    public String getClusterId();

    public String getInstanceId();

    public void serializeToBuffer(ByteBuffer buffer);

    public ClusterMessage.ClusterMessageType getMessageType();

    /**
     * Defines the types of messages the system can send and receive from the cluster.
     *
     */
    enum ClusterMessageType {
        /**
         * Serialized by ordinal; append new types only, never reorder or remove.
         */
        INSTANCE_HEARTBEAT, LEADER_ELECTION, LEADER_CHOSEN;

        /**
         * Out-of-range ordinals throw IllegalArgumentException rather than
         * ArrayIndexOutOfBoundsException.
         */
        static ClusterMessageType getClusterMessageType(int ordinal) {
            ClusterMessageType[] types = values();
            if (ordinal < 0 || ordinal >= types.length) {
                throw new IllegalArgumentException("Unknown cluster message type: " + ordinal);
            }
            return types[ordinal];
        }
    }
}
