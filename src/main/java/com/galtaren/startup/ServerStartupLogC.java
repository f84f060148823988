package com.galtaren.startup;

import com.galtaren.audit.AuditFactory;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.pipeline.metrics.MetricsManager;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.configuration.XMLConfigLoader;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.property.audit.SystemPropertyAudit;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntime;
import com.galtaren.system.runtime.StartupTask;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 *	Startup task that audits the virtual server startup and starts the metrics manager.
 */
public class ServerStartupLogC implements StartupTask
{
	Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Entry point for the virtual server startup audit.
	 * 
	 * @see com.galtaren.system.runtime.StartupTask#startup(java.lang.String, java.util.Hashtable)
	 */
	public String startup(String aName, Hashtable args)
	{
		String result = "ServerStartupLogC.startup: Virtual Server Log - ";

		// The audit runs before the metrics manager starts, and it catches all of its own
		// failures, so a missing server row or a database error never stops the metrics manager
		// from starting.
		result += auditServerStartupShutdown("START");
		result += startupMetricsManager();
		return result;  		
	}
	
	/**
	 * Enables the Metrics Manager
	 * 
	 * @return String status 
	 */
	public String startupMetricsManager()
	{
		MetricsManager.instance().start() ;
		MetricsManager.instance().setTimerInterval(
				ConfigurationFactory.getServerMBean().getMetricsManagerTimer()) ;
		return "Initialized Metrics Manager with timer (ms)= " +
			ConfigurationFactory.getServerMBean().getMetricsManagerTimer() ;
	}
	
	/**
	 * Commits updates to the database to reflect the last virtual server 
	 * startup/shutdown and writes an audit event for it.
	 * 
	 * @param event "START" or "STOP"
	 * @return String status
	 */
		
	public String auditServerStartupShutdown(String event)
	{
		String result = "";
		try
		{
		ServerMBean serverMB = ConfigurationFactory.getServerMBean();
		String serverName = serverMB.getVirtualServerName();	
		VirtualServer vs = null ;
		// Get entry for this virtual server from DB
		try
		{
			vs = (VirtualServer) QueryFactory.getQueryService().find(VirtualServerC.class,serverName);
		}
		catch(IdcNoSuchObjectException e) 
		{
			result += "Exception happened - Virtual Server " + serverName + " not found"; 
			log.error(result);
			return result;
		} 
		if (vs != null)
		{
	  		String serverURL = serverMB.getServerURL();
			String serverPortString = serverURL.substring(serverURL.indexOf(':',8)+1);
			String serverIPAddress = InetAddress.getLocalHost().getHostAddress();
			String thisMachineIPAddress = serverIPAddress + ':' + serverPortString;
			Session session = PersistenceFactory.newSession();
			SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
			UnitOfWork uow = session.acquireUnitOfWork();
			// Changes must be made on the registered clones that uow.registerObject returns.
			// Setters called on spa or vs directly would not be written by the commit.
			SystemPropertyAudit spaReg = (SystemPropertyAudit)uow.registerObject(spa);
			
			VirtualServer vsReg = (VirtualServer) uow.registerObject(vs);

			// Any event other than "START" or "STOP" leaves the server status and the change type
			// untouched, yet the audit row is still written.
			if(event.equals("START") )
			{				
				vsReg.setServerStatus("ServerStart");
		  		vsReg.setMachineName(InetAddress.getLocalHost().getHostName());
				vsReg.setIpAddress(thisMachineIPAddress);
				vsReg.setLOCAL(XMLConfigLoader.getInstance().getPropertyValue("LOCAL"));
				spaReg.setTypeOfChange("ServerStart");
			}
			else if(event.equals("STOP"))
			{
				vsReg.setServerStatus("ServerShutdown");
				spaReg.setTypeOfChange("ServerShutdown");
			}
			spaReg.setVirtualServer(vsReg);
			spaReg.setOwnerStatus(String.valueOf(vsReg.getStatus()));
			spaReg.setOwnerDescription(vsReg.getDescription());
			if (vsReg.getNamespace() != null)
				spaReg.setOwnerNamespace(vsReg.getNamespace().getShortName());
			spaReg.setServerName(vsReg.getShortName());
			spaReg.setType("VirtualServer");
			spaReg.setMachineName(InetAddress.getLocalHost().getHostName());
			spaReg.setServerGroup(vsReg.getServerGroup());
			spaReg.setIpAddress(thisMachineIPAddress);
			// The control properties share this unit of work, so they commit or roll back together
			// with the server row and the audit row.
			createServerControlSystemProperties(uow, vsReg);
			// One commit writes the server update, the audit event and any control properties
			// created above. If it throws, the outer catch logs the error and nothing is written.
			uow.commit();
			result += "Virtual Server " + serverName +  ' ' + event + " audit done";
		}
		else
		{
			result += "Virtual Server Name " + serverName + " not found in Properties DB. Log not generated" ;
		}
 		}
 		catch(Exception e)
 		{
 			result += "Exception happened - server startup log not generated";
 			log.error(result, e);
 		}
		return result;  		
	}

	/**
	 * Each VirtualServer has three properties - "IDC.SERVER.LOGINSENABLED, IDC.SERVER.RATESENABLED, IDC.SERVER.TRADESENABLED".
	 * These may or may not exist in a new deployment. 
	 * This function checks for their existence and creates them with value true, if they do not exist.
	 * The resulting values are then set on the server runtime MBean.
	 * @param uow to be used to create initial db rows if they don't exist
	 * @param vs
	 */
	public void createServerControlSystemProperties(UnitOfWork uow, VirtualServer vs)
	{
		// Each lookup returns {exists, value}. A lookup that fails reports "not found", so a
		// database error leads to creating the property.
		boolean loginEnabledPropExists=false, ratesEnabledPropExists=false, tradesEnabledPropExists=false;
		boolean[] loginProps = checkIfServerControlPropertiesExist("IDC.SERVER.LOGINSENABLED",vs.getShortName());
		boolean[] rateProps = checkIfServerControlPropertiesExist("IDC.SERVER.RATESENABLED",vs.getShortName());
		boolean[] tradeProps = checkIfServerControlPropertiesExist("IDC.SERVER.TRADESENABLED",vs.getShortName());

		if (loginProps[0])
			loginEnabledPropExists = true;
	
		if (rateProps[0])
			ratesEnabledPropExists = true;
	
		if (tradeProps[0])
			tradesEnabledPropExists = true;
	
		if(!loginEnabledPropExists)
		{
			createVirtualServerControlProperty("IDC.SERVER.LOGINSENABLED",vs, uow); 
			//the newly created property has the value true
			loginProps[1] = true;  
			log.warn("ServerStartupLogC.createServerControlSystemProperties: Creating " + "IDC.SERVER.LOGINSENABLED" + " for server: " + vs.getShortName());
		}
	
		if(!ratesEnabledPropExists)
		{
			createVirtualServerControlProperty("IDC.SERVER.RATESENABLED",vs, uow);
			rateProps[1] = true;
			log.warn("ServerStartupLogC.createServerControlSystemProperties: Creating " + "IDC.SERVER.RATESENABLED" + " for server: " + vs.getShortName());
		}
	
		if(!tradesEnabledPropExists)
		{
			createVirtualServerControlProperty("IDC.SERVER.TRADESENABLED",vs, uow);
			tradeProps[1] = true;
			log.warn("ServerStartupLogC.createServerControlSystemProperties: Creating " + "IDC.SERVER.TRADESENABLED" + " for server: " + vs.getShortName());
		}

		// Set the control property values in the server runtime MBean.
		ServerRuntime smb = (ServerRuntime)RuntimeFactory.getServerRuntimeMBean();
		// These runtime values are set before the unit of work commits, so they stay set even if
		// the commit later fails.
		smb.setProperty("IDC.SERVER.LOGINSENABLED",String.valueOf(loginProps[1]),0,null);
		smb.setProperty("IDC.SERVER.RATESENABLED",String.valueOf(rateProps[1]),0,null);
		smb.setProperty("IDC.SERVER.TRADESENABLED",String.valueOf(tradeProps[1]),0,null);
	}

	/**
	 * Check if the Server Control Properties exist in the database or not
	 * @param propName
	 * @param vsName
	 * @return boolean array with element[0] telling whether the property exists and element[1] its value
	 */
	private boolean[] checkIfServerControlPropertiesExist(String propName,String vsName)
	{   	
		boolean[] propsAndValue = new boolean[2];
    	try
    	{
    		ExpressionBuilder eb = new ExpressionBuilder();
    		// This read uses its own unit of work on the active server session, so it sees only
    		// rows already committed and not the ones being created in the caller's unit of work.
    		UnitOfWork uow = PersistenceFactory.getActiveServerSession().acquireUnitOfWork();
    		ReadAllQuery raq =new ReadAllQuery();
    		raq.setReferenceClass(SystemPropertyC.class);
    		Expression exp =eb.get("shortName").equal(propName).and(eb.get("virtualServer").get("shortName").equal(vsName));

    		// Only LOCAL-scope rows count. A property with the same name under another scope does
    		// not stop a LOCAL one from being created.
    		exp=exp.and(eb.get("scope").equal("LOCAL"));
    		raq.setSelectionCriteria(exp);
    		Vector spVect = (Vector) uow.executeQuery(raq);

    		if(spVect.size()==0)
    		{
    			propsAndValue[0] =  false;
    			return propsAndValue;
    		}

    		SystemPropertyC sp = (SystemPropertyC) spVect.get(0);
    		propsAndValue[0]= true;
    		// Only the first match is read. parseBoolean gives false for null or for any text
    		// other than "true", ignoring case.
    		propsAndValue[1] = Boolean.parseBoolean(sp.getStringValue());
    		return propsAndValue;
    	}
    	catch(PersistenceException e)
    	{
    		log.error("ServerStartupLogC.checkIfServerControlPropertiesExist - Error in properties lookup",e);
    	}    	
		propsAndValue[0] =  false;
		return propsAndValue;
	}

	/**
	 * Create the property in the database
	 * @param propName
	 * @param vs
	 * @param uow is a db unit of work
	 */
	private void createVirtualServerControlProperty(String propName,VirtualServer vs, UnitOfWork uow) 
	{
    		SystemPropertyC sp = new SystemPropertyC();
    		SystemPropertyC spReg = (SystemPropertyC) uow.registerObject(sp);
    		spReg.setShortName(propName);
    		spReg.setStringValue("true");
    		spReg.setVirtualServer(vs);
    		spReg.setServerGroup(vs.getServerGroup());
    		spReg.setScope("LOCAL");
    		spReg.setDescription(propName + " :Created by ServerStartupLogC");
    		// The new property is audited in the same unit of work, so the property and its
    		// "AddProperty" event are committed together.
    		auditSystemProperty(spReg, uow);
	}


	/**
	 * Method used to audit the creation of these three control properties
	 * @param obj
	 */
	private void auditSystemProperty(SystemPropertyC obj, UnitOfWork uow) 
	{
        SystemPropertyC spObj = obj;
        SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
        SystemPropertyAudit spaReg = (SystemPropertyAudit) uow.registerObject(spa); 
        spaReg.setFinalValue(spObj.getStringValue());
        spaReg.setTypeOfChange("AddProperty");
        spaReg.setType("SystemProperty");
		spaReg.setOwnerDescription(spObj.getDescription());
		if (spObj.getNamespace() != null)
			spaReg.setOwnerNamespace(spObj.getNamespace().getShortName());
		spaReg.setOwnerStatus(String.valueOf(spObj.getStatus()));
		spaReg.setPropOrJndiName(spObj.getShortName());
       	spaReg.setScope(spObj.getScope());
       	spaReg.setServerName(spObj.getVirtualServer().getShortName());
       	spaReg.setServerGroup(spObj.getServerGroup());
       	spaReg.setVirtualServer(spObj.getVirtualServer());
	}
}
