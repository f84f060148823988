package com.galtaren.jmsx;

import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.jmsx.jndi.JmsJndiInit;
import com.galtaren.jmsx.xml.JMSXMLBrokerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.IdcXMLMBean;
import com.galtaren.system.configuration.JNDIEntryC;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The JMS configuration read from an XML document (by default com/galtaren/jmsx/JMSMBean.xml):
 * <pre>
 * &lt;IdcJMSMBean&gt;
 *   &lt;IsUpdateExisting&gt;false&lt;/IsUpdateExisting&gt;
 *   &lt;VirtualServerType&gt;...&lt;/VirtualServerType&gt;
 *   &lt;BrokerList&gt;&lt;Broker id="..."&gt;...&lt;/Broker&gt;&lt;/BrokerList&gt;
 *   &lt;DestinationList&gt;
 *     &lt;Queue&gt;&lt;JNDIName/&gt;&lt;JMSName/&gt;&lt;Broker/&gt;&lt;Monitor/&gt;&lt;deliveryMode/&gt;&lt;priority/&gt;&lt;timeToLive/&gt;&lt;/Queue&gt;
 *     &lt;Topic&gt;...&lt;/Topic&gt;
 *   &lt;/DestinationList&gt;
 * &lt;/IdcJMSMBean&gt;
 * </pre>
 * Every broker and destination of the document belongs to this server. The database loader of
 * the JMS configuration reads the same document.
 */
public class JMSXMLMBeanC extends JMSMBeanC {
    private static Log log = LogFactory.getLog(JMSXMLMBeanC.class);

    public static final String DEFAULT_CONFIG = "com/galtaren/jmsx/JMSMBean";

    /**
     * This object holds the document; init and the readers below return early or work only when it
     * is present.
     */
    private final IdcXMLMBean xml;
    /**
     * LinkedHashMap keeps document order for getBrokerList, getDestinationList and the
     * similar-broker and global lists.
     */
    private final Map<String, JMSBroker> brokers = new LinkedHashMap<String, JMSBroker>();
    private final Map<String, JNDIEntry> destinations = new LinkedHashMap<String, JNDIEntry>();

    private JMSXMLMBeanC(String configName) {
        xml = new IdcXMLMBean(JMSXMLMBeanC.class.getName(), configName);
    }

    /**
     * @return the JMS MBean of this server, read from the default document
     */
    public static synchronized JMSMBeanC _getInstance() {
        // instance is shared with JMSMBeanC. If any concrete class has already set it, that
        // instance is returned unchanged.
        if (instance == null) {
            instance = getXMLMBeanInstance();
        }
        return instance;
    }

    public static JMSXMLMBeanC getXMLMBeanInstance() {
        return getXMLMBeanInstance(DEFAULT_CONFIG);
    }

    /**
     * @param configName the configuration name of the document (see XMLConfigLoader)
     * @return the JMS configuration of that document
     */
    public static JMSXMLMBeanC getXMLMBeanInstance(String configName) {
        // Each call builds a new object and reads the document again. It does not become the
        // instance, but its init still writes to the static caches shared by all instances.
        JMSXMLMBeanC mbean = new JMSXMLMBeanC(configName);
        mbean.init();
        return mbean;
    }

    public electric.xml.Document getDocument() {
        return xml.getDocument();
    }

    /**
     * Reads the brokers and destinations of the document.
     */
    public void init() {
        // Without a document the maps stay empty. isUpdateExisting, getVirtualServerType and
        // getBrokerListElements call getDocument without this check.
        if (getDocument() == null) {
            return;
        }
        for (Elements e = getBrokerListElements(); e.hasMoreElements(); ) {
            JMSBroker broker = new JMSXMLBrokerC(e.next());
            // Brokers are keyed by short name, so a later duplicate replaces the earlier one in
            // both maps.
            brokers.put(broker.getShortName(), broker);
            brokerCache.put(broker.getShortName(), broker);
        }
        // Destinations are read after brokers because each one resolves its Broker element in
        // brokers.
        readDestinations("/IdcJMSMBean/DestinationList/Queue", true);
        readDestinations("/IdcJMSMBean/DestinationList/Topic", false);
    }

    private void readDestinations(String path, boolean queue) {
        for (Elements e = getDocument().getElements(new XPath(path)); e.hasMoreElements(); ) {
            Element element = e.next();
            // A Queue or Topic without a JNDIName element is skipped without a log entry.
            if (element.getElement("JNDIName") == null) {
                continue;
            }
            JNDIEntryC entry = new JNDIEntryC();
            entry.setJndiName(element.getString("JNDIName").trim());
            entry.setJmsName(element.getString("JMSName").trim());
            entry.setQueueEntry(queue);
            // Scope is LOCAL when the element is absent.
            entry.setScope(element.getElement("Scope") != null ? element.getString("Scope").trim() : JNDIEntryC.SCOPE_TYPE_LOCAL);
            // The broker is looked up by short name among the document's brokers only. An unknown
            // or missing name drops the destination from every cache.
            JMSBroker broker = element.getElement("Broker") != null ? brokers.get(element.getString("Broker").trim()) : null;
            if (broker == null) {
                log.error("JMSXMLMBeanC : destination " + entry.getJndiName() + " names no broker of the document");
                continue;
            }
            entry.setJmsBroker(broker);
            if (element.getElement("Monitor") != null) {
                entry.setMonitorEntry(element.getString("Monitor").trim());
            }
            // timeToLive, deliveryMode and priority keep the JNDIEntryC defaults when their
            // elements are absent.
            if (element.getElement("timeToLive") != null) {
                entry.setTimeToLive(element.getElement("timeToLive").getInt());
            }
            if (element.getElement("deliveryMode") != null) {
                entry.setDeliveryMode(element.getElement("deliveryMode").getInt());
            }
            if (element.getElement("priority") != null) {
                entry.setPriority(element.getElement("priority").getInt());
            }
            // A later duplicate JNDI name replaces the earlier entry in destinations and
            // jndiEntryCache.
            destinations.put(entry.getJndiName(), entry);
            jndiEntryCache.put(entry.getJndiName(), entry);
            // Example: broker B1 and JMS name Q.ORDERS give the key "B1$~~%Q.ORDERS". Only init
            // fills this map; add, refresh and remove leave it unchanged.
            jmsNameJndiEntryCache.put(broker.getShortName() + "$~~%" + entry.getJmsName(), entry);
        }
    }

    /**
     * @return the Broker elements of the document
     */
    public Elements getBrokerListElements() {
        return getDocument().getElements(new XPath("/IdcJMSMBean/BrokerList/Broker"));
    }

    /**
     * @return whether the loader may update existing LOCAL entries (IsUpdateExisting)
     */
    public boolean isUpdateExisting() {
        Element e = getDocument().getElement(new XPath("/IdcJMSMBean/IsUpdateExisting"));
        // Only "true" in any case, with surrounding whitespace ignored, enables updates; an absent
        // element means false.
        return e != null && "true".equalsIgnoreCase(e.getString().trim());
    }

    /**
     * @return the virtual server types named by the document, or null when it names none
     */
    public String[] getVirtualServerType() {
        Elements e = getDocument().getElements(new XPath("/IdcJMSMBean/VirtualServerType"));
        // No elements gives null, not an empty array.
        if (e.size() == 0) {
            return null;
        }
        String[] types = new String[e.size()];
        // The array is sized from e.size(), so it is filled in document order with one slot per
        // element.
        for (int i = 0; e.hasMoreElements(); i++) {
            types[i] = e.next().getString().trim();
        }
        return types;
    }

    public void addBroker(JMSBroker broker) {
        // This replaces any broker with the same short name, then binds its JNDI objects and
        // builds its connection factories. refreshBroker does exactly the same.
        brokers.put(broker.getShortName(), broker);
        brokerCache.put(broker.getShortName(), broker);
        JmsJndiInit.getInstance().handleBroker(broker);
        HiPerfJMSManager.getInstance().initConnectionFatcoriesForBroker(broker);
    }

    public void refreshBroker(JMSBroker broker) {
        addBroker(broker);
    }

    public void removeBroker(String brokerID) {
        // The key is the short name. Destinations that name this broker are left in place.
        brokers.remove(brokerID);
        brokerCache.remove(brokerID);
    }

    public void addJNDIEntry(JNDIEntry jndiEntry) {
        // The maps are updated first, so the JNDI binding and the listener reset below see the new
        // entry.
        destinations.put(jndiEntry.getJndiName(), jndiEntry);
        jndiEntryCache.put(jndiEntry.getJndiName(), jndiEntry);
        // The manager's destination of that name is dropped before the binding is redone.
        // resetListeners then reattaches the listeners to the new entry.
        HiPerfJMSManager.getInstance().removeDestination(jndiEntry.getJndiName());
        if (jndiEntry.isQueueEntry()) {
            JmsJndiInit.getInstance().handleQueueDestination(jndiEntry);
        } else {
            JmsJndiInit.getInstance().handleTopicDestination(jndiEntry);
        }
        HiPerfJMSManager.getInstance().resetListeners(jndiEntry.getJndiName());
    }

    public void refreshJNDIEntry(JNDIEntry jndiEntry) {
        addJNDIEntry(jndiEntry);
    }

    public void removeJNDIEntry(String jndiEntryID) {
        // The key is the JNDI name.
        destinations.remove(jndiEntryID);
        jndiEntryCache.remove(jndiEntryID);
        HiPerfJMSManager.getInstance().removeDestination(jndiEntryID);
    }

    public Collection<JMSBroker> getBrokerList() {
        return brokers.values();
    }

    public JMSBroker getBroker(String name) {
        return brokers.get(name);
    }

    public JMSBroker getDefaultBroker() {
        String name = JMSPropertiesMBeanC.getInstance().getDefaultBrokerName();
        return name != null ? brokers.get(name) : null;
    }

    /**
     * Every destination here belongs to this server, so both list methods return the same live
     * view of the map. It changes when entries are added or removed.
     */
    public Collection<JNDIEntry> getAllDestinationList() {
        return destinations.values();
    }

    public Collection<JNDIEntry> getDestinationList() {
        return destinations.values();
    }

    public JNDIEntry getDestination(String name) {
        return destinations.get(name);
    }

    public Collection<JNDIEntry> getMonitorEntries(String monitorType) {
        Collection<JNDIEntry> monitors = new ArrayList<JNDIEntry>();
        for (JNDIEntry jndiEntry : destinations.values()) {
            // monitorType must not be null; entries without a monitor entry never match.
            if (monitorType.equals(jndiEntry.getMonitorEntry())) {
                monitors.add(jndiEntry);
            }
        }
        return monitors;
    }

    /**
     * The brokers with the same broker URL as the named one.
     */
    public ArrayList<String> getSimilarBrokerList(String brokerName) {
        ArrayList<String> list = new ArrayList<String>();
        JMSBroker base = brokers.get(brokerName);
        // An unknown name gives an empty list. A broker without brokerURL matches only itself.
        String url = base != null ? base.getBeanProperty("brokerURL") : null;
        for (JMSBroker broker : brokers.values()) {
            if (broker == base || (url != null && url.equals(broker.getBeanProperty("brokerURL")))) {
                list.add(broker.getShortName());
            }
        }
        return list;
    }

    public Collection<JMSBroker> getGlobalBrokers() {
        Collection<JMSBroker> global = new ArrayList<JMSBroker>();
        String prefix = JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix();
        for (JMSBroker broker : brokers.values()) {
            // The prefix must not be null, or startsWith throws.
            if (broker.getShortName().startsWith(prefix)) {
                global.add(broker);
            }
        }
        return global;
    }

    public String getInitialContextFactory() {
        return JMSPropertiesMBeanC.getInstance().getInitialContextFactory();
    }

    public String getProviderURL() {
        return JMSPropertiesMBeanC.getInstance().getProviderURL();
    }

    /**
     * The JMS.SYSTEM.PROPERTIES pairs "key,value", separated by "JMS.SYSTEM.PROPERTIES".
     */
    public Properties getSystemProperties() {
        Properties map = new Properties();
        String properties = JMSPropertiesMBeanC.getInstance().getSystemProperties();
        if (properties != null) {
            // split takes a regular expression, so each dot of the separator matches any
            // character. Example: "a,1JMS.SYSTEM.PROPERTIESb,x,y" gives a=1 and b="x,y".
            for (String pair : properties.split("JMS.SYSTEM.PROPERTIES")) {
                int comma = pair.indexOf(',');
                // A pair without a comma, or with the comma first (no key), is dropped.
                if (comma > 0) {
                    map.put(pair.substring(0, comma), pair.substring(comma + 1));
                }
            }
        }
        return map;
    }
}
