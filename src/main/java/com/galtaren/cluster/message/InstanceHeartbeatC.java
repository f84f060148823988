/*
 * Encodes an alive signal that carries leader and admin-chosen flags in one status byte after the
 * base message fields. Bit 0 marks the sender as leader and bit 1 marks that leadership as admin
 * chosen. Bit 1 is written and read only when bit 0 is set.
 */
package com.galtaren.cluster.message;

import java.nio.ByteBuffer;

public class InstanceHeartbeatC extends BaseClusterMessage implements InstanceHeartbeat {

    private boolean isLeader;
    private boolean adminChosen;

    public InstanceHeartbeatC(String clusterId, String instanceId) {
        super(clusterId, instanceId);
    }

    public InstanceHeartbeatC(ByteBuffer buffer) {
        super(buffer);

        byte remaining = buffer.get();
        // Status 3 decodes as leader and admin chosen, and 1 as leader only; 2 decodes as neither,
        // because the admin bit is checked only inside the leader branch.
        if ((remaining & (1 << 0)) == 1) {
            isLeader = true;

            if ((remaining & (1 << 1)) == 2) {
                adminChosen = true;
            }
        }

    }

    @Override
    public void serializeToBuffer(ByteBuffer buffer) {
        super.serializeToBuffer(buffer);

        byte status = 0;
        // A non-leader writes 0 even when adminChosen is true, so the receiving side never sees
        // that flag.
        if (isLeader) {
            if (adminChosen) {
                status = 1 << 0 | 1 << 1;
            } else {
                status = 1 << 0;
            }
        }

        buffer.put(status);
    }

    @Override
    public boolean isAdminChosen() {
        return adminChosen;
    }

    @Override
    public boolean isLeader() {
        return isLeader;
    }

    @Override
    public void setLeader() {
        isLeader = true;
    }

    @Override
    public void setAdminChosen(boolean isAdminChosen) {
        adminChosen = isAdminChosen;
    }

    @Override
    public ClusterMessage.ClusterMessageType getMessageType() {
        return ClusterMessage.ClusterMessageType.INSTANCE_HEARTBEAT;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("InstanceHeartbeatC");
        sb.append("{");
            super.toString(sb);
            sb.append(", isLeader=").append(isLeader);
            sb.append(", adminChosen=").append(adminChosen);
        sb.append('}');
        return sb.toString();
    }

}
