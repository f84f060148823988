/*
 * Cluster contract: id, change listeners, locally registered instance, leader id, member ids and
 * shutdown.
 */
package com.galtaren.cluster;

import java.util.Set;

public interface Cluster {

    public String getClusterId();
    public void addClusterListener(ClusterChangeListener aListener);
    public ClusterInstance getRegisteredInstance();
    public String getLeaderInstanceId();
    public Set<String> getMembers();
    public void shutdown();
}
