package com.galtaren.system.configuration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.ShutdownTask;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * JBossShutdown is a JBoss MBean that service is triggered to run the shutdown hook classes
 * defined.
 */
public class JBossShutdown implements JBossShutdownMBean {
    
    /** Log for error logging, etc. */
    protected Log log = LogFactory.getLog(getClass());
    
    /**
     * Central constructor.
     */
    public JBossShutdown() {
        // The argument is passed to the log's setLevel as a raw number.
        log.setLevel(20000);
    }
    
    /** Registers the server shutdown notification listener with the MBean server. */
    public void create() throws Exception {
        try {
            log.info("Registering JBossShutdown handler for shutdown tasks.");
            MBeanServer server = ConfigurationFactory.getMBeanServer();
            // Listening on the JBoss server MBean is what allows the shutdown hooks to run when
            // the server stops.
            server.addNotificationListener(new ObjectName("jboss.system:type=Server"),
                    new JBossServerNotificationListener(), null, null);
        }
        catch (Exception e) {
            // Errors are only logged, not rethrown, so service creation succeeds even when no
            // listener was attached and the hooks will never run.
            log.error("Exception in adding JBossShutDownNotificationListener", e);
        }
    }
    
    /** See JBossShutdownMBean.start for details. */
    public void start() throws Exception {}
    
    /** See JBossShutdownMBean.stop for details. */
    public void stop() {}
    
    /**
     * This is the notification handler class which would receive shutdown notification from
     * MBeanServer.
     * 
     *  
     */
    private class JBossServerNotificationListener implements NotificationListener {
        
        /** See NotificationListener.handleNotification for details. */
        public void handleNotification(Notification not, Object handback) {
            
            // Only the server-stopped notification triggers the hooks. All other server
            // notifications are ignored.
            if (not.getType().equals("org.jboss.system.server.stopped")) {
                log
                        .info("###################### Server shutdown Called. Calling all shutdown hooks.");
                // now call the shutdown hooks
                callShutdownHooks();
                log.info("###################### Successfully called all mentioned shutdown hooks. "
                        + "Exiting...");
            }
        }
    }
    
    /**
     * This method calls each of the shutdown hook classes configured in the server MBean.
     */
    private void callShutdownHooks() {
        String result = "";
        
        // Hooks run in the configured order, each on a fresh instance created with a no-arg
        // constructor. Catching Throwable means a failing hook, even one that throws an Error,
        // does not stop the others.
        for (String classname : ConfigurationFactory.getServerMBean().getShutdownClasses()) {
            log.info("\tCalling Shutdown class # :\t" + classname);
            try {
                Class aClass = Class.forName(classname);
                ShutdownTask task = (ShutdownTask) aClass.newInstance();
                // The results are joined with a trailing ", ". Tasks that failed add nothing to
                // the text.
                result = result + task.shutdown(classname, null) + ", ";
            }
            catch (java.lang.ClassCastException cce) {
                log.error("\terror running shutdown task " + classname + ": " + cce);
            }
            catch (java.lang.RuntimeException rte) {
                log.error("\terror running shutdown task " + classname + ": " + rte);
            }
            catch (Exception e) {
                log.error("\terror running shutdown task " + classname + ": " + e);
            }
            catch (Throwable tr) {
                log.error("\terror running shutdown task " + classname + ": " + tr);
            }
        }
        log.info("Successfully shutdown following tasks : " + result);
    }
}
