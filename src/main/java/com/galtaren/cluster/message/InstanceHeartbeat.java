package com.galtaren.cluster.message;

/**
 * A message sent by an instance just to say it's alive and well
 *
 */
public interface InstanceHeartbeat extends ClusterMessage {

    public boolean isAdminChosen();

    public void setAdminChosen(boolean adminChosen);

    /**
     * A heartbeat can also carry the sender's leader status.
     */
    public boolean isLeader();

    /**
     * No argument, so leadership can only be switched on.
     */
    public void setLeader();

}
