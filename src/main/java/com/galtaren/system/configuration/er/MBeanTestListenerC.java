/*
 * Connects to the MBean server supplied by ConfigurationFactory and logs every registered MBean
 * with its class name, description, attribute names and operation names. It can also attach a
 * MBeanTestListenerHelperC as a notification listener to a given MBean. check calls init first,
 * because init sets the server and listener fields that listing and registering read. main passes
 * the command line through setArguments and then calls run, which comes from DiagnosticC.
 */
package com.galtaren.system.configuration.er;

import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import mx4j.connector.RemoteMBeanServer;

public class MBeanTestListenerC extends DiagnosticC implements Runnable, Diagnostic {
	private transient MBeanServer server = null;
	private MBeanTestListenerHelperC listener;
	RemoteMBeanServer remoteServer = null;
	
	public MBeanTestListenerC() {
		super("MBeanTestListenerC", "MBean Listener Test", "Listens on all Integral5 MBeans");
	}
	
	public static void main(String[] args) {
		MBeanTestListenerC test = new MBeanTestListenerC();
		test.setArguments(args);
		test.run();
	}
	
	protected void setArguments(String[] args) {
		super.setArguments(args);
		for (int i=0; i < args.length; i++) {
			// The token after -server is skipped so its value is never matched as an option; the
			// value itself is not read here.
			if (args[i].equalsIgnoreCase("-server")) {
				// skip the server value
				i++;
			}
		}
	}
	
	public MBeanServer getMBeanServer() {
		return server;
	}
	
	public void init() {
		String username = "<username>";
		String password = "<password>";
		ServerMBean mbean = ConfigurationFactory.getServerMBean();
		String appServerURL = mbean.getApplicationServerURL();
		log.info("connecting to MBean server at "+appServerURL);
		// The server field is set only here, so getMBeanServer returns null until init has run.
		server = ConfigurationFactory.getRemoteMBeanServer();
		log.info("MBean server = "+server);
		listener = new MBeanTestListenerHelperC();	
	}
	
	/**
	 * Sleeps in one-second steps forever; any exception from sleep, an interrupt included, is
	 * ignored and the loop goes on.
	 */
	class DoNothing implements Runnable {
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {}
			}
		}
	}
	
	public boolean check() {
		boolean passed = false;
		try {
			init();
			listMBeans();
			passed = true;
			// The thread is marked daemon, so it does not keep the JVM running once the non-daemon
			// threads end.
			Runnable poller = new DoNothing();
			Thread th = new Thread(poller);
			th.setDaemon(true);
			th.start();
		} catch (Exception e) {
		}
		return passed;
	}
	
	public void listMBeans() {
		try {
			// The pattern *:* with a null query matches every MBean in every domain; the MBeans
			// are numbered from 0 in the set's iteration order.
			Set all = getMBeanServer().queryNames(new ObjectName("*:*"), null);
			log.info("\tRegistered MBeans:");
			log.info("\t");
			int i = 0;
			Iterator iterator = all.iterator();
			while (iterator.hasNext()) {
				ObjectName name = (ObjectName) iterator.next();
				String domain = name.getDomain();
				MBeanInfo info = getMBeanServer().getMBeanInfo(name);
				log.info("\tMBean #"+i);
				log.info("\t\t name        = "+name.toString());
				log.info("\t\t classname   = "+info.getClassName());
				log.info("\t\t description = "+info.getDescription());
				MBeanAttributeInfo[] aInfos = info.getAttributes();
				for (int l = 0; l < aInfos.length; l++) {
					MBeanAttributeInfo aInfo = aInfos[l];
					log.info("\t\t attribute #"+l+"\t\t = "+aInfo.getName());
				}
				MBeanOperationInfo[] oInfos = info.getOperations();
				for (int l = 0; l < oInfos.length; l++) {
					MBeanOperationInfo oInfo = oInfos[l];
					log.info("\t\t operation #"+l+"\t\t = "+oInfo.getName());
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void registerListener(ObjectName observedObject) {
		try {
			try {
				// The null filter means every notification from observedObject is delivered; the
				// handback is null too, so the helper prints null as the mbean.
				getMBeanServer().addNotificationListener(observedObject, listener, null, null); 
				log.info("registered global MBean listener "+listener);
			} catch (Exception e) {
				log.error("error registering global MBean listener "+listener.getClass().getName(), e);
			}
		} catch (Exception e) {
			log.error("error registering MBean listener", e);
		}
	}
}
