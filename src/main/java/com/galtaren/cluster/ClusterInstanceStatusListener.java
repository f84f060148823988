package com.galtaren.cluster;

/**
 * Receives status changes of a cluster instance.
 */
public interface ClusterInstanceStatusListener {
    
    /**
     * status of clusterInstance is changed.
     *
     * may be an async call.
     */
    void notifyStatusChanged( ClusterInstance instance, ClusterInstance.ClusterInstanceStatus oldStatus,ClusterInstance.ClusterInstanceStatus newStatus);
    
}
