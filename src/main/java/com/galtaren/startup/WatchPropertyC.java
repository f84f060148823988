package com.galtaren.startup;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryServiceC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.runtime.StartupTask;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class WatchPropertyC implements StartupTask {

	/**
	 * One daemon timer thread runs every scanner task in turn, and it does not keep the JVM alive.
	 */
	private static Timer timer = new Timer("PropertyWatch", true);
	private static Collection<IdcMBean> listeners = new Vector(50);
	private static Map<String, IdcMBean> listenersMap = new ConcurrentHashMap(50);

	Log log = LogFactory.getLog(this.getClass());
	static Log logStatic = LogFactory.getLog(WatchPropertyC.class);
	private static Log sysPropLog = LogFactory.getLog(SystemPropertyC.class);
	
	public static final String SYSTEM_PROP_MODIFY_OPERATION = "SYSTEM_PROP_MODIFY";
	public static final String SYSTEM_PROP_DELETED_KEY = "SystemPropertyDeleted";

	public String startup(String aName, Hashtable args) {
		String result = "System Startup";
		// reload only schedules the scanners; the first scan runs 5 ms later. Each listener is
		// initialized once here, at startup.
		reload();
		for (IdcMBean bean: listeners)
		{
			bean.initialize();
		}
		return result;
	}

	public static void addListener(IdcMBeanC mbean)
	{
		listeners.add(mbean);
		// The map is keyed by property source file. A second MBean with the same file replaces the
		// first in the map, but both stay in the list.
		listenersMap.put(mbean.getPropertySourceFile(), mbean);
	}

	public static Collection getListeners()
	{
		// return a copy of list to prevent modification to internal list
		return new ArrayList( listeners );
	}

	public static Map<String, IdcMBean> getListenerMap()
	{
		// return an unmodifiable view to prevent modification to internal map
		return Collections.unmodifiableMap(listenersMap);
	}
	public void reload() {
		String resourceName = "/" + IdcMBeanC.getLocalServerName() + ".properties";
		startScan(resourceName); //scans for a properties file of form as above in the ClassPath Variable. (server.properties)
		resourceName = "/" + IdcMBeanC.getLocalServerName() + "_local" + ".properties";
		startScan(resourceName);//scans for a properties file of form as above in the ClassPath Variable. (server_local.properties)
		startLogbackXMLScan(); //scans the logback.xml file.
			
	}

	private void startLogbackXMLScan() {
		String resourceName = "/logback.xml";
		XMLScannerTask task = new XMLScannerTask();
		try {
			// getResource returns null when logback.xml is not on the classpath, and the catch
			// handles the resulting exception.
			File xml_file = new File(getClass().getResource(resourceName).toURI()); //instantiate the logback file
			task.xml_file = xml_file;
			task.resourceName = resourceName;
		} catch (Exception e) {
			log.info("WatchPropertyC: startScan - failed loading properties file " + resourceName);
			return;
		} finally {
			// The finally block schedules the task even after the catch has returned, so a task
			// whose xml_file is null may be scheduled. Each run's exception is caught inside
			// run().
			timer.schedule(task, 5, 10000L); //poll the logback.xml file for changes every 10 seconds
		}
	}

	private void startScan(String resourceName) {
		Properties props_old = new Properties();
		Properties props_new = new Properties();
		
		if (resourceName == null)
			return;
		if (!resourceName.endsWith(".properties"))
			return;
		try {
			// The file is loaded twice, into two separate objects. The scanner then keeps
			// props_old as the baseline and replaces props_new on each change.
			props_old.load(getClass().getResourceAsStream(resourceName));
			props_new.load(getClass().getResourceAsStream(resourceName));
			File prop_file = new File(getClass().getResource(resourceName).toURI());
			FileScannerTask task = new FileScannerTask();
			task.prop_file = prop_file;
			task.props_old = props_old;
			task.props_new = props_new;
			task.resourceName = resourceName;
			// The first run comes 5 ms after scheduling, while lastModified is still 0. So the
			// first run always compares the file against itself, which finds no changes and only
			// records the timestamp.
			timer.schedule(task, 5, 10000L);
		} catch (Exception e) {
			log.info("WatchPropertyC: startScan - failed loading properties file " + resourceName);
		}
	}

	private class XMLScannerTask extends TimerTask {
		private long lastModified;
		private File xml_file;
		String resourceName;

		@Override
		public void run() {
			try
			{
				if (lastModified == xml_file.lastModified())
				{
					return;
				}
	
				try
				{
					//Modify the log levels if there is a modification in file.
					com.galtaren.log.LogFactory.getInstance().updateLogLevels();
					// The timestamp is updated only after a successful reload, so a failed update
					// is retried on the next poll.
					lastModified = xml_file.lastModified();
				}
				catch(Exception e)
				{
					log.warn("WatchPropertyC: XmlScannerTask - error when loading file " + resourceName, e);
				}
			}
			catch(Exception e)
			{
				log.warn("WatchPropertyC: XmlScannerTask - ERROR : ", e);
			}
		}
	}

	private class FileScannerTask extends TimerTask {
		private long lastModified;
		private File prop_file;
		Properties props_old = new Properties();
		Properties props_new = new Properties();
		String resourceName;

		@Override
		public void run() {
			if (lastModified == prop_file.lastModified()) //if the time is not modified return
			{
				return;
			}

			try
			{
				Properties tempPropertiesNew = new Properties();
				// The file is reread through the classpath stream, while the change check uses the
				// File on disk. Both must point at the same resource.
				tempPropertiesNew.load(getClass().getResourceAsStream(resourceName));
				props_new = tempPropertiesNew;
				parseForChange(props_old, props_new, resourceName); //main method to update the IdcMbean.
				props_old.clear();
				// The baseline is reloaded from the file only after the changes are applied. If
				// parseForChange throws, the old baseline and timestamp stay, and the diff is
				// retried on the next poll.
				props_old.load(getClass().getResourceAsStream(resourceName));
				lastModified = prop_file.lastModified();
			}
			catch(Exception e)
			{
				log.warn("WatchPropertyC: FileScannerTask - error when loading properties file " + resourceName, e);
			}
		}
	}

	private void parseForChange(Properties file1, Properties file2, String resourceName) {
		Enumeration keys1 = file1.propertyNames();
		Enumeration keys2 = file2.propertyNames();
		String key2 = null;
		String key1 = null;
		String value2 = null;
		String value1 = null;
		// scope 4 for the _local file, 5 otherwise
		int scope = (resourceName.contains("_local")) ? 4 : 5 ;
		
		while (keys1.hasMoreElements()) {//work on a key by key basis
			key1 = (String) keys1.nextElement(); //get the key1

			if (file2.containsKey(key1)) { //if the key is also in file2, then compare and update
				value1 = file1.getProperty(key1); //get the value of key.
				value2 = file2.getProperty(key1);
				if (!value1.equals(value2)) { //if both do not match then update the changes.
					log.info("WatchPropertyC: Attribute Modified - " + key1 + " : " + value1 + "->" + value2 + " of file " + resourceName);
					update(key1, value2, scope);
				} //end of if
			} else { //if the key is in file1 but not in file2 remove
				if (!file2.containsKey(key1)) {
					value1 = file1.getProperty(key1); //get it 
					log.info("WatchPropertyC: Attribute Removed - " + key1 + " : " + value1 + " from file " + resourceName);
					// A removed key is sent as an update with a null value. It does not go through
					// removeProperty.
					update(key1, null, scope);
				}
			} //end of else

		} //end of while
		// Keys present only in the new file are handled here as additions. Keys with changed
		// values were already handled in the first loop.
		while (keys2.hasMoreElements()) //ADDITION PART FOR ATTRIBUTES
		{
			key2 = (String) keys2.nextElement();
			if (!file1.containsKey(key2)) {
				value2 = file2.getProperty(key2);
				log.info("WatchPropertyC: Attribute Added - " + key2 + " : " + value2 + " to file " + resourceName);
				update(key2, value2, scope); 
			} //end of if

		} //end of while

	}

	public static void update(String key, String value, int scope) {
		update(key, value, scope, null, null);
	}
	
	//Actual update method. This is the final place where the update flow is finished.
	//It picks the MBean affected by the key, or all listeners if none is found, and updates the property on it.
	public static void update(String key, String value, int scope, String operation, String serverToUpdate) {
		
		// A null operation marks a file-driven update, which skips the server checks below. A
		// non-null operation applies only when this server exists and has property management
		// turned on.
		if( operation != null ) {
			ServerMBean serverMB = ConfigurationFactory.getServerMBean();
			String serverName = serverMB.getVirtualServerName();	
			QueryServiceC qs = (QueryServiceC)QueryFactory.getQueryService();
			VirtualServer vs = null ;
			try {
				vs = (VirtualServer) qs.find(VirtualServerC.class, serverName);
			}
			catch(IdcNoSuchObjectException e) {
				return;
			} 
			if(vs == null)
				return;
		
			if(!vs.isPropMgtEnabled())
				return;
			// check for local scope
			if(1 == scope && !serverName.equals(serverToUpdate))
				return;
			// check for cluster scope
			if(2 == scope && !vs.getServerGroup().equals(serverToUpdate))
				return;
		}

		ConfigurationProperty configProp = IdcMBeanC.getConfigPropertyMap().get(key); //get the configuration property from the key
		String propSource = (configProp != null) ? configProp.getPropertySourceFile() : null; //get the file of property
		IdcMBean mBean = (propSource != null) ? listenersMap.get(propSource) : null; //get the corresponding mbean of that property

		ArrayList<IdcMBean> list = new ArrayList();

		if (mBean != null) 
		{
			list.add(mBean); //add the mbean into update list.
		}
		else 
		{
			// A key with no known source file, or whose source MBean is not registered, is sent to
			// every listener.
			list.addAll(listeners); //refresh all the listeners.
		}

		Map<String, ConfigurationProperty> configMap = IdcMBeanC.getConfigPropertyMap();
		// The old value is taken once, from the global config map, before any MBean is changed, so
		// every listener receives the same old value.
		String oldValue = (configMap.get(key) != null) ? configMap.get(key).getProperty() : null; 
		
		for (IdcMBean listBean: list) {
			IdcMBeanC mbean = (IdcMBeanC) listBean;
			try
			{
				if (mbean != null)
				{
					String oldvalue = mbean.getPropertyForScope(key, scope); //get the old value
					StringBuilder sb = new StringBuilder(200);
					sb.append("WatchPropertyC: UPDATE - MBean- ").append(mbean.getMBeanName()).append(", ").append(scope).append(" scope, ").
							append(operation).append(" operation,  Key: ").append(key).append(",  old value: ").append(oldvalue).append(", new value: ").append(value);
					logStatic.debug(sb.toString());
					if(operation == null)
						mbean.setProperty(key, value, scope, oldValue);
					else
						updateMBeanProp(key, value, scope, operation, oldValue, mbean);
					
					if(sysPropLog.isDebugEnabled())
						sysPropLog.debug("WatchPropertyC.update : CURRENT MBEAN IS- " + mbean.getMBeanName() + '.');
					
					if(sysPropLog.isDebugEnabled())
					{
						sysPropLog.debug("For seeing all the properties in this MBean during this test - need to turn *SystemPropertiesC* class Log to debug");
						try
						{
							mbean.printProperties();
						}
						catch(Exception e)
						{
							sysPropLog.debug("WatchPropertyC.update : Exception: PROBABLY MBEAN WAS not initialized still - hence in exception");
						}

						sysPropLog.debug("WatchPropertyC: PRINT PROPERTIES END for MBEAN" + mbean.getMBeanName());
					}
				}
			}
			catch(Exception e)
			{
				// Each MBean is updated on its own, so one failure does not stop the rest of the
				// list.
				sysPropLog.error("WatchPropertyC.update : Exception while updating mbean=" + mBean, e);
			}

		}
	}
	
	
	private static void updateMBeanProp(String key, String value, int scope, String operation, String oldValue, IdcMBeanC mbean ) {
		// Only the deleted-key operation removes the property; any other operation sets it.
		if(SYSTEM_PROP_DELETED_KEY.equals(operation))
			mbean.removeProperty(key, scope);
		else
			mbean.setProperty(key, value, scope, oldValue);
	}
}
