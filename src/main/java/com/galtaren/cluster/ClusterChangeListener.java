package com.galtaren.cluster;

/**
 *  Listener for changes in a cluster.
 * 
 */
public interface ClusterChangeListener {
    
    
    //may be an async call.
    void notifyClusterEvent(Cluster cluster,ClusterEvent clusterEvent);
    
    /**
     * Kinds of change reported to listeners; SHUTDOWN carries a null instance id.
     */
    public enum ClusterEventType{
        /**
         * A new Leader event is triggered.
         */
        LEADER_CHOSEN,
        /**
         * New member in Cluster joins.
         * Not a Leader event.
         */
        INSTANCE_JOINED,
        /** member leaves Cluster
         */
        INSTANCE_LEFT,
        
        /** The cluster has been shut down
         */
        SHUTDOWN
    }
    
    /**
     * Class describing an event in cluster.
     * 
     */
    static class ClusterEvent{
        
        /**
         * Null for SHUTDOWN events.
         */
        final String instanceId;
        final ClusterEventType eventType;
        
        public ClusterEvent(final String instanceId,final ClusterEventType eventType){
            this.instanceId = instanceId;
            this.eventType = eventType;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("ClusterEvent");
            sb.append("{instanceId='").append(instanceId).append('\'');
            sb.append(", eventType=").append(eventType);
            sb.append('}');
            return sb.toString();
        }
    }
}
