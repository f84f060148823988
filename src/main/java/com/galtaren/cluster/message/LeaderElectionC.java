/*
 * Nomination message that adds one status byte after the base fields, with bit 0 holding the
 * admin-chosen flag. LeaderChosenC reuses both the encoding and the decoding here and changes only
 * the message type.
 */
package com.galtaren.cluster.message;

import java.nio.ByteBuffer;

/**
 * A message broadcasted by a cluster instance when it enters nomination for becoming the cluster leader.
 *
 */
public class LeaderElectionC extends BaseClusterMessage implements LeaderElection {

    private boolean adminChosen;

    public LeaderElectionC(String clusterId, String instanceId) {
        super(clusterId, instanceId);
    }

    public LeaderElectionC(ByteBuffer buffer) {
        super(buffer);
        byte remaining = buffer.get();
        // Any byte with bit 0 set, such as 1 or 3, decodes as admin chosen; the other bits are
        // ignored.
        if ((remaining & (1 << 0)) == 1) {
            adminChosen = true;
        }
    }

    @Override
    public ClusterMessage.ClusterMessageType getMessageType() {
        return ClusterMessage.ClusterMessageType.LEADER_ELECTION;
    }

    @Override
    public void serializeToBuffer(ByteBuffer buffer) {
        super.serializeToBuffer(buffer);
        // last bit is the adminChosen flag
        byte status = 0;
        if (adminChosen) {
            status = 1 << 0;
        }

        buffer.put(status);
    }

    @Override
    public boolean isAdminChosen() {
        return adminChosen;
    }

    @Override
    public void setAdminChosen(boolean isAdminChosen) {
        adminChosen = isAdminChosen;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LeaderElectionC");
        sb.append("{");
        super.toString(sb);
        sb.append(",adminChosen=").append(adminChosen);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        super.toString(sb);
        sb.append(",adminChosen=").append(adminChosen);
        return sb;
    }

}
