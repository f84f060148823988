/*
 * Holds this server's runtime switches (rates, logins, trades), its health flags and a set of
 * settings read from system properties, and exposes them through its MBean interface. The
 * constructor seeds the database and JMS features as healthy, then initialize copies property
 * values into fields and looks up the local and global virtual servers from the reference-data
 * cache. When a rates, logins or trades setter gets a new value, it logs its caller, updates the
 * in-memory property and sends a JMX attribute-change notification. It can also write the value to
 * the LOCAL-scoped database row, and it records an audit event through an EclipseLink unit of
 * work. Health is kept per feature in a map; globalState is the AND of both features, but it is
 * only recomputed through setState.
 */
package com.galtaren.system.runtime;

import com.galtaren.audit.AuditFactory;
import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.monitor.MonitorFactory;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.property.audit.SystemPropertyAudit;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

public class ServerRuntime extends IdcRuntimeMBeanC implements ServerRuntimeMBean
{
	public static final String DATABASE_FEATURE = "Database Server";
	public static final String JMS_FEATURE = "JMS Broker";
	
	/**
	 * Set only through setServerWarmingUp, which also sends a change notification.
	 */
	private boolean serverWarmUp = false;
	
	/**
	 * Cached AND of the two feature flags; it stays stale after setPrivateState until the next
	 * setState call.
	 */
	private boolean globalState = true;
	/**
	 * Feature name to health flag, keyed by DATABASE_FEATURE and JMS_FEATURE. Both keys are put in
	 * the constructor, so the getters that unbox these two entries never see null.
	 */
	private HashMap<String, Boolean> features;

	// boolean flags
	private boolean ratesEnabled = true;
	private boolean loginsEnabled = true;
	private boolean tradesEnabled = true;
	
	//Flags to denote whether these have been set manually
	private boolean ratesDisabledManually = false;
	private boolean loginsDisabledManually = false;
	private boolean tradesDisabledManually = false;
	/**
	 * Evaluated before the constructor body runs; persistPropertyState uses it to select this
	 * virtual server's property row.
	 */
	String vsName = ConfigurationFactory.getServerMBean().getVirtualServerName();
	
	// server-is-unhealthy email
	private Collection<String> serverUnhealthyEmailTo;
	private String serverUnhealthyEmailSender;
	private Collection<String> serverUnhealthyEmailCC;
	private String serverUnhealthyEmailSubject;
	private String serverUnhealthyEmailBody;
    private int serverUnhealthyEmailPoolSize = 1;
	private int serverUnhealthyEmailMaxPoolSize = 1;
	
	//IDC db and jms monitor properties
	private boolean databaseMonitorCheckEnabled = true;
	/**
	 * The true initializers on these two fields are replaced by initialize, which defaults both to
	 * false when the property is absent.
	 */
	private boolean jMSMonitorCheckEnabled = true;
	
	//Enable Servers for Multicast across Server VS
	private boolean enableServersForMulticast =  false;
	
	//reference to this VS 
	private VirtualServer virtualServer;
	
	//reference to the global VS
	private static VirtualServer globalVirtualServer;
	
	//ApplicationShortName
	private String applicationShortName;
	private Map<String, String> applicationShortNameMap = new HashMap<String, String>();
	
	//JMS Broker Monitor properties
	private long JMSBrokerMonitorPingInterval;
	private int JMSBrokerMonitorMessagesThreshold;
	private boolean JMSBrokerMonitorResetListenersOnError;
	private boolean JMSBrokerMonitorRetryFailedListenersReset;
	
	private boolean isEnableExceptionWithCommit;
	
	private String serverTypeList;
	private boolean auxiliaryDatabaseQueryEnabled;
	private Map<String, Boolean> auxiliaryDatabaseQueryEnabledMap;
	private boolean currencyPairGroupExcludedCurrencyPairsDirectQueryEnabled;
	
	/**
	 * Runs from the constructor after the features map is filled. Every default passed here wins
	 * over the field initializer when its property is missing.
	 */
	public void initialize()
	{
		// Read tags for booleans
		ratesEnabled = getBooleanProperty("IDC.SERVER.RATESENABLED", true);
		loginsEnabled = getBooleanProperty("IDC.SERVER.LOGINSENABLED", true);
		tradesEnabled = getBooleanProperty("IDC.SERVER.TRADESENABLED", true);
		
		// Read tags for unhealthy email
		serverUnhealthyEmailSender = getStringProperty("IDC.SERVER.UNHEALTHY.EMAIL.SENDER", null);
		//Split strings from delimiter to get emails to be sent to
		serverUnhealthyEmailTo = initializeEmailTo();
		//Split strings from delimiter to get email addresses to be CC'd
		serverUnhealthyEmailCC = initializeEmailCC();
		serverUnhealthyEmailSubject = getStringProperty("IDC.SERVER.UNHEALTHY.EMAIL.SUBJECT", null);
		serverUnhealthyEmailBody = getStringProperty("IDC.SERVER.UNHEALTHY.EMAIL.CONTENT", null);
		serverUnhealthyEmailPoolSize = getIntProperty("IDC.SERVER.UNHEALTHY.EMAIL.POOLSIZE", 1);
        serverUnhealthyEmailMaxPoolSize = getIntProperty("IDC.SERVER.UNHEALTHY.EMAIL.MAXPOOLSIZE", 1);
        
        //IDC db and jms monitor properties
        databaseMonitorCheckEnabled = getBooleanProperty("IDC.SERVER.DATABASEMONITOR.ENABLED", false);
        jMSMonitorCheckEnabled = getBooleanProperty("IDC.SERVER.JMSMONITOR.ENABLED", false);
        
        //Enable Servers for Multicast across Server VS
        enableServersForMulticast= getBooleanProperty("Idc.Multicast.Enable.All.Servers", false);
        
        //fetch From cache
        virtualServer=(VirtualServer)ReferenceDataCacheC.getInstance().getEntityByShortName
        					(ConfigurationFactory.getServerMBean().getVirtualServerName(),
        							VirtualServerC.class,
        							null,
        							'A');
        
        //fetch global vs
        globalVirtualServer=(VirtualServer)ReferenceDataCacheC.getInstance().getEntityByShortName
        							("GLOBALVS",
        							VirtualServerC.class,
        							null,
        							'A');
        
        applicationShortName = getStringProperty("IDC.Application.ShortName", "integral");
    	// Per-organization overrides keyed by the suffix after the prefix;
    	// getApplicationShortName(Organization) falls back to applicationShortName.
    	applicationShortNameMap = initSingleSuffixStringPropertyMap("IDC.Application.ShortName.", null);
    	
    	//JMS Broker Monitor properties
    	JMSBrokerMonitorPingInterval = getLongProperty("IDC.JMS.BROKER.MONITOR.PING.INTERVAL", 30);
    	JMSBrokerMonitorMessagesThreshold = getIntProperty("IDC.JMS.BROKER.MONITOR.MESSAGES.THRESHOLD", 5);
    	setServerTypeList(getStringProperty("IDC.Application.ServerTypeList","BrokerAdaptor,OrderAdaptor,FXIServer"));
    	// The default is the wrapper's current setting, so with no property the wrapper keeps its
    	// value. The setter also pushes the result back to the wrapper.
    	setEnableBatchWriteWithOptimisticLocking(getBooleanProperty("IDC.SERVER.ECLIPSELINK.BATCH.WRITING", IdcOraclePlatformWrapper.getEnableExceptionWithCommit()));
    	
    	//Auxiliary database query
    	auxiliaryDatabaseQueryEnabled = getBooleanProperty("Idc.Auxiliary.Database.Query.Enabled", false);
    	// The global flag is passed as the map's default, and
    	// isAuxiliaryDatabaseQueryEnabled(String) falls back to it when a component has no entry.
    	auxiliaryDatabaseQueryEnabledMap = initSingleSuffixBooleanPropertyMap("Idc.Auxiliary.Database.Query.Enabled.", null, auxiliaryDatabaseQueryEnabled);
    	currencyPairGroupExcludedCurrencyPairsDirectQueryEnabled = getBooleanProperty("Idc.CcyPairGroup.Excluded.CcyPairs.Direct.Query.Enabled", true);
    	
    	//JMS Monitor properties
    	JMSBrokerMonitorResetListenersOnError = getBooleanProperty("IDC.JMS.BROKER.MONITOR.RESET.LISTENERS", true);
    	JMSBrokerMonitorRetryFailedListenersReset = getBooleanProperty("IDC.JMS.BROKER.MONITOR.RETRY.FAILED.LISTENERS", true);
	}

	/**
	 * Both features start healthy and globalState starts true, so the server reports healthy until
	 * a monitor reports otherwise.
	 */
	protected ServerRuntime()
	{
		super("com.galtaren.system.runtime.ServerRuntimeMBean");
		features = new HashMap<String, Boolean>(5);
		features.put(DATABASE_FEATURE, Boolean.TRUE);
		features.put(JMS_FEATURE, Boolean.TRUE);
		initialize();
	}
	
	/**
	 * Returns null rather than an empty collection when the property is unset, so callers of
	 * getServerUnhealthyEmailTo must handle null.
	 */
	private Collection<String> initializeEmailTo()
	{
		//Split serverUnhealthyEmailTo tag value at ';' and return as ArrayList
		String types = getStringProperty("IDC.SERVER.UNHEALTHY.EMAIL.REPLYTO", null);
		if(types != null)
		{
			return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(types, ";"));
		}
		
		return null;
	}
	
	/**
	 * Same null-when-unset contract as initializeEmailTo, for the CC list.
	 */
	private Collection<String> initializeEmailCC()
	{
		//Split serverUnhealthyEmailCC tag value at ';' and return as ArrayList
		String types = getStringProperty("IDC.SERVER.UNHEALTHY.EMAIL.CC", null);
		if(types != null)
		{
			return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(types, ";"));
		}
		
		return null;
	}

	public boolean isRatesEnabled()
	{
		return ratesEnabled;
	}

	/**
	 * Does nothing unless the value differs (XOR is true only on a change), so repeated calls with
	 * the same value skip logging, notification, persistence and audit. The ratesEnabled field is
	 * not assigned here directly. The notification passes whatever the field holds after
	 * setProperty runs.
	 */
	public  void setRatesEnabled(boolean isRatesEnabled, boolean isPersist,Map additionalAttributes)
	{
		boolean oldRatessEnabledValue = ratesEnabled;
		if(ratesEnabled ^ isRatesEnabled)
		{
			// Runs before setProperty so that the logged caller frame is this setter's caller.
			generateLogForAccessAndSendEmail("setRatesEnabled", isRatesEnabled, isPersist, additionalAttributes);
			
			setProperty("IDC.SERVER.RATESENABLED", String.valueOf(isRatesEnabled), 0, null);
			sendNotification("ratesEnabled", oldRatessEnabledValue, ratesEnabled);
			
			if(isPersist)
			{
				// Persistence comes after the in-memory update and the notification, so a failed
				// database write leaves the running value changed. persistPropertyState only logs
				// the error.
				persistPropertyState("IDC.SERVER.RATESENABLED",isRatesEnabled);
			}
			
			if(isRatesEnabled)
			{
				createSystemPropertyAudit("EnableRates", getDescription(additionalAttributes));
			}
			else 
			{
				createSystemPropertyAudit("DisableRates", getDescription(additionalAttributes));
			}
		}
	}

	public boolean isLoginsEnabled()
	{
		return loginsEnabled;
	}

	/**
	 * Change-only, like setRatesEnabled. The audit type is picked from the loginsEnabled field
	 * after setProperty, not from the parameter.
	 */
	public  void setLoginsEnabled(boolean isLoginsEnabled, boolean isPersist,Map additionalAttributes)
	{
		boolean oldLoginsEnabledValue = loginsEnabled;
		if(loginsEnabled ^ isLoginsEnabled)
		{
			generateLogForAccessAndSendEmail("setLoginsEnabled", isLoginsEnabled, isPersist, additionalAttributes);
			
			setProperty("IDC.SERVER.LOGINSENABLED", String.valueOf(isLoginsEnabled), 0, null);
			sendNotification("loginsEnabled", oldLoginsEnabledValue, loginsEnabled);
			
			if(isPersist)
			{
				persistPropertyState("IDC.SERVER.LOGINSENABLED",isLoginsEnabled);
			}
			if(loginsEnabled)
			{
				createSystemPropertyAudit("EnableLogins", getDescription(additionalAttributes));
			}
			else
			{
				createSystemPropertyAudit("DisableLogins", getDescription(additionalAttributes));
			}
		}
	}

	public boolean isTradesEnabled()
	{
		return tradesEnabled;
	}

	/**
	 * Unlike the rates and logins setters, this assigns the field before setProperty. It wraps the
	 * whole sequence in a try, so any failure is logged and the field may already hold the new
	 * value.
	 */
	public void setTradesEnabled(boolean isTradesEnabled, boolean isPersist,Map additionalAttributes)
	{
		try
		{
			if(tradesEnabled ^ isTradesEnabled)
			{
				boolean oldTradesEnabledValue = tradesEnabled;
				tradesEnabled = isTradesEnabled;
				setProperty("IDC.SERVER.TRADESENABLED", String.valueOf(isTradesEnabled), 0, null);

				generateLogForAccessAndSendEmail("setTradesEnabled", isTradesEnabled, isPersist, additionalAttributes);
				sendNotification("tradesEnabled", oldTradesEnabledValue, tradesEnabled);

				if(isPersist)
				{
					persistPropertyState("IDC.SERVER.TRADESENABLED",isTradesEnabled);
				}
				
				if(tradesEnabled)
				{
					createSystemPropertyAudit("EnableTrades", getDescription(additionalAttributes));
				}
				else 
				{
					createSystemPropertyAudit("DisableTrades", getDescription(additionalAttributes));
				}
			}
		}
		catch(Exception e)
		{
			log.error("SRT.setTradesEnabled : Exception while setting the trades enabled value to " + isTradesEnabled, e);
		}
	}
	
	//Create the server initiation description
	private String getDescription(Map propMap)
	{
		String st;
		Boolean intiatedByGM = (Boolean)propMap.get("intiatedByGM");
		if(intiatedByGM == null)
		{
			// An absent flag is treated as false instead of failing when the Boolean is unboxed.
			intiatedByGM = false;
		}
		if(intiatedByGM)
		{
			st= "User "+ propMap.get("GM.UserName") +" from VS (GM) "
			+ propMap.get("intiated.VS");
		}
		else
		{
			st= "User "+ propMap.get("GM.UserName") +" from VS "
			+ propMap.get("intiated.VS");
		}
		return st;
	}
	
	//return ipAddress:portNumber
	private String getIpAddress()
	{
		ServerMBean serverMB = ConfigurationFactory.getServerMBean();
		String serverURL = serverMB.getServerURL();
		String serverPortString = serverURL.substring(serverURL.indexOf((int)':', 8) + 1);
		// Fallback kept in the result when the local host cannot be resolved.
		String serverIPAddress = "IP not avialable";
		try
		{
			serverIPAddress = InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
		}

		String thisMachineIPAddress = serverIPAddress + ':' + serverPortString;
		return thisMachineIPAddress;
	}

	
	private String getMachineName()
	{
		try
		{
			return (InetAddress.getLocalHost()).getHostName();
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
			return "Machine Name not avilable";
		}
	}
	
	/**
	 * Writes one audit event for the local virtual server in its own unit of work. Errors are
	 * printed and swallowed, so the calling setter finishes even if the audit is lost.
	 */
	private void createSystemPropertyAudit(String propertyEventType, String desc)
	{
		VirtualServer vs = getVirtualServer();
		try
		{
			UnitOfWork uow = PersistenceFactory.getActiveServerSession().acquireUnitOfWork();
			// The registered working copy is what the audit must reference, so the new event links
			// to the virtual server within the same unit of work.
			VirtualServer vsReg = (VirtualServerC)uow.registerObject(vs);
			SystemPropertyAudit spa = AuditFactory.newSystemPropertyAuditEvent();
			SystemPropertyAudit spaReg = (SystemPropertyAudit)uow.registerObject(spa);
			spaReg.setTypeOfChange(propertyEventType);
			spaReg.setVirtualServer(vsReg);
			spaReg.setOwnerDescription(desc);
			
			if( vsReg.getNamespace() != null)
			{
				spaReg.setOwnerNamespace(vsReg.getNamespace().getShortName());
			}
			spaReg.setServerName(vsReg.getShortName());
			spaReg.setType("VirtualServer");
			
			
			spaReg.setMachineName(getMachineName());
			spaReg.setServerGroup(vsReg.getServerGroup());
			spaReg.setIpAddress(getIpAddress());
			// Commits the new audit object; nothing is written before this line.
			uow.commit();
		}
		catch(IdcDatabaseException e)
		{
			System.out.println("DatabaseException in createTestSystemProperty(). ");
			e.printStackTrace();
		}
		catch(Exception e)
		{
			System.out.println("Exception in createTestSystemProperty(). ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs a warning naming the class, method and line of whoever called the public setter.
	 */
	private void generateLogForAccessAndSendEmail( String methodName, boolean isEnbl, boolean isPersist,Map additionalAttributes)
	{
		// log the caller of the public setter
		StackTraceElement ste = (new Throwable()).fillInStackTrace().getStackTrace()[2];
		StringBuilder sb = new StringBuilder(128);
		sb.append("INFO: ServerRunTime.").append(methodName).append(" Called by-> class: ").append(ste.getClassName());
		sb.append(", method:").append(ste.getMethodName()).append(", line num:").append(ste.getLineNumber());
		// additionalAttributes must not be null, because toString is called on it.
		sb.append(" with isRatesEnabled=").append(isEnbl).append(" and isPersist=").append (isPersist).append(". Others: ").append(additionalAttributes.toString());
		log.warn(sb.toString());

	}
	// persist the state information to the database
	public void persistPropertyState(String property, boolean isEnable)
	{
		try
		{
			// Scope 1 value captured before the update, so setProperty below receives the previous
			// value.
			String oldValue = getPropertyForScope( property, 1);
		
			ExpressionBuilder eb = new ExpressionBuilder();
			UnitOfWork uow = PersistenceFactory.getActiveServerSession().acquireUnitOfWork();

			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(SystemPropertyC.class);
			
			// Matches the LOCAL-scope row with this property name belonging to the virtual server
			// named by vsName.
			Expression exp = eb.get("shortName").equal(property)
							 .and(eb.get("virtualServer").get("shortName").equal(vsName))
							 .and(eb.get("scope").equal("LOCAL"));
			raq.setSelectionCriteria(exp);
			Vector spVect = (Vector)uow.executeQuery(raq);
			// Takes the first match. If no row exists, elementAt(0) throws, the catch logs it, and
			// nothing is committed or changed in memory.
			SystemPropertyC spMod = (SystemPropertyC)uow.registerObject(spVect.elementAt(0));
			spMod.setStringValue(String.valueOf(isEnable));
			uow.commit();
			
			//Also update the value in memory
			setProperty(property, String.valueOf(isEnable), 1, oldValue);
		}
		catch(Exception e)
		{
			log.error("Error in saving persistent state to DB. Property=" + property + " AND value=" + isEnable, e);
		}
	}  

	public boolean isRatesDisabledManually()
	{
		return ratesDisabledManually;
	}

	/**
	 * These manual flags are plain markers. No method here reads them, and they do not affect
	 * ratesEnabled, loginsEnabled or tradesEnabled.
	 */
	public void setRatesDisabledManually(boolean _ratesDisabledManually)
	{
		ratesDisabledManually = _ratesDisabledManually;
	}

	public boolean isLoginsDisabledManually()
	{
		return loginsDisabledManually;
	}

	public void setLoginsDisabledManually(boolean _loginsDisabledManually)
	{
		loginsDisabledManually = _loginsDisabledManually;
	}

	public boolean isTradesDisabledManually()
	{
		return tradesDisabledManually;
	}

	public void setTradesDisabledManually(boolean _tradesDisabledManually)
	{
		tradesDisabledManually = _tradesDisabledManually;
	}

	public boolean getDatabaseState()
	{
		return features.get(DATABASE_FEATURE).booleanValue();
	}

	public void setDatabaseState(boolean aState)
	{
		setState(DATABASE_FEATURE, aState);
	}

	public boolean getJMSState()
	{
		return features.get(JMS_FEATURE).booleanValue();
	}

	/**
	 * When the monitor is not set to switch to admin on JMS failure, JMS health is recorded
	 * without recomputing globalState. Example: DB true, then setJMSState(false) here leaves
	 * isHealthy true until a later setState call recomputes it to false.
	 */
	public void setJMSState(boolean aState)
	{
		if (MonitorFactory.getMonitorMBean().isSwitchedToAdminOnJMSFailure())
        {
			setState(JMS_FEATURE, aState);
        }
		else
        {
			setPrivateState(JMS_FEATURE, aState);
        }

	}
	
	/**
	 * An unknown feature name returns null from the map, and unboxing it throws
	 * NullPointerException.
	 */
	public boolean isStateHealthy(String aFeature)
	{
		return features.get(aFeature).booleanValue();
	}
	
	/**
	 * Changes one feature and then recomputes globalState; the order matters because
	 * setGlobalState reads the map.
	 */
	public void setState(String aFeature, boolean aState)
	{
		setPrivateState(aFeature, aState);
		setGlobalState();
	}
	
	/**
	 * Updates only the map; getGlobalState and isHealthy still return the old value until setState
	 * runs.
	 */
	public void setPrivateState(String aFeature, boolean aState)
	{
		features.put(aFeature, aState);
	}
	
	public boolean getGlobalState()
	{
		return globalState;
	}
	
	private void setGlobalState()
	{
		globalState = features.get(DATABASE_FEATURE).booleanValue() && features.get(JMS_FEATURE).booleanValue();
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.system.runtime.ServerRuntimeMBean#isHealthy()
	 */
	public boolean isHealthy()
	{
		return globalState;
	}

	public boolean isServerWarmingUp()
	{
		return serverWarmUp;
	}

	/**
	 * Logs on every call, but sendNotification fires only when the value actually changes.
	 */
	public void setServerWarmingUp(boolean warmUp)
	{
		if (warmUp)
		{
			log.warn("ServerRuntimeMBean: warming up mode turned on");
		}
		else
		{
			log.warn("ServerRuntimeMBean: warming mode turned off");
		}
            	
		boolean oldValue = serverWarmUp;
		serverWarmUp = warmUp;
		
		sendNotification("serverWarmUp", oldValue, serverWarmUp);
	}
	
	/**
	 * Sends a JMX notification when the value of the property changed
	 * 
	 * @param propertyName  The name of the propery changed
	 * @param oldValue      The old value of the property
	 * @param newValue      The new value of the property
	 */
	private void sendNotification(String propertyName, boolean oldValue, boolean newValue)
	{
		// Only send notifications if there is a change
		if (oldValue != newValue)
		{
			try
			{
				sendAttributeChangeNotification("ServerRuntime Property Change", propertyName,
				                                "Boolean",
				                                (oldValue ? Boolean.TRUE : Boolean.FALSE),
				                                (newValue ? Boolean.TRUE : Boolean.FALSE),
				                                null);
			}
			catch (Exception e)
			{
				log.warn("ServerRuntimeMBean: error when sending out JMX notification", e);
			}
		}
	}
	
	/* *****************************************************************
	 * server-is-unhealthy email
	 **************************************************************** */
	
	public String getServerUnhealthyEmailSender()
	{
		return serverUnhealthyEmailSender;
	}
	
	public Collection<String> getServerUnhealthyEmailTo()
	{
		return serverUnhealthyEmailTo;
	}
	
	public Collection<String> getServerUnhealthyEmailCC()
	{
		return serverUnhealthyEmailCC;
	}
	
	public String getServerUnhealthyEmailSubject()
	{
		return serverUnhealthyEmailSubject;
	}
	
	public String getServerUnhealthyEmailBody()
	{
		return serverUnhealthyEmailBody;
	}
	
	
	public int getServerUnhealthyEmailPoolSize()
	{
		return serverUnhealthyEmailPoolSize;
	}
	
	
	public int getServerUnhealthyEmailMaxPoolSize()
	{
		return serverUnhealthyEmailMaxPoolSize;
	}
	
	//IDC db and jms monitor properties
	public boolean isDatabaseMonitorCheckEnabled()
	{
		return databaseMonitorCheckEnabled;
	}
	
	public boolean isJMSMonitorCheckEnabled()
	{
		return jMSMonitorCheckEnabled;
	}
	
	public void setDatabaseMonitorCheckEnabled(boolean _databaseMonitorCheckEnabled)
	{
		databaseMonitorCheckEnabled = _databaseMonitorCheckEnabled;
	}
	
	public void setJMSMonitorCheckEnabled(boolean _jMSMonitorCheckEnabled)
	{
		jMSMonitorCheckEnabled = _jMSMonitorCheckEnabled;
	}
	
	//Enable Servers for Multicast across Server VS
	public boolean isEnableAllServersToMulticast()
	{
		return enableServersForMulticast;
	}
	
	// IMTP properties
    public boolean isEnableAllServersToIMTP(){
        // Re-read from properties on every call, so property changes apply without reinitializing.
        return getBooleanProperty("Idc.IMTP.Enable.All.Servers", true);
    }
	
    //reference to this VS 
    public VirtualServer getVirtualServer()
    {
    	return virtualServer;	
    }
    
    //reference to the global VS
    public VirtualServer getGlobalVirtualServer()
    {
    	return globalVirtualServer;
    }
    
    //ApplicationShortName
    public String getApplicationShortName()
    {
    	return applicationShortName;
    }
    
    /**
     * Uses the organization's override only when it has non-blank text. Example: an override of "
     * " trims to length 0, so applicationShortName is returned. org must not be null.
     */
    public String getApplicationShortName(Organization org)
    {
    	String val = applicationShortNameMap.get(org.getShortName());    	
    	return  (val != null && val.trim().length() > 0) ? val : applicationShortName;
    }
    
    //JMS Broker Monitor properties
    public long getJMSBrokerMonitorPingInterval()
    {
    	return  JMSBrokerMonitorPingInterval;
    }
    
    public int getJMSBrokerMonitorMessagesThreshold()
    {
    	return JMSBrokerMonitorMessagesThreshold;
    }

    public boolean isJMSBrokerMonitorResetListenersOnError(){
        return JMSBrokerMonitorResetListenersOnError;
    }
    
    public boolean isJMSBrokerMonitorRetryFailedListenersReset(){
    	return JMSBrokerMonitorRetryFailedListenersReset;
    }
    
    public boolean enableBatchWriteWithOptimisticLocking()
    {
    	return isEnableExceptionWithCommit;
    }
    
    /**
     * Keeps the field and the platform wrapper's static setting in step. The getter above returns
     * only the field.
     */
    public void setEnableBatchWriteWithOptimisticLocking(boolean enable)
    {
    	isEnableExceptionWithCommit = enable;
    	IdcOraclePlatformWrapper.setEnableExceptionWithCommit(enable);
    }
    
    public String getServerTypeList()
    {
    	return serverTypeList;
    }
    
    public void setServerTypeList(String serverTypeList)
    {
    	this.serverTypeList = serverTypeList;
    }
    
    //Auxiliary database query
    public boolean isAuxiliaryDatabaseQueryEnabled()
    {
    	return auxiliaryDatabaseQueryEnabled;
    }
    
    /**
     * A null or empty component, or one with no map entry, falls back to the global flag. The
     * component name is trimmed before lookup, so " fx " matches key "fx".
     */
    public boolean isAuxiliaryDatabaseQueryEnabled(String component)
    {
    	if(!IdcUtilC.isNullOrEmptyString(component))
    	{
    		Boolean flag = auxiliaryDatabaseQueryEnabledMap.get(component.trim());
    		if(flag != null)
    		{
    			return flag;
    		}
    	}
    	
    	return isAuxiliaryDatabaseQueryEnabled();
    }

	@Override
	public boolean isCurrencyPairGroupExcludedCurrencyPairsDirectQueryEnabled()
	{
		return currencyPairGroupExcludedCurrencyPairsDirectQueryEnabled;
	}
}
