package com.galtaren.spaces;

import java.util.Properties;

/**
 * The settings of one cluster of metaspaces (the "cluster.&lt;name&gt;.*" properties).
 */
public class ClusterConfig {
    private final String name;
    private final Properties properties;

    /**
     * Built only by ConfigBuilder; the keys in properties have "cluster.<name>." removed.
     */
    ClusterConfig(String name, Properties properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the "host:port" address of the cluster
     */
    public String getUrl() {
        // Null when the cluster has no "url" key.
        return properties.getProperty("url");
    }
}
