package com.galtaren.startup;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.runtime.StartupTask;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *    <code>RefreshMBeansWithDBValues</code> is a startupTask implementation can could be added in the 
 tasks to be executed at startup.
 ** Refreshes the registered MBeans with their properties from the database.
 *
 */
public class RefreshMBeansWithDBValues implements StartupTask {

	Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Setting this property is a side effect of building each instance, so it is set as soon as
	 * the task object exists, before startup runs.
	 */
	String prop = System.setProperty("REFRESH_MBEANS", "true");
	
	public String startup(String aName,  Hashtable args) {
		String result ="";
		StringBuilder sb = new StringBuilder(256);
		sb.append("RefreshMBeansWithDBValues.startup: - ");
		// Each listener is cast to IdcMBeanC, so a listener of any other type throws
		// ClassCastException and stops the refresh partway through.
		Collection listeners = WatchPropertyC.getListeners();
		Iterator iter= listeners.iterator();
		while(iter.hasNext()) {
			IdcMBean mbean = (IdcMBeanC)iter.next();
			sb.append("<br>Updating database properties for Mbean-> "  + mbean.getMBeanName());
			mbean.updateDatabasePropertiesInMBean();	
		}
		sb.append("<br><br><H1>Properties refreshed from database<H1>");
		
		// The HTML-formatted summary goes only to the debug log; callers always get the fixed
		// success message, even if no MBean was refreshed.
		result = sb.toString();
		if(log.isDebugEnabled()) {
			log.debug(result);
		}
		
		return "RefreshMBeansWithDBValues= Properties Refreshed from database sucessfully for MBean Collection.";
   	}

}
