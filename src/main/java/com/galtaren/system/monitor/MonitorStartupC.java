/*
 * Startup task that loads the monitors through the shared monitor server and starts each on its
 * own daemon thread named after the monitor, returning a message listing the monitors started.
 */
package com.galtaren.system.monitor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;
import java.util.Iterator;

public class MonitorStartupC
implements StartupTask
{
  protected Log log = LogFactory.getLog(getClass());

  public MonitorStartupC()
  {
  }
  public static void main(String[] args)
  {
    MonitorStartupC t = new MonitorStartupC();
    t.startup(null, null);
  }
  public String startup(String aName, Hashtable args)
  {
    String msg = "Integral5 System Monitors: ";
    //init
    MonitorFactory.getMonitorServer().init();
    //get list monitors
    Iterator monitors = MonitorFactory.getMonitorServer().getSystemMonitors().iterator();
    //for each monitor
    while(monitors.hasNext()){
      SystemMonitor monitor = (SystemMonitor)monitors.next();
      //start monitor
      try{
        Thread th = new Thread(monitor, monitor.getName());
        // Daemon threads do not keep the JVM running once the other threads end.
        th.setDaemon(true);
        th.start();
        msg += monitor.getName() + ", ";
      }catch(Exception e){
        log.error("MonitorStartup: error when starting system monitor " + monitor.getName(),e);
      }
    }
    // With monitors DatabaseMonitor and JMSMonitor this returns "Integral5 System Monitors:
    // DatabaseMonitor, JMSMonitor, ", trailing comma included.
    return msg;
  }

}
