package com.galtaren.jmsx;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.startup.jboss.JBossMDBHandlerC;
import com.galtaren.system.configuration.ConfigurationFactory;

import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * Resets the JMS connections of the message-driven beans: it stops and starts again the delivery
 * of the MDB invokers (see {@link JBossMDBHandlerC}) of a broker or of a destination. An invoker
 * names its broker and destination in the "broker" and "destination" keys of its object name;
 * one without them is reset for every broker and destination.
 */
public class JMSMDBServiceManagerC {
    private static Log log = LogFactory.getLog(JMSMDBServiceManagerC.class);

    private static final JMSMDBServiceManagerC instance = new JMSMDBServiceManagerC();

    private JMSMDBServiceManagerC() {
    }

    public static JMSMDBServiceManagerC getInstance() {
        return instance;
    }

    /**
     * Resets the MDBs that listen on destinations of the broker.
     */
    public void resetAllMDBConnections(String brokerId) {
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
                if (property == null || property.equals(value)) {
                    JBossMDBHandlerC.stopDelivery(invoker.getObjectName());
                    JBossMDBHandlerC.startDelivery(invoker.getObjectName());
                }
            }
        } catch (Exception e) {
            log.error("JMSMDBServiceManagerC : error resetting the MDBs of " + key + " " + value, e);
        }
    }
}
