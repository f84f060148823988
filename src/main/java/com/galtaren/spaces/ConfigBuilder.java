package com.galtaren.spaces;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Builds the metaspaces configuration from the properties "cluster.&lt;cluster&gt;.&lt;key&gt;" and
 * "metaspace.&lt;metaspace&gt;.&lt;key&gt;" that the Metaspaces MBean gives.
 */
public class ConfigBuilder {

    public MetaspacesConfig build(Properties props) {
        Map<String, Properties> clusterProps = new LinkedHashMap<String, Properties>();
        Set<String> metaspaceNames = new LinkedHashSet<String>();
        for (String key : props.stringPropertyNames()) {
            // The limit of 3 keeps later dots in the key: "cluster.a.url.x" gives cluster "a" and
            // key "url.x". Keys with fewer than two dots are skipped.
            String[] parts = key.split("\\.", 3);
            if (parts.length < 3) {
                continue;
            }
            if ("cluster".equals(parts[0])) {
                Properties p = clusterProps.get(parts[1]);
                if (p == null) {
                    p = new Properties();
                    clusterProps.put(parts[1], p);
                }
                p.setProperty(parts[2], props.getProperty(key));
            } else if ("metaspace".equals(parts[0])) {
                // Only the metaspace name is kept; the values of its keys are dropped.
                metaspaceNames.add(parts[1]);
            }
        }
        Map<String, ClusterConfig> clusters = new LinkedHashMap<String, ClusterConfig>();
        for (Map.Entry<String, Properties> e : clusterProps.entrySet()) {
            clusters.put(e.getKey(), new ClusterConfig(e.getKey(), e.getValue()));
        }
        return new MetaspacesConfig(clusters, metaspaceNames);
    }
}
