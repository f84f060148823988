package com.galtaren.spaces;

import java.util.Map;
import java.util.Set;

/**
 * The configured clusters and metaspaces.
 */
public class MetaspacesConfig {
    private final Map<String, ClusterConfig> clusters;
    private final Set<String> metaspaceNames;

    /**
     * The map and set are kept as given, not copied, so later changes by the caller show through
     * the getters.
     */
    MetaspacesConfig(Map<String, ClusterConfig> clusters, Set<String> metaspaceNames) {
        this.clusters = clusters;
        this.metaspaceNames = metaspaceNames;
    }

    public ClusterConfig getClusterConfig(String clusterName) {
        // Null for a cluster name with no entry.
        return clusters.get(clusterName);
    }

    public Set<String> getMetaspaceNames() {
        return metaspaceNames;
    }
}
