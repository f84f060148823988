package com.galtaren.cluster;

/**
 *  A representation of an Cluster Instance.
 *
 */
public interface ClusterInstance {

    /**
     * Returns the member id of this instance.
     * The id is same as the id of the node it represents.
     */
    String getInstanceId();

    /**
     * Reflects the last status change; updates may notify listeners asynchronously.
     */
    ClusterInstanceStatus getStatus();
    /**
     * Returns true if this instance is the leader.
     */
    boolean isLeader();
    
    /**
     * The cluster this instance was registered with when built.
     */
    Cluster getCluster();
    
    /**
     * Listeners may be called on a scheduler thread.
     */
    void registerStatusListener(ClusterInstanceStatusListener statusListener);
    /**
     * Calling this method will enable this instance
     * to contend for the role of future leaders.
     * When a participating instance receives a LeaderElection
     * message from another instance, 
     * it will trigger a new election only if the instance belongs to
     * a cluster(dependent on the implementation of the cluster class)
     * and the hash code of the nominee's id is lower than the hash code of its own id.
     */
    void joinLeader();
    /**
     * Calling this method with participate as true, will enable this instance
     * to contend for the role of future leaders.
     * When a participating instance receives a LeaderElection
     * message from another instance, 
     * it will trigger a new election only if the instance belongs to
     * a cluster(dependent on the implementation of the cluster class)
     * and the hash code of the nominee's id is lower than the hash code of its own id.
     * 
     * if participate is true, this method is same as 
     * {@link #joinLeader() }
     */
    void joinLeader( boolean participate);
    /**
     * Leave the cluster and set the status to CLOSED
     */
    void shutdown();
    
    /**
     * An instance starts as PARTICIPANT; LEADER and ADMIN_CHOSEN_LEADER both make isLeader true.
     */
    enum ClusterInstanceStatus{
        /** 
         * This instance is the leader
         */
        LEADER,
        /** 
         * This instance is the leader 
         * chosen by system administrator
         */
        ADMIN_CHOSEN_LEADER,
        /**
         * This instance is a Follower
         */
        FOLLOWER,
        /**
         * This instance is a PARTICIPANT 
         * of the cluster 
         */
        PARTICIPANT,
        /**
         * This instance has closed 
         * its participation.
         * It will no longer participate in leader election
         */
        CLOSED;
    }
    
}
