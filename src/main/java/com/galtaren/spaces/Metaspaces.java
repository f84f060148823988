package com.galtaren.spaces;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The metaspaces of this server, by name. A metaspace is created when it is first asked for;
 * initialize creates the configured ones at once.
 */
public class Metaspaces {
    private static final Log log = LogFactory.getLog(Metaspaces.class);
    private static final Metaspaces instance = new Metaspaces();

    private final Map<String, Metaspace> metaspaces = new ConcurrentHashMap<String, Metaspace>();

    private Metaspaces() {
    }

    public static Metaspaces getInstance() {
        return instance;
    }

    public void initialize(MetaspacesConfig config) {
        // Configured metaspaces are created here instead of on first use; getMetaspace does not
        // read the namespace argument.
        for (String name : config.getMetaspaceNames()) {
            getMetaspace("", name);
        }
        log.info("Metaspaces initialized: " + metaspaces.keySet());
    }

    /**
     * @param namespace     the namespace of the caller; all namespaces share a metaspace
     * @param metaspaceName the name of the metaspace
     */
    public Metaspace getMetaspace(String namespace, String metaspaceName) {
        Metaspace metaspace = metaspaces.get(metaspaceName);
        if (metaspace == null) {
            // Two threads may both miss and each build a Metaspace; putIfAbsent keeps the first
            // one stored, and reading the entry back makes every caller return that same instance.
            metaspaces.putIfAbsent(metaspaceName, new Metaspace(metaspaceName));
            metaspace = metaspaces.get(metaspaceName);
        }
        return metaspace;
    }
}
