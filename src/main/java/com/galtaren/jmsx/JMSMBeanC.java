package com.galtaren.jmsx;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The JMS configuration: the brokers and the JNDI entries (destinations) of this server, and the
 * JMS properties of {@link JMSPropertiesMBeanC}.
 * <p>
 * The concrete class is named by the JMSMBEAN.CLASS property: {@link JMSDBMBeanC}, which reads
 * the configuration from the database, or {@link JMSXMLMBeanC}, which reads it from the
 * JMSMBean.xml document; the database one is taken when the property names no such class.
 */
public abstract class JMSMBeanC {
    /**
     * The logger is only used to report a failure to make the instance in getInstance.
     */
    private static Log log = LogFactory.getLog(JMSMBeanC.class);

    /**
     * The instance; each concrete class sets it when it is made.
     */
    protected static JMSMBeanC instance = null;

    /**
     * All brokers, keyed by GUID (database) or short name (XML).
     */
    protected static Map<String, JMSBroker> brokerCache = new HashMap<String, JMSBroker>();

    /**
     * All JNDI entries, keyed by GUID (database) or JNDI name (XML).
     */
    protected static Map<String, JNDIEntry> jndiEntryCache = new HashMap<String, JNDIEntry>();

    /**
     * The JNDI entries of this server, keyed by broker short name, "$~~%" and JMS name.
     */
    protected static Map<String, JNDIEntry> jmsNameJndiEntryCache = new HashMap<String, JNDIEntry>();

    /**
     * Returns the instance, making it first through the static _getInstance() of the class that
     * the JMSMBEAN.CLASS property names.
     */
    public static synchronized JMSMBeanC getInstance() {
        // Each concrete class also sets instance itself when it is made, so once one exists, later
        // calls skip the reflective lookup.
        if (instance == null) {
            Class cls = JMSPropertiesMBeanC.getInstance().getJMSMBeanClass();
            // A class that is unset or does not extend JMSMBeanC falls back to the database class
            // instead of failing.
            if (cls == null || !JMSMBeanC.class.isAssignableFrom(cls)) {
                cls = JMSDBMBeanC.class;
            }
            try {
                // getMethod finds only public methods, so _getInstance must be public, static and
                // take no arguments; invoke(null) works only for a static method.
                Method m = cls.getMethod("_getInstance");
                instance = (JMSMBeanC) m.invoke(null);
            } catch (Exception e) {
                // instance stays null after a failure, so this call returns null and the next call
                // tries again.
                log.error("JMSMBeanC.getInstance : cannot make the JMS MBean " + cls.getName(), e);
            }
        }
        return instance;
    }

    /**
     * Reads the brokers and JNDI entries into the caches.
     */
    public abstract void init();

    /**
     * The add and refresh methods change the configuration while the server runs. The remove
     * methods take the cache key (GUID or name), not the object.
     */
    public abstract void addBroker(JMSBroker broker);

    public abstract void refreshBroker(JMSBroker broker);

    public abstract void removeBroker(String brokerID);

    public abstract void addJNDIEntry(JNDIEntry jndiEntry);

    public abstract void refreshJNDIEntry(JNDIEntry jndiEntry);

    public abstract void removeJNDIEntry(String jndiEntryID);

    /**
     * @return the brokers of this server
     */
    public abstract Collection<JMSBroker> getBrokerList();

    /**
     * @return the broker of this server with that short name, or null
     */
    public abstract JMSBroker getBroker(String name);

    /**
     * @return the default broker (JMS.BROKER.DEFAULT), or null
     */
    public abstract JMSBroker getDefaultBroker();

    /**
     * @return the JNDI entries of every server
     */
    public abstract Collection<JNDIEntry> getAllDestinationList();

    /**
     * @return the JNDI entries of this server
     */
    public abstract Collection<JNDIEntry> getDestinationList();

    /**
     * @return the JNDI entry of this server with that JNDI name, or null
     */
    public abstract JNDIEntry getDestination(String name);

    /**
     * @return the JNDI entries of this server whose monitor entry is the given type
     */
    public abstract Collection<JNDIEntry> getMonitorEntries(String monitorType);

    /**
     * @return the short names of the brokers that connect to the same physical broker as the
     * named one
     */
    public abstract ArrayList<String> getSimilarBrokerList(String brokerName);

    /**
     * @return the global brokers (IDC.GLOBAL.BROKER.PREFIX)
     */
    public abstract Collection<JMSBroker> getGlobalBrokers();

    /**
     * @return the JNDI initial context factory class of the JMS provider
     */
    public abstract String getInitialContextFactory();

    /**
     * @return the JNDI provider URL
     */
    public abstract String getProviderURL();

    /**
     * @return the system properties set for the JMS provider (JMS.SYSTEM.PROPERTIES)
     */
    public abstract Properties getSystemProperties();
}
