/*
 * Holds the system monitors in a list. init reads monitor entries from the IdcSystemMonitor XML
 * configuration and creates each one through a static factory method or a no-argument constructor.
 * It then applies the configured settings and registers the monitor. isHealthy reports false on
 * the first unhealthy monitor that is fatal on error; unhealthy non-fatal monitors leave the
 * result true.
 */
package com.galtaren.system.monitor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.XMLConfigLoader;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MonitorServerC
implements MonitorServer
{
  protected Log log = LogFactory.getLog(getClass());

  private List monitors = new ArrayList(5);

  public MonitorServerC()
  {
  }

  public List getSystemMonitors()
  {
    // Returns a copy, so callers can iterate while monitors are added or removed, and changes to
    // the copy leave the registry alone.
    return new ArrayList(monitors);
  }

  public void addSystemMonitor(SystemMonitor aMonitor)
  {
    monitors.add(aMonitor);
  }

  public void removeSystemMonitor(SystemMonitor aMonitor)
  {
    monitors.remove(aMonitor);
  }

  public boolean isHealthy()
  {
    boolean state = true;
    try{
      Iterator it = monitors.iterator();
      while(it.hasNext()){
        SystemMonitor monitor = (SystemMonitor)it.next();
        if(!monitor.isHealthy()){
          // Unhealthy monitors that are not fatal on error are passed over.
          if(monitor.isFatalOnError()){
            return false;
          }
        }
      }
	}catch(Exception e){
		// errors are ignored; the state found so far is reported
	}
    return state;
  }
  public void init()
  {
    //parse xml
    //create system monitors
    //add to monitors list

    Document xml = XMLConfigLoader.getInstance().getConfig("com/galtaren/system/monitor/IdcSystemMonitor");

    Elements monitors = xml.getElements(new XPath("IdcSystemMonitor/Monitor"));
    while(monitors.hasMoreElements()){

      Element xmlMonitor = monitors.next();
      String uri = xmlMonitor.getAttribute("URI");
      String name = xmlMonitor.getAttribute("name");

      SystemMonitor monitor = null;

      try{
        //create custom object
        //uri is on form class#staticFactoryMethod

        int pos = uri.indexOf('#');
        if(pos > 0){
          String clzName = uri.substring(0, pos);
          String methodName = uri.substring(pos+1);

          Class clz = Class.forName(clzName);
          Method method = clz.getMethod(methodName);
          // A null target works here only because the factory method is static.
          monitor = (SystemMonitor)method.invoke(null);
        }else{
          //class name only
          Class clz = Class.forName(uri);
          monitor = (SystemMonitor)clz.newInstance();
        }

        // A factory method that returns null is skipped without a log entry.
        if(monitor != null){
          monitor.setName(name);
          // These values replace whatever the monitor's constructor set, such as
          // DatabaseMonitorC's MBean-based interval; if any element is missing, the call throws
          // and the monitor is not registered.
          String description = xmlMonitor.getElement("description").getString();
          monitor.setDescription(description);
          long interval = xmlMonitor.getElement("interval").getLong();
          monitor.setInterval(interval);
          long failureInterval = xmlMonitor.getElement("failureInterval").getLong();
          monitor.setFailureInterval(failureInterval);
          int retryCount = xmlMonitor.getElement("retryCount").getInt();
          monitor.setRetryCount(retryCount);
          boolean fatalOnError = xmlMonitor.getElement("fatalOnError").getBoolean();
          monitor.setFatalOnError(fatalOnError);

          addSystemMonitor(monitor);

          log.info("MonitorServer: registered system monitor name=" + name + ", URI=" + uri);
        }
      }catch(Exception e){
        // A failed entry is logged and the loop goes on to the next one.
        log.error("IdcCustomMBeanRegistryC: error creating system monitor " + uri, e);
      }
    }
  }
  public static void main(String[] args)
  {
    MonitorServer server = MonitorFactory.getMonitorServer();
    server.init();
  }
}
