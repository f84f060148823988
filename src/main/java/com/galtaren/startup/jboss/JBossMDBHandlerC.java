package com.galtaren.startup.jboss;

import com.galtaren.jmsx.JMSMDBServiceManagerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * This class starts delivery of MDBs.
 * <br/><br/>
 * It is used as a startup class and
 * also gives utility methods to other classes.
 */
public class JBossMDBHandlerC
    implements StartupTask {
    /**
     * MDB Invoker object name.
     */
    public static String MDB_INVOKER_OBJECTNAME =
        "jboss.j2ee:*,plugin=invoker,service=EJB";

    /**
     * Logger
     */
    protected static Log log = LogFactory.getLog(JBossMDBHandlerC.class);

    /**
     * This method start delivery of all the MDBs in a context.
     *
     * @param aName Task name
     * @param args  params
     */
    public String startup(String aName, Hashtable args) {
        // Always reports SUCCESS, because deploy() and startDelivery() catch and log their own
        // failures instead of throwing.
        JMSMDBServiceManagerC.getInstance().deploy();
        startDelivery();
        return "SUCCESS";
    }

    /**
     * starts delivery on a given MDB.
     *
     * @param objectName Name of the MDB
     */
    public static void startDelivery(ObjectName objectName) {
        // Failures from the MBean server or the invoke are logged and swallowed, so callers never
        // learn that delivery did not start.
        try {
            ConfigurationFactory.
                getMBeanServer().
                invoke(objectName, "startDelivery", null, null);
            if (log.isDebugEnabled()) {
                log.debug("JBossMDBHandlerC: Successfully started delivery of " +
                    objectName);
            }
        }
        catch (Exception e) {
            log.error("JBossMDBHandlerC: Could not start delivery of " +
                objectName, e);
        }
    }

    /**
     * stops delivery on a given MDB.
     *
     * @param objectName name of the MDB.
     */
    public static void stopDelivery(ObjectName objectName) {
        // Like startDelivery, errors are only logged; the caller cannot tell whether delivery
        // actually stopped.
        try {
            ConfigurationFactory.
                getMBeanServer().invoke(objectName, "stopDelivery", null, null);
            if (log.isDebugEnabled()) {
                log.debug("JBossMDBHandlerC: Successfully stopped delivery of " +
                    objectName);
            }
        }
        catch (Exception e) {
            log.error("JBossMDBHandlerC: Could not stop delivery of " +
                objectName, e);
        }
    }

    /**
     * Starts delivery on every invoker MBean matching MDB_INVOKER_OBJECTNAME; an empty query
     * result does nothing.
     */
    public static void startDelivery() {
        try {
            MBeanServer mbeanServer = ConfigurationFactory.getMBeanServer();
            ObjectName filter = new ObjectName(MDB_INVOKER_OBJECTNAME);
            // The wildcard pattern matches any jboss.j2ee invoker with plugin=invoker and
            // service=EJB, whatever its other key properties.
            Set results = mbeanServer.queryMBeans(filter, null);
            Iterator iter = results.iterator();
            ObjectInstance obj;
            while (iter.hasNext()) {
                obj = (ObjectInstance)iter.next();
                // An exception here is logged for this invoker and the loop goes on with the rest.
                try {
                    mbeanServer.invoke(obj.getObjectName(), "startDelivery", null, null);
                    if (log.isDebugEnabled())
                        log.debug("JBossMDBHandlerC: Successfully started delivery of " +
                            obj.getObjectName());
                }
                catch (Exception e) {
                    log.error("JBossMDBHandlerC: Could not start delivery of " +
                        obj.getObjectName(), e);
                }

            }
        }
        catch (Exception e) {
            log.error("JBossMDBHandlerC: Could not start delivery of " + "MDB invokers",
                e);
        }
    }

    /**
     * Mirror of startDelivery(); a failure on one invoker is likewise logged and the rest go on.
     */
    public static void stopDelivery() {
        try {
            MBeanServer mbeanServer = ConfigurationFactory.getMBeanServer();
            ObjectName filter = new ObjectName(MDB_INVOKER_OBJECTNAME);
            Set results = mbeanServer.queryMBeans(filter, null);
            Iterator iter = results.iterator();
            ObjectInstance obj;
            while (iter.hasNext()) {
                obj = (ObjectInstance)iter.next();
                try {
                    mbeanServer.invoke(obj.getObjectName(), "stopDelivery", null, null);
                    if (log.isDebugEnabled())
                        log.debug("JBossMDBHandlerC: Successfully stopped delivery of " +
                            obj.getObjectName());
                }
                catch (Exception e) {
                    log.error("JBossMDBHandlerC: Could not stop delivery of " +
                        obj.getObjectName(), e);
                }
            }
        }
        catch (Exception e) {
            log.error("JBossMDBHandlerC: Could not stop delivery of " + "MDB invokers",
                e);
        }
    }


}
