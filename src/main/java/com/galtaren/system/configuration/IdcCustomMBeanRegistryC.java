/*
 * Reads the IdcCustomMBeanRegistry XML configuration, builds each MBean it lists and registers it
 * with the MBean server from ConfigurationFactory. It also attaches the MBean's own listeners and
 * one shared default listener. startup hands the work to a daemon thread running run. run resolves
 * the default listener into globalListener before it calls registerMBean for each bean, and
 * registerMBean relies on that order. Each stage catches and logs its own failures, so a bad bean,
 * name or listener class is skipped and the others still register.
 */
package com.galtaren.system.configuration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.StartupTask;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class IdcCustomMBeanRegistryC implements StartupTask,
    Runnable {

	public IdcCustomMBeanRegistryC() {
	}

	@SuppressWarnings("unused")
	public IdcCustomMBeanRegistryC(Hashtable args) {
	}

	/**
	 * Returns "true" as soon as the thread is started, before any MBean is registered. name and
	 * args are not used.
	 */
	public String startup(String name, Hashtable args) {
		Thread t = new Thread(new IdcCustomMBeanRegistryC(args));
		// As a daemon, the registration thread does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return "true";
	}

	public static void main(String[] msgs) {
		IdcCustomMBeanRegistryC registry = new IdcCustomMBeanRegistryC(null);
		registry.startup("IdcCustomMBeanRegistryC",null);
	}

	public void run() {
		MBeanServer server = ConfigurationFactory.getMBeanServer();
		if (log.isDebugEnabled())
			log.debug("CMR.run : using MBean server " + server);

		// Must run before the loop, because registerMBean adds this one listener instance to every
		// bean.
		globalListener = getDefaultListener();

		// The list can hold null entries for beans that could not be built. Their registration
		// fails inside registerMBean and is only logged.
		Iterator i = getMBeans().iterator();
		while (i.hasNext()) {
			IdcMBean mbean = (IdcMBean) i.next();
			registerMBean(mbean, server);
		}
	}

	/**
	 * Runs three independent stages, each in its own try block: register the bean, attach the
	 * listener classes it names, and attach globalListener. If getMBeanIdentifier throws,
	 * mbeanName stays null, so both later ObjectName constructions fail and are logged instead of
	 * attaching anything.
	 */
	public void registerMBean(IdcMBean mbean, MBeanServer rmbs) {
		String mbeanName = null;
		if (log.isDebugEnabled())
			log.debug("CMR.registerMBean : attempting to register MBean " + mbean);

		try {
			ObjectName mbean_on = null;
			try {
				mbeanName = mbean.getMBeanIdentifier();
				mbean_on = new ObjectName(mbeanName);
				rmbs.registerMBean(mbean, mbean_on);
				if (log.isDebugEnabled())
					log.debug("CMR.registerMBean : registered MBean " + mbean + " under name "
					    + mbeanName);
			}
			catch (Exception e) {
				// mbean_on is still null here if the name could not be parsed.
				log.warn("CMR.registerMBean : error registering MBean " + mbean_on, e);
			}
		}
		catch (Exception e) {
			log.warn("CMR.registerMBean : error registering MBean " + mbean, e);
		}

		try {
			// The name is parsed again from the same string, so a malformed name fails here too
			// and skips every listener of this bean.
			ObjectName observed_on = new ObjectName(mbeanName);
			Iterator i = mbean.getListeners().iterator();
			while (i.hasNext()) {
				String listenerClzName = (String) i.next();
				try {
					// Each entry must be the name of a NotificationListener class with a public
					// no-arg constructor. A class that fails to load, build or attach is logged,
					// and the loop moves on to the next name.
					Class listenerClz = Class.forName(listenerClzName);
					NotificationListener listener = (NotificationListener) listenerClz
					    .newInstance();
					// With no filter the listener receives every notification the bean emits, and
					// its handback is null.
					rmbs.addNotificationListener(observed_on, listener, null, null);
					if (log.isDebugEnabled())
						log.debug("CMR.registerMBean : registered MBean listener " + listener);
				}
				catch (Exception e) {
					log.warn("CMR.registerMBean : error registering MBean listener "
					    + listenerClzName, e);
				}
			}
		}
		catch (Exception e) {
			log.warn("CMR.registerMBean : error registering MBean listener", e);
		}

		try {
			ObjectName observed_on = new ObjectName(mbeanName);
			try {
				// The same globalListener instance is shared by all registered beans.
				rmbs.addNotificationListener(observed_on, globalListener, null, null);
				if (log.isDebugEnabled())
					log.debug("CMR.registerMBean : registered global MBean listener "
					    + globalListener);
			}
			catch (Exception e) {
				log.warn("CMR.registerMBean : error registering global MBean listener "
				    + globalListener.getClass().getName(), e);
			}
		}
		catch (Exception e) {
			log.warn("CMR.registerMBean : error registering global MBean listener", e);
		}
	}

	/**
	 * Builds one bean per IdcCustomMBeanRegistry/MBeans/MBean element, in document order. A failed
	 * build adds null rather than dropping the entry.
	 */
	private List getMBeans() {
		ArrayList result = new ArrayList();
		Document xml = getXML();
		Elements beans = xml.getElements(new XPath("IdcCustomMBeanRegistry/MBeans/MBean"));
		while (beans.hasMoreElements()) {
			Element xmlBean = beans.next();
			IdcMBean bean = getMBean(xmlBean);
			result.add(bean);
		}
		return result;
	}

	// URI is either "ClassName#staticFactoryMethod" or a class name with a no-arg constructor.
	private IdcMBean getMBean(Element xmlBean) {
		IdcMBean mbean = null;
		String uri = xmlBean.getAttribute("URI");
		try {
			// Requiring pos > 0 means a URI that starts with '#' is treated as a plain class name.
			// For example, "a.B#getInstance" loads class a.B and invokes its public static no-arg
			// method getInstance. "a.B" alone calls its no-arg constructor. Any failure is logged
			// and null is returned.
			int pos = uri.indexOf('#');
			if (pos > 0) {
				String clzName = uri.substring(0, pos);
				String methodName = uri.substring(pos + 1);
				Class clz = Class.forName(clzName);
				Method method = clz.getMethod(methodName);
				mbean = (IdcMBean) method.invoke(null);
			}
			else {
				Class clz = Class.forName(uri);
				mbean = (IdcMBean) clz.newInstance();
			}
		}
		catch (Exception e) {
			log.warn("CMR.getMBean : error creating custom MBean " + uri, e);
		}
		return mbean;
	}

	/**
	 * Gives the DefaultListener URI to ConfigurationFactory, which builds and holds the listener,
	 * and then reads that listener back. Null is returned, with a warning, when it cannot be
	 * built.
	 */
	private NotificationListener getDefaultListener() {
		NotificationListener result = null;
		String uri = null;
		try {
			Document xml = getXML();
			Element dl = xml
			    .getElement(new XPath("IdcCustomMBeanRegistry/DefaultListener"));
			uri = dl.getAttribute("URI");
			ConfigurationFactory.setDefaultMBeanListener(uri);
			result = ConfigurationFactory.getDefaultMBeanListener();
			if (result == null) log
			    .warn("CMR.getDefaultListener : error creating global MBean listener" + uri);
		}
		catch (Exception e) {
			log.warn("CMR.getDefaultListener : error creating global MBean listener" + uri, e);
		}
		return result;
	}

	/**
	 * Called once by getDefaultListener and again by getMBeans for each run.
	 */
	private Document getXML() {
		return com.galtaren.system.configuration.XMLConfigLoader.getInstance().getConfig(
		    "com/galtaren/system/configuration/IdcCustomMBeanRegistry");
	}

	/**
	 * Set by run and read by registerMBean for every bean.
	 */
	NotificationListener globalListener = null;
	protected Log log = LogFactory.getLog(getClass());
}
