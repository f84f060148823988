/*
 * Parses the Idc.Metaspaces configuration into Properties sets and keeps them current as single
 * properties change, through one lazily created instance. initialize reads cluster and metaspace
 * entries whose values are comma-separated name=value lists and flattens them into dotted keys. It
 * then indexes metaspace settings per name and metaspaces per cluster, derives a database prefix
 * per metaspace and a write connection total per cluster, and loads notification settings last.
 * setProperty reruns the matching part of this pipeline for one changed key. The getters hand out
 * the internal Properties objects themselves, so later updates show through them.
 */
package com.galtaren.spaces.config;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MetaspacesConfigMBeanImpl
 */
public class MetaspacesConfigMBeanImpl extends IdcMBeanC implements MetaspacesConfigMBean {

    private Properties metaspaceProperties;
    private Properties notificationProperties;
    private Properties notificationHandlerGroupProperties;
    private Properties notificationListenerHandlerGroupsProperty;
    private Properties MISNotificationHandlerProperty;
    private Properties CDQNotificationHandlerProperty;
    private Properties clusterProperties;
    /**
     * Maps a metaspace name to its own subset of metaspaceProperties, using the same full
     * metaspace.<name>.<setting> keys.
     */
    private Map<String, Properties> metaspacePropertyMap;
    /**
     * Maps a cluster name to the metaspaces whose cluster setting names it; a metaspace sits in at
     * most one set at a time.
     */
    private Map<String, Set<String>> clusterToMetaspaceMap;
    /**
     * Null before the first initialize and true after it completes, so later calls keep and extend
     * the existing collections.
     */
    private AtomicBoolean initialized;

    private MetaspacesConfigMBeanImpl() {
        super("Metaspaces");
    }

    /**
     * The instance is built when getInstance first touches this holder class, which the JVM does
     * once.
     */
    private static class ConfigHolder {
        private static MetaspacesConfigMBean INSTANCE = new MetaspacesConfigMBeanImpl();
    }

    public static MetaspacesConfigMBean getInstance() {
        return ConfigHolder.INSTANCE;
    }

    /**
     * Initializes the properties for this MBean.
     */
    public void initialize() {
        super.initialize();
        if (initialized == null) {
            initialized = new AtomicBoolean(false);
        }
        // Collections are created only on the first pass; later passes add to them, so keys
        // dropped from the configuration keep their old entries.
        if (!initialized.get()) {
            metaspaceProperties = new Properties();
            notificationProperties = new Properties();
            notificationHandlerGroupProperties = new Properties();
            notificationListenerHandlerGroupsProperty = new Properties();
            clusterProperties = new Properties();
            metaspacePropertyMap = new HashMap<String, Properties>();
            clusterToMetaspaceMap = new HashMap<String, Set<String>>();
        }
        // Order matters: updateMetaspacePropertyMap must fill both maps before addMetaspacePrefix
        // and updateConnectionCount walk clusterToMetaspaceMap and read metaspacePropertyMap.
        addAllClusterProperties(getPropertiesWithPrefix(CLUSTER_PREFIX));
        addAllMetaspacesProperties(getPropertiesWithPrefix(METASPACE_PREFIX));
        updateMetaspacePropertyMap();
        // add metaspace prefix
        addMetaspacePrefix();

        // Every metaspace listed under a cluster needs an integer concurrencyFactor; a missing or
        // non-numeric value makes parseInt throw and initialize stops before the notification
        // step.
        updateConnectionCount();
        addNotificationProperties(getPropertiesWithPrefix(NOTIFICATION_PROPERTIES_PREFIX));
        // Set only after every step succeeds, so a failed pass leaves the flag false.
        initialized.set(true);
    }

    /**
     * Updates the total connection count to be used for each cluster.
     */
    private void updateConnectionCount() {
        // Sums concurrencyFactor over each cluster's metaspaces: for cluster c1 with orders at 4
        // and trades at 2 it stores cluster.c1.writeConnectionSize=6.
        for (Map.Entry<String, Set<String>> allMetaEntry : clusterToMetaspaceMap.entrySet()) {
            int writeCount = 0;
            for (String metaspaceName : allMetaEntry.getValue()) {
                Properties properties = metaspacePropertyMap.get(metaspaceName);
                String keyName = METASPACE + "." + metaspaceName + "." + CONCURRENCY_FACTOR;
                writeCount += Integer.parseInt(properties.getProperty(keyName));
            }
            String clusterKey = CLUSTER + "." + allMetaEntry.getKey() + "." + "writeConnectionSize";
            clusterProperties.setProperty(clusterKey, "" + writeCount);
        }
    }

    /**
     * Copies the Database.mongodb.prefix value, empty if unset, into each clustered metaspace as
     * metaspace.<name>.metaspacePrefix, in both its per-name set and the combined set. Each name
     * reached here already has a per-name set, because updateMetaspacePropertyMap creates it
     * before listing the name under a cluster.
     */
    private void addMetaspacePrefix() {
        for (Set<String> ms : clusterToMetaspaceMap.values()) {
            for (String current : ms) {
                Properties props = getMetaspaceProperties(current);
                props.setProperty(METASPACE + "." + current + "." + "metaspacePrefix", getStringProperty(MONGODB_PREFIX, ""));
                metaspaceProperties.setProperty(METASPACE + "." + current + "." + "metaspacePrefix", getStringProperty(MONGODB_PREFIX, ""));
            }
        }
    }

    /**
     * repopulating metaspacePropertyMap and clusterToMetaspaceMap in case of metaspace property change
     */
    private void updateMetaspacePropertyMap() {
        // Walks the whole combined set on every call, so both indexes are rebuilt from all entries
        // seen so far, not only a changed one.
        for (Object currentKey : metaspaceProperties.keySet()) {
            String key = currentKey.toString();
            String[] keyArray = key.split("\\.");
            // A key such as metaspace.orders.cluster yields name orders at token 1 and setting
            // cluster at token 2.
            String metaspaceName = keyArray[1];
            String secondKey = keyArray[2];
            String value = metaspaceProperties.getProperty(key);

            Properties msProperties = metaspacePropertyMap.get(metaspaceName);
            if (msProperties == null) {
                msProperties = new Properties();
                metaspacePropertyMap.put(metaspaceName, msProperties);
            }
            msProperties.setProperty(key, value);

            // For a cluster setting the value is the cluster name, so metaspace.orders.cluster=c1
            // ends with orders listed only under c1.
            if (CLUSTER.equals(secondKey)) {
                // value is the cluster name; remove the metaspace from all
                // clusters in case its cluster was modified
                for (Set<String> allMetaspaces : clusterToMetaspaceMap.values()) {
                    if (allMetaspaces.remove(metaspaceName)) {
                        log.info("Metaspace " + metaspaceName + " removing from map of servers");
                    }
                }

                Set<String> allMetaSpaces = clusterToMetaspaceMap.get(value);
                if (allMetaSpaces == null) {
                    allMetaSpaces = new HashSet<String>();
                    clusterToMetaspaceMap.put(value, allMetaSpaces);
                }
                allMetaSpaces.add(metaspaceName);
            }
        }
    }

    /**
     * Turns each Idc.Metaspaces.Cluster.<name> entry into cluster.<name>.<setting> keys, e.g. key
     * Idc.Metaspaces.Cluster.c1 with value a=1,b=2 gives cluster.c1.a=1 and cluster.c1.b=2.
     */
    private void addAllClusterProperties(Properties props) {
        for (String key : props.stringPropertyNames()) {
            String value = props.getProperty(key);
            addTokenizedProperties(CLUSTER, key, value, clusterProperties, false);
        }
    }

    /**
     * Callback used for handling refresh of configuration params
     *
     * @param key      The configuration property key
     * @param aValue   The value for the property key
     * @param scope    The scope of the property
     * @param oldValue The old value for the property
     */
    public void setProperty(String key, String aValue, int scope, String oldValue) {

        // Keys outside Idc.Metaspaces are ignored; the changed key and its value are wrapped in a
        // one-entry Properties so the same loaders as initialize can be reused.
        if (key != null && key.startsWith(METASPACES_PREFIX)) {
            Properties newProperties = new Properties();
            newProperties.setProperty(key, aValue);
            // The cluster branch reads token 3 as the cluster name, e.g. c1 for
            // Idc.Metaspaces.Cluster.c1; a key with no token after Cluster throws here.
            String[] keyArray = key.split("\\.");
            if (key.startsWith(NOTIFICATION_PROPERTIES_PREFIX)) {
                // Only a change to the bare Notifications key or the listener key carries a value
                // this loader reads; any other notification key logs an error, while handler
                // groups are still reread from the full configuration.
                addNotificationProperties(newProperties);
            } else if (key.startsWith(METASPACE_PREFIX)) {
                // A metaspace change reruns the whole index, prefix and connection-count sequence
                // in the same order as initialize.
                addAllMetaspacesProperties(newProperties);
                updateMetaspacePropertyMap();
                addMetaspacePrefix();
                updateConnectionCount();
            } else if (key.startsWith(CLUSTER_PREFIX)) {
                addAllClusterProperties(newProperties);
                // collect the metaspace names of the modified cluster into a string array
                Set<String> modifiedMsNames = clusterToMetaspaceMap.get(keyArray[3]);
                if (modifiedMsNames != null && modifiedMsNames.size() > 0) {
                    String[] msArray = new String[modifiedMsNames.size()];
                    int j = 0;
                    for (String current : modifiedMsNames) {
                        msArray[j++] = current;
                    }
                }
            } else if (key.startsWith(MIS_NOTIFICATION_HANDLER_PROPERTY)) {
                // Builds the MIS set only if it does not exist yet; once built it keeps its first
                // contents.
                addMISNotificationHandlerProperty();
            }

        }

    }

    /**
     * Flattens the bare Notifications value into notification.<setting> keys, e.g. a=1,b=2 gives
     * notification.a=1 and notification.b=2.
     */
    private void addNotificationProperties(Properties props) {

        String value = props.getProperty(NOTIFICATION_PROPERTIES_PREFIX);
        if (value == null) {
            log.error("No value found for " + NOTIFICATION_PROPERTIES_PREFIX);
        } else {
            addTokenizedProperties("notification", NOTIFICATION_PROPERTIES_PREFIX, value, notificationProperties, true);
        }

        //Set the property for listener handler group
        value = props.getProperty(NOTIFICATION_LISTENER_HANDLER_GROUPS_PROPERTY);
        if (value != null) {
            notificationListenerHandlerGroupsProperty.setProperty(NOTIFICATION_LISTENER_HANDLER_GROUPS_PROPERTY, value);
            notificationProperties.setProperty("notification.listenerHandlerGroups", value);
        }

        // add handlerGroups (all configured handler groups) to notificationProperties
        String name;
        String handlerGroups = "";
        // get the configured handler group properties
        props = getPropertiesWithPrefix(NOTIFICATION_HANDLER_GROUP_PREFIX);
        // Each handler group key contributes the text after its last dot, so HandlerGroup.g1 and
        // HandlerGroup.g2 build the list g1 g2.
        for (Iterator<String> iter = props.stringPropertyNames().iterator(); iter.hasNext(); ) {
            name = iter.next();
            value = props.getProperty(name);
            if (value == null) {
                log.error("No value found for " + name);
                continue;
            }
            notificationHandlerGroupProperties.setProperty(name, value);
            int lastDot = name.lastIndexOf(".") + 1;
            handlerGroups += name.substring(lastDot) + " ";
        }

        // Acts as an emptiness test because handlerGroups stays the same literal until a name is
        // appended.
        if (handlerGroups != "")
            notificationProperties.setProperty("notification.handlerGroups", handlerGroups.trim());

        // Copies the database prefix into the notification set under its configuration key name.
        notificationProperties.setProperty("Database.mongodb.prefix", getStringProperty(MONGODB_PREFIX, ""));

    }

    private void addMISNotificationHandlerProperty() {
        // The field is set before the value is read, so a missing value leaves an empty set that
        // is returned from then on; a value a=1 gives MIS.Notifications.a=1.
        if (MISNotificationHandlerProperty != null) return;
        MISNotificationHandlerProperty = new Properties();
        Properties prop = getPropertiesWithPrefix(MIS_NOTIFICATION_HANDLER_PROPERTY);
        String value = prop.getProperty(MIS_NOTIFICATION_HANDLER_PROPERTY);
        if (value == null) {
            return;
        }
        addTokenizedProperties("MIS.Notifications", MIS_NOTIFICATION_HANDLER_PROPERTY, value, MISNotificationHandlerProperty, true);
    }

    private void addCDQNotificationHandlerProperty() {
        // Same pattern as the MIS set; a value a=1 gives CDQ.Notifications.a=1.
        if (CDQNotificationHandlerProperty != null) return;
        CDQNotificationHandlerProperty = new Properties();
        Properties prop = getPropertiesWithPrefix(CDQ_NOTIFICATION_HANDLER_PROPERTY);
        String value = prop.getProperty(CDQ_NOTIFICATION_HANDLER_PROPERTY);
        if (value == null) {
            return;
        }
        addTokenizedProperties("CDQ.Notifications", CDQ_NOTIFICATION_HANDLER_PROPERTY, value, CDQNotificationHandlerProperty, true);
    }

    private void addAllMetaspacesProperties(Properties props) {
        for (String key : props.stringPropertyNames()) {
            String value = props.getProperty(key);
            addTokenizedProperties(METASPACE, key, value, metaspaceProperties, false);
        }
    }

    /**
     * With skipTokens false the key's last token joins the prefix: metaspace with
     * Idc.Metaspaces.Metaspace.orders and cluster=c1,concurrencyFactor=4 gives
     * metaspace.orders.cluster=c1 and metaspace.orders.concurrencyFactor=4.
     */
    private void addTokenizedProperties(String preFix, String key, String allPropsString, Properties props, boolean skipTokens) {
        String[] keyTokens = key.split("\\.");
        String modifiedPrefix = skipTokens ? preFix : preFix + "." + keyTokens[keyTokens.length - 1];

        // Entries are split at commas with an optional CR and LF after them, so a value may span
        // lines; an entry without '=' throws and text after a second '=' is dropped.
        String[] propsArray = allPropsString.split("\\,\\r?\\n?");
        for (String current : propsArray) {
            String[] keyVal = current.split("=");
            props.setProperty(modifiedPrefix + "." + keyVal[0], keyVal[1]);
        }
    }

    public Properties getAllMetaspacesProperties() {
        return metaspaceProperties;
    }

    public Properties getMetaspaceProperties(String metaspaceName) {
        // Returns null for a metaspace name that has no indexed settings.
        return metaspacePropertyMap.get(metaspaceName);
    }

    public Properties getNotificationProperties() {
        return notificationProperties;
    }

    @Override
    public Properties getNotificationHandlerGroupProperties() {
        return notificationHandlerGroupProperties;
    }

    @Override
    public Properties getNotificationListenerHandlerGroupsProperty() {
        return notificationListenerHandlerGroupsProperty;
    }

    public Properties getMISNotificationHandlerProperty() {
        if (MISNotificationHandlerProperty == null) {
            addMISNotificationHandlerProperty();
        }
        return MISNotificationHandlerProperty;
    }

    public Properties getAllClusterProperties() {
        return clusterProperties;
    }

    public String getMongoDBPrefix() {
        return getStringProperty(MONGODB_PREFIX, "");
    }

    @Override
    public Properties getCDQNotificationHandlerProperty() {
        if (CDQNotificationHandlerProperty == null) {
            addCDQNotificationHandlerProperty();
        }
        return CDQNotificationHandlerProperty;
    }

}
