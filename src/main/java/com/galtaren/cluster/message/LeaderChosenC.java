/*
 * Leader-announcement message with the same wire layout as LeaderElectionC, including its
 * admin-chosen status byte. Only the type byte from getMessageType differs, and that byte is what
 * lets the factory build this class.
 */
package com.galtaren.cluster.message;

import java.nio.ByteBuffer;

/**
 * A message broadcast by a cluster instance when it has been nominated leader.
 *
 */
public class LeaderChosenC extends LeaderElectionC implements LeaderChosen {

    public LeaderChosenC(String clusterId, String instanceId) {
        super(clusterId, instanceId);
    }

    public LeaderChosenC(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public ClusterMessage.ClusterMessageType getMessageType() {
        return ClusterMessage.ClusterMessageType.LEADER_CHOSEN;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LeaderChosenC");
        sb.append("{");
        // This resolves to LeaderElectionC's override, so the output also includes adminChosen.
        super.toString(sb);
        sb.append('}');
        return sb.toString();
    }

}
