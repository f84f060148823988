/*
 * Runs every startup class configured for a named set, in list order, and records how long each
 * one took. It marks the server MBean as STARTING, logs the configured class names at debug level,
 * then fetches the list again and, for each name, loads the class, creates it with its no-arg
 * constructor and calls its startup method. A failure in one class is logged and does not stop the
 * loop. After the loop it logs the timings and sets the server fully started, even if some classes
 * failed.
 */
package com.galtaren.system.runtime;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

public class SystemStartupC implements Runnable, StartupTask {
    protected Log log = LogFactory.getLog(this.getClass());
    
    public SystemStartupC() {
    }

    /* (non-Javadoc)
     * @see com.galtaren.system.runtime.StartupTask#startup(java.lang.String, java.util.Hashtable)
     */
    public String startup(String aName, Hashtable args) {
        if ( aName == null ) aName = "SystemStartup";
        
        if (log.isDebugEnabled()) log.debug("SS.startup : Integral startup classes for "+aName);
        
        // Set before any task runs; the fully started flag is set only after the last task has
        // been tried.
        ConfigurationFactory.getServerMBean().setState("STARTING");
        
        String result = "";
        ListIterator startupClasses = ConfigurationFactory.getServerMBean().getStartupClasses(aName).listIterator();
        int i=0;
        if (log.isDebugEnabled()) log.debug("SS.startup : preparing: ");
        while (startupClasses.hasNext())                            // print out a note of the classes to be called
        {
            String className = (String)startupClasses.next();
            if (log.isDebugEnabled()) log.debug("\tstartup class #"+i+":\t"+className);
            i++;
        }
        if (log.isDebugEnabled()) log.info("SS.startup : start loading: ");
        // Insertion order keeps the timings in the order the tasks ran. The keys are simple class
        // names, so two classes with the same simple name in different packages keep only the
        // later timing.
        Map<String, Long> timingMap = new LinkedHashMap(30);
        startupClasses = ConfigurationFactory.getServerMBean().getStartupClasses(aName).listIterator();
        i=0;
        while (startupClasses.hasNext()) 
        {
            String className = (String)startupClasses.next();
            if (log.isDebugEnabled()) log.debug("\tstartup class #"+i+":\t"+className);
            try 
            {
                Class  aClass = Class.forName(className);          // load the class
                StartupTask task = (StartupTask) aClass.newInstance();
                long t0 = System.currentTimeMillis();
                // Tasks get null arguments rather than the args passed in. Each result is followed
                // by ", ".
                result += task.startup(aName,null)+", ";           // run the startup code
                // The timing covers only the startup call, not class loading or construction. It
                // is recorded only when the call returns normally.
                timingMap.put(aClass.getSimpleName(), (System.currentTimeMillis() - t0));
            } 
            catch (ClassNotFoundException cnfe) 
            {
            	// a missing mapping startup class is not reported on an Oracle server
            	if(!ConfigurationFactory.getServerMBean().isOracleServer() || !("com.galtaren.xml.mapping.startup.MappingStartupC".equals(className))) {
            		try {
            			log.error("\terror running "+className+": "+cnfe);
            		} catch (Exception ne) {
            			// If logging itself fails, the stack trace is printed instead.
            			ne.printStackTrace();
            		}
            	}
            }
            catch (ClassCastException cce) 
            {
                log.error("\terror running "+className+": "+cce,cce);
            }
            catch (RuntimeException rte) 
            {
                log.error("\terror running "+className+": "+rte,rte);
            }
            catch (Exception e) 
            {
                   log.error("\terror running "+className+": "+e,e);
            }
            catch (Throwable tr) 
            {
                log.error("\terror running "+className+": "+tr,tr);
            }
            i++;
        }
        if (log.isDebugEnabled()) log.debug("SS.startup : completed loading: ");
        log.info(new StringBuilder(500).append("SS.startup : startup classes for name=").
                append(aName).append(",timing=").append(timingMap).toString()
        );
        ConfigurationFactory.getServerMBean().setFullyStarted(true);  // fire off notification
        return result;
    }
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        log.info(startup("SystemStartup",null));
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        String name = "SystemStartup";
        SystemStartupC systemStartup = new SystemStartupC();
        for (int i = 0; i < args.length; i++) {
            if(args[i].equalsIgnoreCase("-set")){
                // -set takes the next argument as the set name and skips over it, so "-set Web"
                // gives "Web". If -set appears twice, the later value wins. A trailing -set with
                // no value throws an index exception.
                name = args[++i];
            }
        }
        systemStartup.startup(name,null);
    }
}
