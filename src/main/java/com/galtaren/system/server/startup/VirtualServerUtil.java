/*
 * Runs at server startup to make sure the database holds a virtual server record for the name set
 * in the server configuration, and that the record matches this machine. createVirtualServer reads
 * the configured name, group, type and URL, then looks up the record through the active server
 * session. If none exists it creates one in a unit of work; if one exists it checks the group, the
 * JNDI reload and migration flags, the address-update flag and the stored address. Several
 * branches write to the database, log instructions and then call startServerShutDownThread, which
 * ends the JVM from another thread. jNDILoader and setServerIPAddressPort do the database work for
 * those branches, and startup runs the whole check without JNDI loading.
 */
package com.galtaren.system.server.startup;

import com.galtaren.dbms.loader.JMSJNDIEntryXMLLoader;
import com.galtaren.jmsx.JMSDBUtilsC;
import com.galtaren.jmsx.er.JMSBrokerMonitorConfCheckerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;
import com.galtaren.system.runtime.StartupTask;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.system.server.VirtualServerType;
import com.galtaren.system.server.VirtualServerTypeC;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEventListener;
import org.eclipse.persistence.sessions.SessionEventManager;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Handles creation of the virtual server, loading of JNDI entries (via JMSMBean.xml)
 * and reloading of JNDI.
 *
 */
public class VirtualServerUtil implements StartupTask {
	/**
	 * Shared by every static method here; jNDILoader and the broker-monitor check both change its
	 * level through setLevel, and the change stays in effect for later logging.
	 */
	private static Log log = LogFactory.getLog(VirtualServerUtil.class);

    /**
     * Returns either the record read from the database or the committed clone of a newly created
     * one; a missing server type throws instead. With loadJNDI false, a newly created server
     * schedules no shutdown, because every later check needs the record to have existed on entry.
     */
    static public VirtualServer createVirtualServer(boolean loadJNDI) throws Exception
    {
        // Collects one message block per check. Each block is logged and then reset to empty, so
        // text from one check never leaks into the next.
        String result = "";
    	VirtualServer returnVS=null;
        try
        {
            ServerMBean serverMB = ConfigurationFactory.getServerMBean();
            String serverName  = serverMB.getVirtualServerName();
            String serverGroup = serverMB.getVirtualServerGroupName();
            String serverType  = serverMB.getVirtualServerType();
            String serverURL   = serverMB.getServerURL();
            String serverPortString = serverURL.substring(serverURL.indexOf(':', 8)+1); // 7 is length of http://
            String serverHostName = InetAddress.getLocalHost().getHostName();
            String serverIPAddress = InetAddress.getLocalHost().getHostAddress();

            // Looks up by shortName using the shared active session; a null result sends control
            // into the creation branch below.
            VirtualServer vs = (VirtualServer) PersistenceFactory.getActiveServerSession().readObject(VirtualServerC.class, new ExpressionBuilder().get("shortName").equal(serverName));
            returnVS = vs;
            if (vs != null)
                result += "Virtual server " + vs.getShortName() + " exists in DB\n";
            else
                result += "Virtual server " + serverName + " not Found in DB\n";
            log.info(result);
            result = "";
            // The creation branch runs only when no record was found. It needs the type first,
            // because the new record cannot be saved without it.
            if (vs == null)
            {
            	VirtualServerType vst;
                try
                {
                    // The configured type name is used as the lookup key. Any exception here is
                    // treated as an unknown type: guidance is logged, exit is scheduled, and an
                    // exception is thrown to the caller.
                    vst = (VirtualServerType) QueryFactory.getQueryService().find(VirtualServerTypeC.class, serverType);
                } catch (Exception excep) {
                    result += "\n\n\n\n***************************************************************************\n";
                    result += "***************************************************************************\n";
					result += "Virtual Server Type -*" + serverType	+ "*- not found in DB."
							+ " Follow the following instructions-"
							+ "\n*Make sure that property *IDC.VirtualServer.Type* is added in hostname_local.properties file with proper server type"
							+ "\nvalid server types are GridMonitor,FXIServer,Trader,BrokerAdaptor,OrderAdaptor,SonicBroker,MQSeriesBroker,SwiftMQBroker"
                            + "\n*Please check your IDC.VirtualServer.Type spelling in hostname_local.properties."
                            + "\n*Check in config web app at http://server:port/config that server type exists by this name"
							+ "\n*If this is a new type of server please create serverType using config web app, add server type to starter Database in VirtualServerType.csv"
							+ "\n*contact platform finally in case of doubt";
                    result += "\n***************************************************************************\n";
                    result += "***************************************************************************\n\n\n\n";
                    log.error(result);
                    referWikiInstruction("ERROR-CODE=JNDI_LOADING_1");
                    startServerShutDownThread();
                    // The throw stops this method at once. The shutdown thread started just before
                    // it still ends the process.
                    throw new Exception("Virtual Server Type not found");
                }
                result += "\n\n\n\n***************************************************************************\n";
                result += "***************************************************************************\n";
                result += "INSTRUCTIONS - MAS/QA/DEV -:-";
                result += "Virtual Server " + serverName + " not found - Trying to create it using serverGroup =" + serverGroup + ", serverType=" + serverType + '\n';
                // A fresh session and unit of work hold the insert. registerObject returns the
                // working clone, so the setters must be applied to vsReg; the commit writes the
                // clone's state.
                Session session = PersistenceFactory.newSession();
                VirtualServer vsNew = new VirtualServerC();
                UnitOfWork uow = session.acquireUnitOfWork();
                VirtualServer vsReg = (VirtualServer) uow.registerObject(vsNew);
                vsReg.setShortName(serverName);
                vsReg.setServerGroup(serverGroup);
                // vst was read outside this unit of work, so it is registered here to get the copy
                // that belongs to this transaction before it is linked as the relationship.
                VirtualServerType vst1 = (VirtualServerType) uow.registerObject(vst);
                vsReg.setVirtualServerType(vst1);
                vsReg.setIpAddress(serverIPAddress + ':' + serverPortString);
                vsReg.setMachineName(serverHostName);
                uow.commit();
                // From here on the caller receives the committed clone rather than the null lookup
                // result.
                returnVS = vsReg;
                result += "\nServer created - now will try to load JNDIs";
                // For a new server with loading requested, the JNDI steps run in order: full XML
                // load, trade entry migration, then single-queue entries for this server in their
                // own unit of work.
                if (loadJNDI)
                {
                    try
                    {
                        jNDILoader(false);
                        JMSDBUtilsC.getInstance().migrateTradeJNDIEntries();

                        Session session1 = PersistenceFactory.newSession();
                        UnitOfWork uow1 = session1.acquireUnitOfWork();
                        JMSDBUtilsC.getInstance().addTradeSingleQueueJNDIEntries(vsReg, uow1);
                        uow1.commit();

                        // The server is re-read in another new session after the commit, so its
                        // type relationship comes from the database for the multicast and IMTP
                        // checks.
                        Session session2 = PersistenceFactory.newSession();
                        Expression serverExpr = new ExpressionBuilder().get("shortName").equal(serverName);
                        VirtualServer thisVirtualServer = (VirtualServer) session2.readObject(VirtualServerC.class, serverExpr);

                		// Multicast is switched on only when the runtime flag is set, the type
                		// name is FXIServer, BrokerAdaptor or OrderAdaptor, and the record does
                		// not already have it enabled.
                		ServerRuntimeMBean smb = RuntimeFactory.getServerRuntimeMBean();
                		//if property is set to true and valid server types
                        if (smb.isEnableAllServersToMulticast()
                        && (thisVirtualServer.getVirtualServerType().getShortName().equals("FXIServer")
                        || thisVirtualServer.getVirtualServerType().getShortName().equals("BrokerAdaptor")
                        || thisVirtualServer.getVirtualServerType().getShortName().equals("OrderAdaptor"))
                        //check for multicastEnable = false
                        && ! vsReg.isMulticastEnabled()) {
                            //enable multicast
                            UnitOfWork uow2 = PersistenceFactory.newSession().acquireUnitOfWork();
                            // vsReg now points at this unit of work's clone, so the IMTP check and
                            // the final message read the updated object.
                            vsReg = (VirtualServer)uow2.registerObject(thisVirtualServer);
                            vsReg.setMulticastEnabled(true);
							log.warn("INFO: Enabled multicast for server " + vsReg.getShortName()
									+ " since it was not found enabled. To Disable multicast login to config portal and disable it manually");
                            uow2.commit();
                        }

                        // Unlike multicast, IMTP enabling depends only on the runtime flag and the
                        // current value, not on the server type.
                        if (smb.isEnableAllServersToIMTP()
                        //check for IMTPEnable = false
                        && ! vsReg.isIMTPEnabled()) {
                            //enable IMTP
                            UnitOfWork uow2 = PersistenceFactory.newSession().acquireUnitOfWork();
                            vsReg = (VirtualServer)uow2.registerObject(thisVirtualServer);
                            vsReg.setIMTPEnabled(true);
							log.warn("INFO: Enabled imtp for server " + vsReg.getShortName()
									+ " since it was not found enabled. To Disable imtp login to config portal and disable it manually");
                            uow2.commit();
                        }
                        	// Failures in the broker monitor check are reported through the
                        	// checker's own logError and do not stop the rest of this branch.
                        	JMSBrokerMonitorConfCheckerC loader = new JMSBrokerMonitorConfCheckerC();
							try {
								loader.testMode= false;
								log.setLevel(20000);
								loader.setVerboseMode(true);
								loader.setRunEmbedded(false);
								loader.run();
							} catch(Exception e3) {
								loader.logError(
									"JMSDBMBeanC.monitorEntryMigration.ERROR : Error encountered during MonitorEntry checks.",
									e3);
							}						
						result += "\nNew Server - JMSMbean.xml Loaded and virtual server marked as JNDI Loaded=true" + "Created Virtual server " + vsReg.getShortName() + " and loaded its JMSMBean.xml to DB\n";
                        result += "\nPLEASE RESTART SERVER NORMALLY";
                        result += "\n***************************************************************************\n";
                        result += "***************************************************************************\n\n\n\n";
                    } finally {
                        // Runs whether or not a load step threw: the collected message is logged
                        // and exit is scheduled. Any exception then passes on to the outer catch.
                        log.error(result);
                        startServerShutDownThread();
                    }
                }
                result = "";
            }
            // A group mismatch logs a fatal block and schedules exit but does not return, so the
            // checks below still run on the same record.
            if(vs != null && !serverGroup.equals(vs.getServerGroup()))
            {
                result += "\n\n\n\n***************************************************************************\n";
                result += "***************************************************************************\n";
                result += "Server Group in Database is " + vs.getServerGroup() + " AND Server group in hostname_local.properties file is " + serverGroup +  "BOTH SHOULD BE SAME. SERVER CAN NOT START";
                result += "1. If the server group is not correct in Database, log in to config web app, edit server details and set the server group to be same as hostname.properties";
                result += "2. If the server group is not correct in hostname.properties file, edit the hostname_local.properties file and set the value to be same as database value";
                result += "\n***************************************************************************\n";
                result += "***************************************************************************\n\n\n\n";
                log.fatal(result);

                referWikiInstruction("ERROR-CODE=JNDI_LOADING_5");
                startServerShutDownThread();
                result = "";
            }
            // Boolean.parseBoolean gives true only for "true" in any case, and false for null. A
            // reload request therefore needs both properties set to true; otherwise a record never
            // marked as loaded, or one flagged for migration, triggers loading.
            if (loadJNDI && vs != null && ((Boolean.parseBoolean(serverMB.getIsReloadJNDI()) && Boolean.parseBoolean(serverMB.getIsReloadJNDIConfirm())) //user request
                || ! vs.isJNDILoaded() /* not loaded earlier, then load and mark as loaded */
                || vs.isJNDIMigration()) /* need to run migration */
                ) { /* check the force and confirm flags */
                try {
                    result += "\n\n\n\n***************************************************************************\n";
                    result += "***************************************************************************\n";
                    result += "INSTRUCTIONS - MAS/QA/DEV -:-";
                    result += "JMSMBean.xml reload to DB forced via property *IDC.JMSMBean.xml.Reload.TO.DB=true* OR JNDI entries were not loaded for this server earlier or JNDI Migration is required.";
                    // A full load wins over migration. For example, a record with loaded=true and
                    // migration=true and no reload properties takes the else path: it runs the
                    // migration load and then clears the flag.
                    if ((Boolean.parseBoolean(serverMB.getIsReloadJNDI()) && Boolean.parseBoolean(serverMB.getIsReloadJNDIConfirm())) //user request
                        || ! vs.isJNDILoaded() /* not loaded earlier, then load and mark as loaded */) {
                        jNDILoader(false);
                        result += "\n\n***************CASE OF JNDI RELOAD or PARTIAL RELOAD***************\n\n";
                    } else {
                        result += "\n\n***************JNDI MIGRATION IS RUNNING***************\n\n";
                        jNDILoader(true);
                        //clear the migration flag
                        Session session = PersistenceFactory.newSession();
                        UnitOfWork uow = session.acquireUnitOfWork();
                        // vs is replaced by the clone so the flag change is committed; the later
                        // address checks read that clone.
                        vs = (VirtualServer)uow.registerObject(vs);
                        vs.setJNDIMigration(false);
                        uow.commit();
                    }
                    result += "\nReloaded - JMSMbean.xml Loaded and virtual server marked as JNDI Loaded=true";
                    result += "\nREMOVE PROPERTY *IDC.JMSMBean.xml.Reload.TO.DB=true* from hostname_local properties file and -";
                    result += "\nPLEASE RESTART SERVER NORMALLY";
                    result += "\n***************************************************************************\n";
                    result += "***************************************************************************\n\n\n\n";
                    log.error(result);
                    referWikiInstruction("ERROR-CODE=JNDI_LOADING_2");
                    result = "";
                } finally {
                    // Exit is scheduled even when loading throws, so the server never continues
                    // after a reload or migration attempt.
                    startServerShutDownThread();
                }

            }
            // setServerIPAddressPort catches its own exceptions, so the instructions are logged
            // and exit is scheduled even if the update failed.
            if (vs != null && Boolean.parseBoolean(serverMB.getIsVirtualServerIPAddressPortUpdate())) {
                try {
                    result += "\n\n\n\n***************************************************************************\n";
                    result += "***************************************************************************\n";
                    result += "\n\nProperty *IDC.VirtualServer.IPAddressPort.Update=true* specified.\n Will update virtual server's IPAddress, port, machine name with new entries "
                            + "\nPlease restart server after *removing* property *IDC.VirtualServer.IPAddressPort.Update* from hostname_local .properties file.\n\n";
                    result += "\n***************************************************************************\n";
                    result += "***************************************************************************\n\n\n\n";
                    setServerIPAddressPort(vs);
                    log.error(result);
                    referWikiInstruction("ERROR-CODE=JNDI_LOADING_3");
                    result = "";
                } finally {
                    startServerShutDownThread();
                }
            }
            //check if ip address matches with this
            if (vs != null) {
                String ipAddress = vs.getIpAddress();
                String thisMachineIPAddress = serverIPAddress + ':' + serverPortString;
                // A null stored address skips the check. A mismatch logs a fatal block but
                // schedules no exit, so startup goes on.
                if (ipAddress != null && ! ipAddress.equals(thisMachineIPAddress)) {
                    result += "\n\n\n\n***************************************************************************\n";
                    result += "***************************************************************************\n";
					result += "ATTNETION QA / DEMO / STAGING / PRODUCTION and possibly DEV systems- "
							+ "\nERROR: This server "
							+ vs.getShortName()
							+ " was earlier running on machine name- "
							+ vs.getMachineName()
							+ " IPAddress:PORT- "
							+ ipAddress
							+ " "
							+ "\nAnd now the machine is- "
							+ serverHostName
							+ " and IPAddress:PORT is- "
							+ thisMachineIPAddress;					
                    result += "Follow the instructions-";
                    result += "It is possible that the value of *Idc.VirtualServer.Name* property in hostname_local.properties file is the same as some other server in the same cluster."
                        + "\n Please change the value to a unique value [ different from other servers ] like QC1-IS1, PROD-IS2, DEMO-ClientA-Trader1 etc and restart this server.";
                    result += "If this server has genuinely moved to a different IP Address/port, put property *IDC.VirtualServer.IPAddressPort.Update=true*  in hostname_local.properties file and restart server."
                            + " Old Virtual Server will get modified with this new IP and port information";
                    result += "%%%%%%%%%%%% FATAL %%%%%%%%%%%%%%%%%%%%%%%%% FATAL %%%%%%%%%%%%%%%%%% FATAL %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%";
                    result += "PLEASE NOTE THAT QUEUE / TOPIC MESSAGES MAY START GOING TO WRONG SERVERS IF THIS STEP IS IGNORED";
                    result += "%%%%%%%%%%%% FATAL %%%%%%%%%%%%%%%%%%%%%%%%% FATAL %%%%%%%%%%%%%%%%%% FATAL %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%";
                    result += "DEV may ignore this error if this is the only server connected to the DB";
                    result += "\n***************************************************************************\n";
                    result += "***************************************************************************\n\n\n\n";
                    log.fatal(result);
                    referWikiInstruction("ERROR-CODE=JNDI_LOADING_4");

                }
            }
            return returnVS;
        } catch (Exception e) {
            // The stack trace is printed and the same exception is rethrown unchanged, including
            // the one thrown for a missing type.
            e.printStackTrace();
            throw e;
        }
    }
    /**
    * Loads the JNDI entries from JMSMBean.xml into the DB, optionally running the migration.
    */
   private static void jNDILoader(boolean isMigration) throws Exception{
       try {
           JMSJNDIEntryXMLLoader loader = new JMSJNDIEntryXMLLoader();
           log.setLevel(20000);
           loader.setVerboseMode(true);
           loader.setRunEmbedded(false);
           loader.setHasMigration(isMigration);
           loader.load();
       } catch(Exception e2) {
			throw e2;
       }
   }
	/**
	 * Appends the given error code to a fixed troubleshooting pointer so each failing branch is
	 * told apart in the log.
	 */
	private static void referWikiInstruction(String errorCode) {
		log
				.error("\n\nFor latest information and details please refer to wiki page at "
								+ "http://wiki.example/wiki/index.php?title=Troubleshooting_Automatic_JNDI_DB_Loading with " + errorCode + " \n\n");
	}

	// exits the VM from a separate thread
	private static void startServerShutDownThread() {
		// Exits with status -1. The thread is started and not joined, so the caller returns at
		// once and can keep running its remaining checks, throws or logging until the JVM stops.
		Thread shutDownServerThread = new Thread() {
            public void run() {
                System.exit(-1);
            }
        };
		shutDownServerThread.start();
	}
    @SuppressWarnings("unchecked")
    private static void setServerIPAddressPort(VirtualServer vsOrig) {
        PersistenceFactory.getPersistenceMBean().setPersistenceNotificationEnabled(false);
        PersistenceFactory.getPersistenceMBean().setPersistenceCacheSynchronizationEnabled(false);
        PersistenceFactory.getPersistenceMBean().setPersistenceTransactionalJMSEnabled(false);
        String serverURL   = ConfigurationFactory.getServerMBean().getServerURL();
        try {
            Session session = PersistenceFactory.newSession();
            SessionEventManager manager = session.getEventManager();
            // Every listener on this new session's event manager is removed, so committing the
            // address change raises no session events through them.
            List<SessionEventListener> sessionListeners = manager.getListeners();

            //Copy the listeners first so that removing them does not modify the list being iterated
            final int defaultCapacity = 4;
            // Four is only the starting capacity; the copy grows to hold however many listeners
            // exist.
            List<SessionEventListener> sessionListenersList = new ArrayList(defaultCapacity);

            for (SessionEventListener sessionEvetListener : sessionListeners) {
            	sessionListenersList.add(sessionEvetListener);
            }
            for (SessionEventListener sessionEvetListener : sessionListenersList) {
            	manager.removeListener(sessionEvetListener);
            }
            UnitOfWork uow = session.acquireUnitOfWork();
            // Same port derivation as createVirtualServer, so the stored value has the same
            // "address:port" form that the later comparison uses.
            String serverPortString = serverURL.substring(serverURL.indexOf(':', 8)+1); // 7 is length of http://
            String serverHostName = InetAddress.getLocalHost().getHostName();
            String serverIPAddress = InetAddress.getLocalHost().getHostAddress();
            VirtualServerC vs1 = (VirtualServerC)uow.registerObject(vsOrig);
            // The old values are captured before the setters so the log line can report both the
            // previous and the new machine and address.
            String oldIPAddress = vs1.getIpAddress();
            String oldMachineName = vs1.getMachineName();
            String newIPAddress = serverIPAddress + ':' + serverPortString;
            vs1.setIpAddress(newIPAddress);
            vs1.setMachineName(serverHostName);
            uow.commit();
            log.error("DEBUG: For informational purpose - \nVirtual server - " + vs1.getShortName() + " running on machine " + oldMachineName +  " with IPADDRESS:PORT- " + oldIPAddress + ' ' +
                       "IS now changed to  machine- " + serverHostName + " and IPAddress- " + newIPAddress);
        } catch(Exception e) {
            // Failures are printed and swallowed, so the caller cannot tell whether the address
            // was updated.
            e.printStackTrace();
        }
    }

	/**
	 * Passes false, so no JNDI loading happens here and creating a new server does not trigger an
	 * exit. Any exception is logged, and the fixed message prefix is returned either way.
	 */
	public String startup(String aName, Hashtable args) {
		String msg = "VirtualServerUtil : ";
		try {
			VirtualServerUtil.createVirtualServer(false);
		} catch (Exception e) {
			log.error("MonitorStartup: error when starting VirtualServerUtil ",
					e);
		}
		return msg;
	}
}
