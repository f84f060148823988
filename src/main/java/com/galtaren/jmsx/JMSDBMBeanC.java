/*
 * Loads JMS brokers and JNDI destination entries from the database once, when the class loads, and
 * keeps them in caches that later add, refresh and remove events update. Each record is kept by
 * GUID in the inherited caches, and the subset that applies to this process's virtual server is
 * also kept in this class's static maps, brokers keyed by short name and entries by JNDI name. The
 * virtual server looked up in init supplies the server group that every membership test uses, so
 * init must run first. For records that apply to this server, the event methods also rebind
 * destinations, rebuild connection factories and reset MDB and listener connections through the
 * JNDI initialiser and the JMS manager. Read methods return views or filtered lists of the
 * per-server caches for lookups by name, credentials, monitoring and broker selection.
 */
package com.galtaren.jmsx;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.jmsx.jndi.JmsJndiInit;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaBuilderC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.startup.VirtualServerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * This MBean Provides JMS Brokers, Destination and other properties.
 * It will Manage the Events and build the cache required for the other Services.
 *
 */
public class JMSDBMBeanC extends JMSMBeanC {

    private static Log log = LogFactory.getLog(JMSDBMBeanC.class);
    /**
     * Brokers whose server group is this server's group or GLOBAL, keyed by short name; a later
     * broker with the same short name replaces an earlier one.
     */
    private static HashMap<String, JMSBroker> defaultServerBrokerCache = new HashMap<String, JMSBroker>();
    /**
     * The one JNDI entry chosen for this server for each JNDI name, keyed by that name, after
     * local, group and global entries are resolved.
     */
    private static HashMap<String, JNDIEntry> defaultServerJndiEntryCache = new HashMap<String, JNDIEntry>();

    static {
        // Builds and initialises the singleton when the class loads, so the caches are filled
        // before other code can read the instance.
        instance = _getInstance();
    }

    /**
     * This process's virtual server record, set by init; the broker membership test reads its
     * server group and the destination queries filter on it.
     */
    private VirtualServerC defaultVS = null;

    /**
     * Private so that the only instance is the one built by _getInstance.
     */
    private JMSDBMBeanC() {
    }

    /**
     * Copies the configured pool maxima into the shared pool parameters, then loads all data. Both
     * database lookups of the virtual server stop init on failure with only a log entry, leaving
     * every cache empty and defaultVS null. After that, brokers load before entries.
     */
    @Override
    public void init() {
        int maxTopicPoolSize = JMSPropertiesMBeanC.getInstance().getJMSTopicConnectionPoolMaximum();
        int maxQueuePoolSize = JMSPropertiesMBeanC.getInstance().getJMSQueueConnectionPoolMaximum();
        JMSConnectionPoolParametersC.getInstance().setTopicConnectionPoolMaximum(maxTopicPoolSize);
        JMSConnectionPoolParametersC.getInstance().setQueueConnectionPoolMaximum(maxQueuePoolSize);
        StringBuilder stringBuilder = new StringBuilder(100);
        stringBuilder.append("JMSDBMBeanC.init.INFO : Setting TopicConnection Pool Size Max : ");
        stringBuilder.append(maxTopicPoolSize).append(" , QueueConnection Pool Size Max : ").append(maxQueuePoolSize);
        log.warn(stringBuilder.toString());
        String serverName = ConfigurationFactory.getServerMBean().getVirtualServerName();

        // A failure to create the virtual server is only logged; the lookup below decides whether
        // loading goes on.
        try {
            // Ensure that the virtual server exists
            VirtualServerUtil.createVirtualServer(true);
        } catch (Exception e) {
            log.error(new StringBuilder("Not able to create Virtual Server named ").append(serverName).toString(), e);
        }
        try {
            defaultVS = (VirtualServerC) QueryFactory.getQueryService().find(VirtualServerC.class, serverName);
        } catch (IdcNoSuchObjectException e) {
            log.error(new StringBuilder("Not Able to Query VirtualServer : ").append(serverName)
                .append(" From DB. Hence not loading any Broker / JNDIEntry.").toString());
            return;
        } catch (Exception e) {
            log.error(new StringBuilder("Not Able to Query VirtualServer : ").append(serverName)
                .append(" From DB. Hence not loading any Broker / JNDIEntry.").toString());
            return;
        }
        // Every broker goes into the GUID cache, which needs it to be a JMSBrokerC; only those
        // that pass the group test also go into the short-name cache.
        Collection<JMSBroker> brokers = _getBrokerList();
        Iterator<JMSBroker> broIter = brokers.iterator();
        JMSBroker broker = null;
        while (broIter.hasNext()) {
            broker = broIter.next();
            brokerCache.put(((JMSBrokerC) broker).getGUID(), broker);
            // only keep brokers of the default server in the local cache
            if (isBrokerBelongsToDefaultServer(broker)) {
                defaultServerBrokerCache.put(broker.getShortName(), broker);
            }
        }

        // All JNDI entries, for every server, are cached by GUID so that removal events can find
        // them by id.
        Collection<JNDIEntry> allJNDIs = _getDestinationList();
        Iterator<JNDIEntry> jndiIter = allJNDIs.iterator();
        JNDIEntry jndiEntry = null;
        while (jndiIter.hasNext()) {
            jndiEntry = jndiIter.next();
            jndiEntryCache.put(((JNDIEntryC) jndiEntry).getGUID(), jndiEntry);
        }

        // One entry per JNDI name, picked by _getServerDestinationList. Each is also indexed by
        // broker short name, the $~~% marker and JMS name, e.g. broker B1 and JMS name Q.A give
        // the key B1$~~%Q.A.
        Collection<JNDIEntryC> localJNDIs = _getServerDestinationList();
        Iterator<JNDIEntryC> localJNDIIter = localJNDIs.iterator();
        while (localJNDIIter.hasNext()) {
            JNDIEntryC jndiEtry = localJNDIIter.next();
            defaultServerJndiEntryCache.put(jndiEtry.getJndiName(), jndiEtry);
            jmsNameJndiEntryCache.put(new StringBuilder(50).append(jndiEtry.getJmsBroker().getShortName())
                .append("$~~%").append(jndiEtry.getJmsName()).toString(), jndiEtry);
        }
    }

    /**
     * Replaces the cached broker. For a broker of this server it also rebinds the broker's JNDI
     * objects, rebuilds its connection factories, resets MDB connections for its short name and
     * resets listeners on every local destination that uses it. Brokers of other groups only
     * update the GUID cache.
     */
    @Override
    public void refreshBroker(JMSBroker broker) {
        brokerCache.put(((JMSBrokerC) broker).getGUID(), broker);
        if (isBrokerBelongsToDefaultServer(broker)) {
            defaultServerBrokerCache.put(broker.getShortName(), broker);

            JmsJndiInit jmsJndiInit = JmsJndiInit.getInstance();
            jmsJndiInit.handleBroker(broker);
            JMSManager gem = JMSManager.getInstance();
            ((HiPerfJMSManager)gem).initConnectionFatcoriesForBroker(broker);

            JMSMDBServiceManagerC.getInstance().resetAllMDBConnections(broker.getShortName());

            // Reset other listeners that needs to re-connect to this broker
            for (JNDIEntry jndiEntry : defaultServerJndiEntryCache.values()) {
                // Matching uses the broker's equals method, so it depends on how broker equality
                // is defined.
                if (jndiEntry.getJmsBroker().equals(broker)) {
                    ((HiPerfJMSManager)gem).resetListeners( jndiEntry.getJndiName());
                }
            }
        }
    }

    /**
     * Like refreshBroker, but it does not reset MDB connections or listeners.
     */
    @Override
    public void addBroker(JMSBroker broker) {
        brokerCache.put(((JMSBrokerC) broker).getGUID(), broker);
        if (isBrokerBelongsToDefaultServer(broker)) {
            defaultServerBrokerCache.put(broker.getShortName(), broker);
            JmsJndiInit.getInstance().handleBroker(broker);
            JMSManager gem = JMSManager.getInstance();
            ((HiPerfJMSManager)gem).initConnectionFatcoriesForBroker(broker);
        }
    }

    /**
     * The broker is read by GUID before removal so that its short name is known; the group test
     * dereferences it, so the id must already be in the GUID cache.
     */
    @Override
    public void removeBroker(String brokerID) {
        JMSBroker broker = brokerCache.get(brokerID);
        if (isBrokerBelongsToDefaultServer(broker)) {
            defaultServerBrokerCache.remove(broker.getShortName());
        }
        brokerCache.remove(brokerID);
    }

    /**
     * Updates the GUID cache; if the entry is among this server's resolved entries, replaces the
     * per-server mapping, removes the manager's destination for the JNDI name and then rebinds and
     * resets connections.
     */
    @Override
    public void refreshJNDIEntry(JNDIEntry jndiEntry) {
        log.debug("Inside refresh JNDI Entry..");
        jndiEntryCache.put(((JNDIEntryC) jndiEntry).getGUID(), jndiEntry);
        // This membership test reruns the three destination queries and uses contains, so it
        // depends on JNDIEntry equality and costs three queries per call.
        if (isJNDIEntryBelongsToDefaultServer(jndiEntry)) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("Refreshing JNDIEntry : ").append(jndiEntry.toString()).toString());
            }
            defaultServerJndiEntryCache.put(jndiEntry.getJndiName(), jndiEntry);

            // We have refreshed a jndiEntry , so remove the old jndiname
            JMSManager gem = JMSManager.getInstance();
            ((HiPerfJMSManager)gem).removeDestination(jndiEntry.getJndiName());
            refreshConnections(jndiEntry);

            log.debug("Finished refreshing JNDIEntries");

        }
    }

    /**
     * When the JNDI name already has a per-server entry, the new entry replaces it and the old
     * destination is removed first, as in refresh; otherwise the entry is only added and bound.
     */
    @Override
    public void addJNDIEntry(JNDIEntry jndiEntry) {
        log.debug("Inside Add JNDI Entry..");
        jndiEntryCache.put(((JNDIEntryC) jndiEntry).getGUID(), jndiEntry);
        if (isJNDIEntryBelongsToDefaultServer(jndiEntry)) {
            log.debug(new StringBuilder("Adding JNDIEntry : ").append(jndiEntry.toString()).toString());
            if (defaultServerJndiEntryCache.containsKey(jndiEntry.getJndiName())) {
                defaultServerJndiEntryCache.put(jndiEntry.getJndiName(), jndiEntry);
                JMSManager gem = JMSManager.getInstance();
                ((HiPerfJMSManager)gem).removeDestination(jndiEntry.getJndiName());
                refreshConnections(jndiEntry);

            } else {
                defaultServerJndiEntryCache.put(jndiEntry.getJndiName(), jndiEntry);
                refreshConnections(jndiEntry);
            }
        }
    }

    /**
     * Binds the entry as a queue or a topic destination, then resets MDB connections and other
     * listeners for its JNDI name so that they reconnect to the new binding.
     */
    private void refreshConnections(JNDIEntry jndiEntry) {
        if(jndiEntry.isQueueEntry()) {
            JmsJndiInit.getInstance().handleQueueDestination(jndiEntry);
        } else {
            JmsJndiInit.getInstance().handleTopicDestination(jndiEntry);
        }
        JMSMDBServiceManagerC.getInstance().resetAllMDBConnections( jndiEntry);
        // Reset other listeners that needs to re-connect to this destination
        JMSManager gem = JMSManager.getInstance();
        ((HiPerfJMSManager)gem).resetListeners( jndiEntry.getJndiName());
    }

    /**
     * Unknown ids are ignored. If the removed entry is the one chosen for its JNDI name, it is
     * dropped and another entry with that name is promoted: a LOCAL entry falls back to a GROUP
     * entry of the same server group, then to a GLOBAL one, and a GROUP entry falls back to
     * GLOBAL. A GLOBAL entry has no fallback, so the name leaves the per-server cache.
     */
    @Override
    public void removeJNDIEntry(String jndiEntryID) {
        log.debug("Inside Remove JNDI Entry..");
        JNDIEntry jndiEntry = jndiEntryCache.get(jndiEntryID);
        if (jndiEntry != null) {
            JNDIEntry defaultEntry = defaultServerJndiEntryCache.get(jndiEntry.getJndiName());
            // Identity comparison: the per-server cache must hold this same object, not just an
            // equal one.
            if (jndiEntry == defaultEntry) {
                defaultServerJndiEntryCache.remove(jndiEntry.getJndiName());
                JMSManager gem = JMSManager.getInstance();
                ((HiPerfJMSManager)gem).removeDestination(jndiEntry.getJndiName());
                // Removed from the GUID cache before the scans, so only the remaining entries are
                // searched for a fallback.
                jndiEntryCache.remove(jndiEntryID);
                if (defaultEntry instanceof JNDIEntryC) {
                    if (defaultEntry.getScope().equals("LOCAL")) {
                        boolean isGroupSet = false;
                        Iterator iter = jndiEntryCache.values().iterator();
                        JNDIEntry tempJndiEntry;
                        while (iter.hasNext()) {
                            tempJndiEntry = (JNDIEntry) iter.next();
                            // The first matching GROUP entry in map iteration order wins; its
                            // server group is compared with that of the removed local entry.
                            if (tempJndiEntry.getJndiName().equals(defaultEntry.getJndiName()) && "GROUP".equals(tempJndiEntry.getScope())
                                && (((JNDIEntryC) tempJndiEntry).getServerGroup().equals(((JNDIEntryC) defaultEntry).getServerGroup()))) {
                                defaultServerJndiEntryCache.put(tempJndiEntry.getJndiName(), tempJndiEntry);
                                refreshConnections(tempJndiEntry);
                                isGroupSet = true;
                                break;
                            }
                        }
                        // No group entry was found, so the first GLOBAL entry with the same JNDI
                        // name is promoted.
                        if (!isGroupSet) {
                            iter = jndiEntryCache.values().iterator();
                            while (iter.hasNext()) {
                                tempJndiEntry = (JNDIEntry) iter.next();
                                if (tempJndiEntry.getJndiName().equals(defaultEntry.getJndiName()) && tempJndiEntry.getScope().equals("GLOBAL")) {
                                    defaultServerJndiEntryCache.put(tempJndiEntry.getJndiName(), tempJndiEntry);
                                    refreshConnections(tempJndiEntry);
                                    break;
                                }
                            }
                        }

                    } else if (defaultEntry.getScope().equals("GROUP")) {
                        Iterator iter = jndiEntryCache.values().iterator();
                        JNDIEntry tempJndiEntry;
                        while (iter.hasNext()) {
                            tempJndiEntry = (JNDIEntry) iter.next();
                            if (tempJndiEntry.getJndiName().equals(defaultEntry.getJndiName()) && "GLOBAL".equals(tempJndiEntry.getScope())) {
                                defaultServerJndiEntryCache.put(tempJndiEntry.getJndiName(), tempJndiEntry);
                                refreshConnections(tempJndiEntry);
                                break;
                            }
                        }
                    }
                }

            } else {
                // The entry was not the one chosen for this server, so only the GUID cache
                // changes.
                jndiEntryCache.remove(jndiEntryID);
            }
        }
    }

    public long getMonitorInterval() {
        return JMSPropertiesMBeanC.getInstance().getMonitorInteval();
    }

    /**
     * Returns null when no default broker name is configured or when that name is not among this
     * server's brokers.
     */
    public JMSBroker getDefaultBroker() {
        String defaultBroker = JMSPropertiesMBeanC.getInstance().getDefaultBrokerName();
        if (defaultBroker != null) {
            return defaultServerBrokerCache.get(defaultBroker);
        } else {
            return null;
        }
    }

    public String getProviderURL() {
        return JMSPropertiesMBeanC.getInstance().getProviderURL();
    }

    public String getInitialContextFactory() {
        return JMSPropertiesMBeanC.getInstance().getInitialContextFactory();
    }

    /**
     * Parses a single configured string into key and value pairs and returns an empty Properties
     * object when it is null or empty.
     */
    public Properties getSystemProperties() {
        Properties map = new Properties();
        String properties = JMSPropertiesMBeanC.getInstance().getSystemProperties();
        if ((properties != null) && (properties.length() > 0)) {
            // Pairs are separated by this text, read as a regular expression in which each dot
            // matches any character; e.g. "a,1JMS.SYSTEM.PROPERTIESb,2" yields a=1 and b=2.
            String[] tempArray = properties.split("JMS.SYSTEM.PROPERTIES");
            String[] keyVal = null;
            for (String tempArrayVal : tempArray) {
                if (tempArrayVal.length() > 0) {
                    // Pieces with no comma, or with a comma in the first position, are skipped;
                    // for "k,v,w" only v is kept as the value.
                    if (tempArrayVal.indexOf(",") > 0) {
                        keyVal = tempArrayVal.split(",", -1);
                        // A pair such as "k," keeps its trailing empty value.
                        map.put(keyVal[0], keyVal[1]);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Synchronized lazy creation; init runs inside the lock, so a second caller waits until the
     * first has loaded the caches.
     */
    public static synchronized JMSMBeanC _getInstance() {
        if (instance == null) {
            instance = new JMSDBMBeanC();
            instance.init();
        }
        return instance;
    }

    /**
     * A null result or IdcNoSuchObjectException both yield an empty list, so init's loop never
     * sees null; other exceptions propagate.
     */
    public Collection<JNDIEntry> _getDestinationList() {
        try {
            Collection<JNDIEntry> destinationList = QueryFactory.getQueryService().findAll(JNDIEntryC.class);
            if (destinationList != null) {
                return destinationList;
            } else {
                return new ArrayList<JNDIEntry>();
            }
        } catch (IdcNoSuchObjectException e) {
            log.error("Error in getting JNDIEntry objects. Root cause IdcNoSuchObjectException..", e);
            return new ArrayList<JNDIEntry>();
        }

    }

    /**
     * Runs three queries (entries bound to defaultVS, GROUP entries of its server group and GLOBAL
     * entries) and merges them by JNDI name. A query that finds nothing or throws
     * IdcNoSuchObjectException counts as empty. Within one query a later entry with the same name
     * replaces an earlier one.
     */
    public Collection<JNDIEntryC> _getServerDestinationList() {
        Collection<JNDIEntryC> coll = null;
        QueryCriteriaBuilderC queryCriteriaBuilder = new QueryCriteriaBuilderC();
        QueryCriteria queryCriteria = queryCriteriaBuilder.get("virtualServer").equal(defaultVS);
        Collection<JNDIEntryC> collGroup = null, collGlobal = null;
        String serverGroup = defaultVS.getServerGroup();
        HashMap<String, JNDIEntryC> collMap = new HashMap<String, JNDIEntryC>();
        HashMap<String, JNDIEntryC> collGroupMap = new HashMap<String, JNDIEntryC>();
        HashMap<String, JNDIEntryC> collGlobalMap = new HashMap<String, JNDIEntryC>();
        QueryService qs = QueryFactory.getQueryService();
        try {
            coll = qs.findAll(JNDIEntryC.class, queryCriteria);
        } catch (IdcNoSuchObjectException e) {
            // It is okay if the JNDIEntry cannot be found
        }
        if (coll != null) {
            for (JNDIEntryC sp : coll) {
                collMap.put(sp.getJndiName(), sp);
            }
        }
        QueryCriteria queryCritGroup = queryCriteriaBuilder.get("scope").equal("GROUP")
            .and(queryCriteriaBuilder.get("serverGroup").equal(serverGroup));
        try {
            collGroup = qs.findAll(JNDIEntryC.class, queryCritGroup);
        } catch (IdcNoSuchObjectException e) {
            // It is okay if the JNDIEntry cannot be found
        }
        if (collGroup != null) {
            for (JNDIEntryC sp : collGroup) {
                collGroupMap.put(sp.getJndiName(), sp);
            }
        }
        QueryCriteria queryCritGlobal = queryCriteriaBuilder.get("scope").equal("GLOBAL");
        try {
            collGlobal = qs.findAll(JNDIEntryC.class, queryCritGlobal);
        } catch (IdcNoSuchObjectException e) {
            // It is okay if the JNDIEntry cannot be found
        }
        if (collGlobal != null) {
            for (JNDIEntryC sp : collGlobal) {
                collGlobalMap.put(sp.getJndiName(), sp);
            }
        }
        // Later putAll calls overwrite earlier ones, so local beats group and group beats global.
        // E.g. if Q1 exists globally and for the group, and Q2 only globally, the result holds the
        // group Q1 and the global Q2.
        collGlobalMap.putAll(collGroupMap);
        collGlobalMap.putAll(collMap);
        return collGlobalMap.values();
    }

    /**
     * Returns a view of the GUID cache covering every server, not a copy.
     */
    @Override
    public Collection<JNDIEntry> getAllDestinationList() {
        return jndiEntryCache.values();
    }

    /**
     * Returns a view of this server's resolved entries, so later events change what the caller
     * sees.
     */
    @Override
    public Collection<JNDIEntry> getDestinationList() {
        // Return the JNDI entrys only for Default Server
        return defaultServerJndiEntryCache.values();
    }

    /**
     * Builds a new list on each call from this server's entries that report isMonitorEntry.
     */
    public Collection<JNDIEntry> getMonitorEntries() {
        Collection<JNDIEntry> monitors = new ArrayList<JNDIEntry>();
        for(JNDIEntry jndiEntry : defaultServerJndiEntryCache.values()) {
            if(jndiEntry.isMonitorEntry()) {
                monitors.add(jndiEntry);
            }
        }
        return monitors;
    }

    /**
     * Keeps entries whose monitor type equals monitorType exactly; monitorType must not be null.
     */
    @Override
    public Collection<JNDIEntry> getMonitorEntries(String monitorType) {
        Collection<JNDIEntry> monitors = new ArrayList<JNDIEntry>();
        for(JNDIEntry jndiEntry : defaultServerJndiEntryCache.values()) {
            if(monitorType.equals(jndiEntry.getMonitorEntry())) {
                monitors.add(jndiEntry);
            }
        }
        return monitors;
    }

    /**
     * A null result or IdcNoSuchObjectException both yield an empty list; other exceptions
     * propagate.
     */
    public Collection<JMSBroker> _getBrokerList() {
        try {
            Collection<JMSBroker> brokerEntries = QueryFactory.getQueryService().findAll(JMSBrokerC.class);
            if (brokerEntries != null) {
                return brokerEntries;
            } else {
                return new ArrayList<JMSBroker>();
            }
        } catch (IdcNoSuchObjectException e) {
            log.error("Error in getting JMSBrokerC objects. Root cause IdcNoSuchObjectException..", e);
            return new ArrayList<JMSBroker>();
        }

    }

    /**
     * Only this server's brokers; getAllBrokerList returns every broker by GUID.
     */
    @Override
    public Collection<JMSBroker> getBrokerList() {
        return defaultServerBrokerCache.values();
    }

    public Collection<JMSBroker> getAllBrokerList() {
        return brokerCache.values();
    }

    /**
     * The lookup key is the JNDI name, not the GUID.
     */
    public JNDIEntry getDestination(String name) {
        return defaultServerJndiEntryCache.get(name);
    }

    /**
     * The lookup key is the short name, and only brokers of this server are found.
     */
    public JMSBroker getBroker(String name) {
        return defaultServerBrokerCache.get(name);
    }

    /**
     * Returns the short names of this server's brokers that point at the same endpoint as the
     * named broker, itself included when it qualifies. The named broker must be in the per-server
     * cache. The endpoint is taken from the brokerURL bean property, else the hostName and port
     * bean properties, else the connection factory hostname and port init properties.
     */
    @Override
    public ArrayList<String> getSimilarBrokerList(String brokerName) {
        ArrayList<String> brokerList = new ArrayList<String>();
        JMSBroker jmsBroker = null;
        String websphereBrokerHostName = null;
        String websphereBrokerPort = null;
        String swiftBrokerHostName = null;
        String swiftBrokerPort = null;
        JMSBroker baseBroker = defaultServerBrokerCache.get(brokerName);
        String sonicBrokerURLStr = baseBroker.getBeanProperty("brokerURL");
        if (sonicBrokerURLStr == null) {
            websphereBrokerHostName = baseBroker.getBeanProperty("hostName");
            websphereBrokerPort = baseBroker.getBeanProperty("port");
        }
        // Also reached when brokerURL is set, because the host name then stays null, so the
        // init-property rule can apply as well.
        if (websphereBrokerHostName == null) {
            swiftBrokerHostName = baseBroker.getTopicConnectionFactory_initProperty("hostname");
            swiftBrokerPort = baseBroker.getTopicConnectionFactory_initProperty("port");
            // When the topic factory gives a hostname, the queue factory's hostname and port are
            // used as the values to match.
            if (swiftBrokerHostName != null) {
                swiftBrokerHostName = baseBroker.getQueueConnectionFactory_initProperty("hostname");
                swiftBrokerPort = baseBroker.getQueueConnectionFactory_initProperty("port");
            }
        }
        Iterator iter = defaultServerBrokerCache.values().iterator();
        while (iter.hasNext()) {
            jmsBroker = (JMSBroker) iter.next();
            // URL and host-and-port matches also require both factories to be reliable; continue
            // stops a name from being added twice when several rules match.
            if (sonicBrokerURLStr != null) {
                String tempVal = jmsBroker.getBeanProperty("brokerURL");
                if (sonicBrokerURLStr.equals(tempVal)
                    && jmsBroker.isTopicConnectionFactory_reliable() && jmsBroker.isQueueConnectionFactory_reliable()) {
                    brokerList.add(jmsBroker.getShortName());
                    continue;
                }
            }
            if ((websphereBrokerHostName != null) && (websphereBrokerPort != null)) {
                if ((websphereBrokerHostName.equals(jmsBroker.getBeanProperty("hostName")))
                    && (websphereBrokerPort.equals(jmsBroker.getBeanProperty("port")))
                    && jmsBroker.isTopicConnectionFactory_reliable() && jmsBroker.isQueueConnectionFactory_reliable()) {
                    brokerList.add(jmsBroker.getShortName());
                    continue;
                }
            }
            if ((swiftBrokerHostName != null) && (swiftBrokerPort != null)) {
                // Candidates are compared by their topic factory hostname and port, and this rule
                // does not check reliability.
                String swiftVal = jmsBroker.getTopicConnectionFactory_initProperty("hostname");
                String swiftPortVal = jmsBroker.getTopicConnectionFactory_initProperty("port");
                if ((swiftBrokerHostName.equals(swiftVal)) &&
                    (swiftBrokerPort.equals(swiftPortVal))) {
                    brokerList.add(jmsBroker.getShortName());
                }
            }

        }

        return brokerList;
    }

    /**
     * True when the broker's server group equals this server's group or is GLOBAL, e.g. group G1
     * on a server of group G1. It needs init to have set defaultVS and a non-null broker.
     */
    public boolean isBrokerBelongsToDefaultServer(JMSBroker broker) {
        return (defaultVS.getServerGroup().equals(((JMSBrokerC) broker).getServerGroup())) || (((JMSBrokerC) broker).getServerGroup().equals("GLOBAL"));
    }

    public boolean isJNDIEntryBelongsToDefaultServer(JNDIEntry jndiEntry) {
        return _getServerDestinationList().contains(jndiEntry);
    }

    /**
     * Returns null when the broker is not one of this server's brokers or has no user name set.
     */
    public String getUserNameForTopicConnection(String brokerName) {
        String userName = null;
        JMSBroker broker = defaultServerBrokerCache.get(brokerName);
        if (broker != null) {
            userName = broker.getTopicConnectionFactory_userName();
        }
        return userName;
    }

    /**
     * Same lookup as the topic variant, but reads the queue factory's user name.
     */
    public String getUserNameForQueueConnection(String brokerName) {
        String userName = null;
        JMSBroker broker = defaultServerBrokerCache.get(brokerName);
        if (broker != null) {
            userName = broker.getQueueConnectionFactory_userName();
        }
        return userName;
    }

    /**
     * Returns null when the broker is unknown to this server or has no topic factory password.
     */
    public String getPasswordForTopicConnection(String brokerName) {
        String userName = null;
        JMSBroker broker = defaultServerBrokerCache.get(brokerName);
        if (broker != null) {
            userName = broker.getTopicConnectionFactory_password();
        }
        return userName;
    }

    /**
     * Returns null when the broker is unknown to this server or has no queue factory password.
     */
    public String getPasswordForQueueConnection(String brokerName) {
        String userName = null;
        JMSBroker broker = defaultServerBrokerCache.get(brokerName);
        if (broker != null) {
            userName = broker.getQueueConnectionFactory_password();
        }
        return userName;
    }

    /**
     * Picks this server's brokers named exactly the configured prefix, or the prefix followed by a
     * number at least the start sequence. E.g. prefix GB and start 2 take GB, GB2 and GB5 but not
     * GB1. A name with the prefix and a non-numeric tail makes parseInt throw
     * NumberFormatException.
     */
    @Override
    public Collection<JMSBroker> getGlobalBrokers() {
        Collection<JMSBroker> brokers = new ArrayList<JMSBroker>();
        String prefix = JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix();
        for(JMSBroker broker : defaultServerBrokerCache.values()) {
            String brokerName = broker.getShortName();
            if(prefix.equals(brokerName)) {
                brokers.add(broker);
            } else if(brokerName.startsWith(prefix)) {
                int num = Integer.parseInt(brokerName.substring(prefix.length()));
                if(num >= JMSPropertiesMBeanC.getInstance().getAdditionalGlobalBrokerStartSequence()) {
                    brokers.add(broker);
                }
            }
        }
        return brokers;
    }

    /**
     * Use this method to get a random global broker as the default broker.
     * If there are no global brokers at all, then simply return null.
     */
    public static JMSBroker getRandomGlobalBroker() {
        JMSBroker brokerToUse = null;
        Collection<JMSBroker> coll = getInstance().getGlobalBrokers();
        int numGlobalBrokers = coll.size();
        int randomNumber = 0;

        // Draws numbers from 0 to 9 up to 5000 times and keeps the first one below the broker
        // count, so with 3 brokers each draw succeeds with chance 3 in 10. Only the first 10
        // brokers in iteration order can be picked, and if no draw succeeds the index stays 0.
        for(int i=0; i<5000; i++) {
            int rawRandomNumber = (int)(Math.random()*10);
            if(rawRandomNumber < numGlobalBrokers) {
                randomNumber = rawRandomNumber;
                break;
            }
        }

        // Walks to the chosen position, because Collection offers no access by index.
        int i=0;
        Iterator<JMSBroker> iter = coll.iterator();
        JMSBroker broker;
        while(iter.hasNext()) {
            broker = iter.next();
            if(i == randomNumber) {
                brokerToUse = broker;
                break;
            }
            i++;
        }

        return brokerToUse;
    }

    /**
     * The per-server cache is keyed by short name, so at most one broker can equal the external
     * prefix; null when none does.
     */
    public JMSBroker getExternalBroker() {
        JMSBroker externalBroker = null;
        String prefix = JMSPropertiesMBeanC.getInstance().getExternalBrokerPrefix();
        for(JMSBroker broker : defaultServerBrokerCache.values()) {
            String brokerName = broker.getShortName();
            if(prefix.equals(brokerName)) {
                externalBroker = broker;
                break;
            }
        }
        return externalBroker;
    }
}
