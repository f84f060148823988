/*
 * Creates outgoing cluster messages and rebuilds received ones from bytes.
 * deserializeClusterMessage reads the type byte and dispatches to the matching implementation's
 * ByteBuffer constructor. That constructor then reads the remaining fields from the same buffer
 * position.
 */
package com.galtaren.cluster.message;

import java.nio.ByteBuffer;

/**
 * Factory object to create the required ClusterMessage for consumption.
 *
 */
public class ClusterMessageFactory {

    private static final ClusterMessageFactory instance = new ClusterMessageFactory();

    private ClusterMessageFactory() {
    }

    public static final ClusterMessageFactory getInstance() {
        return instance;
    }

    public InstanceHeartbeat getInstanceHeartbeat(String clusterId, String instanceId) {
        return new InstanceHeartbeatC(clusterId, instanceId);
    }

    public LeaderElection getLeaderElection(String clusterId, String instanceId) {
        return new LeaderElectionC(clusterId, instanceId);
    }

    public LeaderChosen getLeaderChosen(String clusterId, String instanceId) {
        return new LeaderChosenC(clusterId, instanceId);
    }

    public ClusterMessage deserializeClusterMessage(ByteBuffer buffer) {
        // Only the type byte is read here, so the caller must already have consumed the leading
        // cluster-id hash int that serializeToBuffer writes first.
        int messageType = buffer.get();
        ClusterMessage result = null;

        // An ordinal outside the enum, such as a byte that reads as negative, throws
        // IllegalArgumentException before the switch is reached.
        switch (ClusterMessage.ClusterMessageType.getClusterMessageType(messageType)) {
        case LEADER_ELECTION:
            result = new LeaderElectionC(buffer);
            break;
        case LEADER_CHOSEN:
            result = new LeaderChosenC(buffer);
            break;
        case INSTANCE_HEARTBEAT:
            result = new InstanceHeartbeatC(buffer);
            break;
        }
        return result;
    }


}
