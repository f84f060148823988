package com.galtaren.cluster.message;

/**
 * A message broadcasted by a cluster instance when it enters nomination for becoming the cluster leader.
 *
 */
public interface LeaderElection extends ClusterMessage {

    /**
     * Records whether the nomination was chosen by an administrator.
     */
    public boolean isAdminChosen();

    public void setAdminChosen(boolean adminChosen);

}
