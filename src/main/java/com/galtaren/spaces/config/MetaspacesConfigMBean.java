/*
 * Declares the configuration key prefixes and the read accessors for metaspace, cluster and
 * notification settings. Keys under these prefixes are parsed into Properties sets, and callers
 * read those sets through the getters; the short names at the end are segments used to build the
 * flattened keys inside those sets.
 */
package com.galtaren.spaces.config;

import java.util.Properties;

/**
 * MetaspacesConfigMBean
 */
public interface MetaspacesConfigMBean {
    public final static String METASPACES_PREFIX = "Idc.Metaspaces";
    public final static String METASPACE_PREFIX = "Idc.Metaspaces.Metaspace";
    public final static String CLUSTER_PREFIX = "Idc.Metaspaces.Cluster";
    public final static String NOTIFICATION_PROPERTIES_PREFIX = "Idc.Metaspaces.Notifications";
    /**
     * Unlike the other prefixes this one ends with a dot; the implementation takes the text after
     * the last dot of each matching key as a handler group name.
     */
    public final static String NOTIFICATION_HANDLER_GROUP_PREFIX = "Idc.Metaspaces.Notifications.HandlerGroup.";
    public final static String NOTIFICATION_LISTENER_HANDLER_GROUPS_PROPERTY = "Idc.Metaspaces.Notifications.Listener.HandlerGroups";
    public final static String MIS_NOTIFICATION_HANDLER_PROPERTY = "Idc.Metaspaces.MIS.Notifications";
    public final static String CDQ_NOTIFICATION_HANDLER_PROPERTY = "Idc.Metaspaces.CDQ.Notifications";
    public final static String MONGODB_PREFIX = "Database.mongodb.prefix";
    /**
     * Segments of derived keys, as in metaspace.orders.concurrencyFactor or
     * cluster.c1.writeConnectionSize.
     */
    public final static String METASPACE = "metaspace";
    public final static String CLUSTER = "cluster";
    public final static String CONCURRENCY_FACTOR = "concurrencyFactor";

    public Properties getAllMetaspacesProperties();

    public Properties getMetaspaceProperties(String metaspaceName);

    public Properties getNotificationProperties();

    public Properties getNotificationHandlerGroupProperties();

    public Properties getNotificationListenerHandlerGroupsProperty();

    public Properties getMISNotificationHandlerProperty();

    public Properties getCDQNotificationHandlerProperty();

    public Properties getAllClusterProperties();

    public String getMongoDBPrefix();
}
