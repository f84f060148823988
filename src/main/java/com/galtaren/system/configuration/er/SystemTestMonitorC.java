/*
 * Reads a list of MBean attribute references from an XML configuration and logs the current value
 * of each one, taken from the MBean server supplied by ConfigurationFactory. readConfigFile stores
 * each configured MBean element in mbeanAttributes as a map of five strings, and init sets the
 * server field. showMBeanAttributes then turns each map into an ObjectName and reads the named
 * attribute. check calls the three in that order because showMBeanAttributes needs both the list
 * and the server.
 */
package com.galtaren.system.configuration.er;

import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.configuration.XMLConfigLoader;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class SystemTestMonitorC extends DiagnosticC implements Runnable, Diagnostic {
	private transient MBeanServer server = null;
	/**
	 * Default configuration name, replaced by the value after -config; it goes unchanged to
	 * XMLConfigLoader.getConfig.
	 */
	private String configFileName = "com/galtaren/system/configuration/er/SystemTestMonitor";
	private List mbeanAttributes = new ArrayList();
	
	public SystemTestMonitorC() {
		super("SystemTestMonitorC", "MBean System Monitor Test", "Monitors Integral5 MBean attributes");
	}
	
	public static void main(String[] args) {
		SystemTestMonitorC test = new SystemTestMonitorC();
		test.setArguments(args);
		test.run();
	}
	
	protected void setArguments(String[] args) {
		super.setArguments(args);
		for (int i=0; i < args.length; i++) {
			// -config matches in any letter case, and the argument after it becomes the
			// configuration file name.
			if (args[i].equalsIgnoreCase("-config")) {
				setConfigFile(args[++i]);
				i++;
			}
		}
	}

	public void setConfigFile(String aFileName) {
		configFileName = aFileName;
	}
	
	public String getConfigFile() {
		return configFileName;
	}
	
	
	public void readConfigFile() {
		// An exception while loading or reading ends the loop silently and keeps only the maps
		// added so far.
		try {
	        Document xml = XMLConfigLoader.getInstance().getConfig(getConfigFile());
	           
	        // collect the configured MBean attributes
	        Elements beans = xml.getElements(new XPath("SystemTestMonitor/MBeans/MBean"));
            // Each MBean element adds one map. Entries are appended and never cleared here, so a
            // second call adds the same entries again.
            while (beans.hasMoreElements()) {
		        Element xmlBean = beans.next();
		        String server = xmlBean.getAttribute("Server");
		        String location = xmlBean.getAttribute("Location");
		        String name = xmlBean.getAttribute("Name");
		        String type = xmlBean.getAttribute("Type");
		        String attrName = xmlBean.getAttribute("Attribute");
		        log.info("adding "+server+":"+"Location="+location+','+"Name="+name+','+"Type="+type+','+"Attribute="+attrName);
		        HashMap map = new HashMap();
		        map.put("Server", server);
		        map.put("Location", location);
		        map.put("Name", name);
		        map.put("Type", type);
		        map.put("Attribute", attrName);
		        mbeanAttributes.add(map);
            }
        } catch (Exception e) {
        }
	}
	
	public MBeanServer getMBeanServer() {
		return server;
	}
	
	public boolean check() {
		boolean passed = false;
		try {
			readConfigFile();
			init();
			showMBeanAttributes();
			passed = true;
		} catch (Exception e) {
		}
		return passed;
	}
	
	public void init() {
		String username = "<username>";
		String password = "<password>";
		ServerMBean mbean = ConfigurationFactory.getServerMBean();
		String appServerURL = mbean.getApplicationServerURL();
		log.info("connecting to MBean server at "+appServerURL);
		server = ConfigurationFactory.getRemoteMBeanServer();
		log.info("MBean server = "+server);
	}
	
	public void showMBeanAttributes() {
		Iterator it = mbeanAttributes.iterator();
		while (it.hasNext()) {
			HashMap map = (HashMap) it.next();
			String server = (String) map.get("Server");
			String location = (String) map.get("Location");
			String name = (String) map.get("Name");
			String type = (String) map.get("Type");
			String attrName = (String) map.get("Attribute");
			// For Server Fx, Location L1, Name Pool and Type Cache this builds
			// Fx:Location=L1,Name=Pool,Type=Cache; the Attribute value is used separately as the
			// attribute to read.
			String queryName = server+":"+"Location="+location+','+"Name="+name+','+"Type="+type;
			// A failure for one entry is logged, and the loop moves on to the next entry.
			try {
				Object result = getMBeanServer().getAttribute(new ObjectName(queryName), attrName);
				log.info(queryName+'['+attrName+"]: "+result);
			} catch (Exception e) {
				log.info("error when retrieving mbean "+queryName+'['+attrName+']', e);
			}
		}
	}
	
}
