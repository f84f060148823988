/*
 * Static access point for monitors. Each public static getter delegates to a protected instance
 * method on the shared current factory, so a subclass assigned to current can supply other
 * implementations. The database and JMS getters build a new monitor on every call, while the MBean
 * and server are created on first request and then reused.
 */
package com.galtaren.system.monitor;

import com.galtaren.util.Factory;

public class MonitorFactory extends Factory{

    protected static MonitorFactory current = new MonitorFactory();

    protected MonitorServer server = null;
    protected MonitorMBean monitorMBean = null;

    protected SystemMonitor _getDatabaseMonitor(){
        return new DatabaseMonitorC();
    }

    public static SystemMonitor getDatabaseMonitor(){
        return current._getDatabaseMonitor();
    }
    protected SystemMonitor _getJMSMonitor(){
        return new JMSMonitorC();
    }
    public static SystemMonitor getJMSMonitor(){
        return current._getJMSMonitor();
    }
    protected MonitorMBean _getMonitorMBean(){
        if(monitorMBean == null){
            monitorMBean = new MonitorMBeanC();
        }
        return monitorMBean;
    }
    public static MonitorMBean getMonitorMBean(){
        return current._getMonitorMBean();
    }
    protected MonitorServer _getMonitorServer(){
        if(server == null){
            server = new MonitorServerC();
        }
        return server;
    }
    public static MonitorServer getMonitorServer(){
        return current._getMonitorServer();
    }


}
