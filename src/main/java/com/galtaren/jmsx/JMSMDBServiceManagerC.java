package com.galtaren.jmsx;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.XMLConfigLoader;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * Deploys the message-driven beans and resets their JMS connections.
 * <p>
 * The beans are listed in the MDB document com/galtaren/jmsx/JMSMDB.xml
 * (&lt;MDBList&gt;&lt;MDB name="..." class="..." destination="JNDI name" selector="..."/&gt;&lt;/MDBList&gt;);
 * deploy registers an {@link MDBInvokerC} for each with the server's MBean server, named in the
 * MDB invoker domain of {@link JBossMDBHandlerC} with its broker and destination, and
 * JBossMDBHandlerC starts their delivery.
 * <p>
 * A reset stops and starts again the delivery of the invokers of a broker or of a destination.
 * An invoker names its broker and destination in the "broker" and "destination" keys of its
 * object name; one without them is reset for every broker and destination.
 */
public class JMSMDBServiceManagerC {
    private static Log log = LogFactory.getLog(JMSMDBServiceManagerC.class);

    /**
     * This is a configuration name without the .xml suffix, resolved by XMLConfigLoader.
     */
    public static final String MDB_CONFIG = "com/galtaren/jmsx/JMSMDB";

    /**
     * Made eagerly, so getInstance needs no lock.
     */
    private static final JMSMDBServiceManagerC instance = new JMSMDBServiceManagerC();

    private JMSMDBServiceManagerC() {
    }

    public static JMSMDBServiceManagerC getInstance() {
        return instance;
    }

    /**
     * Registers an invoker for each bean of the MDB document that is not registered yet.
     */
    public synchronized void deploy() {
        Document mdbs = XMLConfigLoader.getInstance().getConfig(MDB_CONFIG);
        // A missing MDB document deploys nothing and logs nothing.
        if (mdbs == null) {
            return;
        }
        MBeanServer server = ConfigurationFactory.getMBeanServer();
        for (Elements e = mdbs.getElements(new XPath("/MDBList/MDB")); e.hasMoreElements(); ) {
            Element mdb = e.next();
            String destination = mdb.getAttribute("destination");
            String selector = mdb.getAttribute("selector");
            try {
                JNDIEntry entry = JMSMBeanC.getInstance().getDestination(destination);
                // The bean name is used unquoted, so it must be a valid ObjectName value. The
                // destination is quoted: bean OrderMDB on jms/Orders gives
                // "...,binding=OrderMDB,destination="jms/Orders"".
                StringBuilder name = new StringBuilder("jboss.j2ee:service=EJB,plugin=invoker,binding=").append(mdb.getAttribute("name"))
                    .append(",destination=").append(ObjectName.quote(destination));
                // A destination unknown to the JMS configuration gets no broker key, so a reset of
                // any broker also resets it.
                if (entry != null && entry.getJmsBroker() != null) {
                    name.append(",broker=").append(ObjectName.quote(entry.getJmsBroker().getShortName()));
                }
                ObjectName objectName = new ObjectName(name.toString());
                // The isRegistered check makes deploy repeatable: a later call registers only
                // beans whose name is not yet taken.
                if (!server.isRegistered(objectName)) {
                    // An empty selector attribute is passed as null, so it is treated as having no
                    // selector.
                    server.registerMBean(new MDBInvokerC(mdb.getAttribute("name"), mdb.getAttribute("class"), destination,
                        selector != null && selector.length() > 0 ? selector : null), objectName);
                }
            } catch (Exception ex) {
                // A failing bean is logged and skipped; the remaining beans still deploy.
                log.error("JMSMDBServiceManagerC.deploy : cannot deploy MDB " + mdb.getAttribute("name"), ex);
            }
        }
    }

    /**
     * Resets the MDBs that listen on destinations of the broker.
     */
    public void resetAllMDBConnections(String brokerId) {
        // The value is compared with the "broker" key, which holds the broker short name set at
        // deploy.
        reset("broker", brokerId);
    }

    /**
     * Resets the MDBs that listen on the destination of the JNDI entry.
     */
    public void resetAllMDBConnections(JNDIEntry jndiEntry) {
        reset("destination", jndiEntry.getJndiName());
    }

    private void reset(String key, String value) {
        try {
            Set<ObjectInstance> invokers = ConfigurationFactory.getMBeanServer().queryMBeans(
                new ObjectName(JBossMDBHandlerC.MDB_INVOKER_OBJECTNAME), null);
            for (ObjectInstance invoker : invokers) {
                String property = invoker.getObjectName().getKeyProperty(key);
                // deploy quoted these values, so they are unquoted before the comparison.
                property = property != null ? ObjectName.unquote(property) : null;
                // An invoker without this key matches every value.
                if (property == null || property.equals(value)) {
                    // Stop must come first. startDelivery returns at once while a bean is active,
                    // so without the stop nothing would reconnect.
                    JBossMDBHandlerC.stopDelivery(invoker.getObjectName());
                    JBossMDBHandlerC.startDelivery(invoker.getObjectName());
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, so invokers after the failing one are not reset.
            log.error("JMSMDBServiceManagerC : error resetting the MDBs of " + key + " " + value, e);
        }
    }
}
