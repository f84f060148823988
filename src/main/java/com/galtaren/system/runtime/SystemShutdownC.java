/*
 * Runs every shutdown class configured for a named set, in list order, and joins their results
 * into one string. It asks the server MBean for the class name list twice: once only to log each
 * name with its index, then again to load each class, create it through its no-arg constructor and
 * call its shutdown method. A failure in one class is logged and the loop moves on to the next
 * class.
 */
package com.galtaren.system.runtime;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;

import java.util.Hashtable;
import java.util.ListIterator;

public class SystemShutdownC implements Runnable, ShutdownTask {
	protected Log log = LogFactory.getLog(this.getClass());
	/**
	 * default no-arg constructor
	 */
	public SystemShutdownC() {
	}

	/* (non-Javadoc)
	 * @see com.galtaren.system.runtime.ShutdownTask#shutdown(String, Hashtable)
	 */
	public String shutdown(String aName, Hashtable args) {
		// A null name falls back to the default set.
		if ( aName == null ) aName = "SystemShutdown";
		
		log.info("Integral shutdown classes for "+aName);
		
		String result = "";
		int i=0;
		log.info(" preparing: ");
		ListIterator shutdownClasses = ConfigurationFactory.getServerMBean().getShutdownClasses(aName).listIterator();
		while (shutdownClasses.hasNext()) 
		{
			String className = (String)shutdownClasses.next();
			log.info("\tshutdown class #"+i+":\t"+className);
			i++;
		}
		
		i=0;
		log.info(" start loading: ");
		shutdownClasses = ConfigurationFactory.getServerMBean().getShutdownClasses(aName).listIterator();
		while (shutdownClasses.hasNext()) 
		{
			String className = (String)shutdownClasses.next();
			log.info("\tshutdown class #"+i+":\t"+className); 
			try 
			{
				Class aClass = Class.forName(className);
				ShutdownTask task = (ShutdownTask) aClass.newInstance();
				// Each result is followed by ", ", so tasks returning "a" and "b" give "a, b, ",
				// and a failing task adds nothing. Each task gets null arguments, not the args
				// passed in here.
				result += task.shutdown(aName,null)+", ";
			} 
			catch (ClassCastException cce) 
			{
				log.error("\terror running "+className+": "+cce);
			}
			catch (RuntimeException rte) 
			{
				log.error("\terror running "+className+": "+rte);
			}
			catch (Exception e) 
			{
				log.error("\terror running "+className+": "+e);
			}
			catch (Throwable tr) 
			{
				log.error("\terror running "+className+": "+tr);
			}
			
			i++;
		}
		log.info("Completed loading Integral shutdown classes ");
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		log.info(shutdown("SystemShutdown",null));
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		SystemShutdownC systemShutdown = new SystemShutdownC();
		systemShutdown.shutdown("SystemShutdown",null);
	}

}
