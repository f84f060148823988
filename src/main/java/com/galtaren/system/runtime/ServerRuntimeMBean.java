package com.galtaren.system.runtime;

import com.galtaren.system.server.VirtualServer;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Map;

/**
 * Runtime view of a running virtual server: health, warm-up, database and JMS state, feature
 * switches, and the property keys they are read under.
 */
public interface ServerRuntimeMBean extends IdcRuntimeMBean {

	/**
	 * Property keys for the rates, trades and logins switches reported by the matching
	 * is...Enabled methods.
	 */
	public static final String SERVER_RATESENABLED = "IDC.SERVER.RATESENABLED";
	public static final String SERVER_TRADESENABLED = "IDC.SERVER.TRADESENABLED";
	public static final String SERVER_LOGINSENABLED = "IDC.SERVER.LOGINSENABLED";
	
	/**
	 * Property keys for the database and JMS monitors and for the mail sent when the server is
	 * found unhealthy.
	 */
	public static final String SERVER_DATABASEMONITOR_ENABLED = "IDC.SERVER.DATABASEMONITOR.ENABLED";
	public static final String SERVER_JMSMONITOR_ENABLED = "IDC.SERVER.JMSMONITOR.ENABLED";
	public static final String SERVER_UNHEALTHY_EMAIL_SENDER = "IDC.SERVER.UNHEALTHY.EMAIL.SENDER";
	/**
	 * This key ends in REPLYTO, yet getServerUnhealthyEmailTo reads under it; keep the key string
	 * as it is when renaming the constant.
	 */
	public static final String SERVER_UNHEALTHY_EMAIL_TO = "IDC.SERVER.UNHEALTHY.EMAIL.REPLYTO";
	public static final String SERVER_UNHEALTHY_EMAIL_CC = "IDC.SERVER.UNHEALTHY.EMAIL.CC";
	public static final String SERVER_UNHEALTHY_EMAIL_SUBJECT = "IDC.SERVER.UNHEALTHY.EMAIL.SUBJECT";
	public static final String SERVER_UNHEALTHY_EMAIL_CONTENT = "IDC.SERVER.UNHEALTHY.EMAIL.CONTENT";
	public static final String SERVER_UNHEALTHY_EMAIL_POOLSIZE = "IDC.SERVER.UNHEALTHY.EMAIL.POOLSIZE";
	public static final String SERVER_UNHEALTHY_EMAIL_MAXPOOLSIZE = "IDC.SERVER.UNHEALTHY.EMAIL.MAXPOOLSIZE";
	
	/**
	 * Names of the values that can be filled into the unhealthy-mail content.
	 */
	public static final String SERVER_UNHEALTHY_EMAIL_CONTENT_SERVERNAME = "SERVERNAME";
	public static final String SERVER_UNHEALTHY_EMAIL_CONTENT_CAUSEDBY = "CAUSEDBY";
	public static final String SERVER_UNHEALTHY_EMAIL_CONTENT_MONITORTYPE = "MONITORTYPE";
	
	public static final String APPLICATION_SHORTNAME = "IDC.Application.ShortName";
	/**
	 * Prefix form of the short name key, with a trailing dot so a qualifier can be appended
	 * directly.
	 */
	public static final String APPLICATION_SHORTNAME_PREFIX = "IDC.Application.ShortName.";
	/**
	 * Short name used when no short name property is set.
	 */
	public static final String APPLICATION_SHORTNAME_DEFAULT = "integral";
	
	public static final String JMS_BROKER_MONITOR_PING_INTERVAL = "IDC.JMS.BROKER.MONITOR.PING.INTERVAL";
	public static final String JMS_BROKER_MONITOR_MESSAGES_THRESHOLD = "IDC.JMS.BROKER.MONITOR.MESSAGES.THRESHOLD";
	public static final String JMS_BROKER_MONITOR_RESET_LISTENERS = "IDC.JMS.BROKER.MONITOR.RESET.LISTENERS";
	/**
	 * The mixed-case constant name must stay as is, since callers refer to it by this name.
	 */
	public static final String JMS_BROKER_MONITOR_RetryFailedListenersReset = "IDC.JMS.BROKER.MONITOR.RETRY.FAILED.LISTENERS";
	
	public static final String BATCH_WRITE_LOCKING ="IDC.SERVER.ECLIPSELINK.BATCH.WRITING";

	/**
	 * These key constants use camelCase names and "Idc." keys, unlike the upper-case constants
	 * above.
	 */
	public static final String enableAllServersToMulticast = "Idc.Multicast.Enable.All.Servers";
	public static final String enableAllServersToIMTP = "Idc.IMTP.Enable.All.Servers";
	
	public static final String AUXILIARY_DATABASE_QUERY_ENABLED = "Idc.Auxiliary.Database.Query.Enabled"; 
	/**
	 * Prefix form with a trailing dot, so a key name can be appended for the keyed overload of
	 * isAuxiliaryDatabaseQueryEnabled.
	 */
	public static final String AUXILIARY_DATABASE_QUERY_ENABLED_PREFIX = "Idc.Auxiliary.Database.Query.Enabled.";
	public static final String CCYPAIRGROUP_EXCLUDED_CCYPAIRS_DIRECT_QUERY_ENABLED = "Idc.CcyPairGroup.Excluded.CcyPairs.Direct.Query.Enabled"; 
	
	/**
	 * Returns whether the server is currently judged healthy.
	 */
	public boolean isHealthy();

	/**
	 * Returns true while the server is warming up.
	 *
	 * @return - boolean
	 */
	public boolean isServerWarmingUp();

	/**
	 * Sets whether the server is warming up.
	 *
	 * @param val - boolean 
	 */
	public void setServerWarmingUp(boolean val);

	/**
	 * Records whether the database is currently reachable; read back through getDatabaseState.
	 */
	public void setDatabaseState(boolean state);

	public boolean getDatabaseState();

	/**
	 * Records whether JMS is currently reachable; read back through getJMSState.
	 */
	public void setJMSState(boolean state);

	public boolean getJMSState();
	
	/**
	 * Returns true if the new rates are enabled.
	 *
	 * @return - boolean
	 */
	public boolean isRatesEnabled();

	/**
	 * Returns true if the Logins are enabled.
	 *
	 * @return - boolean
	 */
	public boolean isLoginsEnabled();

	/**
	 * Returns true if the trades are enabled.
	 *
	 * @return - boolean
	 */
	public boolean isTradesEnabled();
	
	/**
	 * This method is used to enable the rates for integral components. If
	 * the rates are not enabled then clients of Integral will not receive
	 * new rates. 
	 *
	 * @param ratesEnabled
	 *            - boolean
	 */
	public void setRatesEnabled(boolean ratesEnabled, boolean oracleRatesChange, Map inParms);

	/**
	 * This method is used to enable the Logins for integral components. If
	 * the Logins are not enabled then clients of Integral cannot login. 
	 *
	 * @param loginsEnabled
	 *            - boolean
	 */
	public void setLoginsEnabled(boolean loginsEnabled, boolean oracleLoginsChange, Map inParms);

	/**
	 * This method is used to enable the trades for integral components. If
	 * the trades are not enabled then clients of Integral cannot place or
	 * change trades. 
	 *
	 * @param tradesEnabled
	 *            - boolean
	 */
	public void setTradesEnabled(boolean tradesEnabled, boolean oracleTradesChange, Map inParms);

	/**
	 * Returns true if the new rates are manually disabled.
	 *
	 * @return - boolean
	 */
	public boolean isRatesDisabledManually();

	/**
	 * Returns true if the Logins are manually disabled.
	 *
	 * @return - boolean
	 */
	public boolean isLoginsDisabledManually();

	/**
	 * Returns true if the trades are manually disabled.
	 *
	 * @return - boolean
	 */
	public boolean isTradesDisabledManually();
    
	/**
	 * This method is used to manually disable the rates for integral components. If
	 * the rates are not enabled then clients of Integral will not receive
	 * new rates. 
	 *
	 * @param ratesDisabledManually
	 *            - boolean
	 */
	public void setRatesDisabledManually(boolean ratesDisabledManually);

	/**
	 * This method is used to manually disable the Logins for integral components. If
	 * the Logins are not enabled then clients of Integral cannot login. 
	 *
	 * @param disabledManually
	 *            - boolean
	 */
	public void setLoginsDisabledManually(boolean disabledManually);

	/**
	 * This method is used to manually disable the trades for integral components. If
	 * the trades are not enabled then clients of Integral cannot place or
	 * change trades. 
	 *
	 * @param tradesDisabledManually
	 *            - boolean
	 */
	public void setTradesDisabledManually(boolean tradesDisabledManually);		
	
	
	/**
	 * Settings for the mail sent when the server turns unhealthy; the pool sizes are those of the
	 * executor that sends it.
	 */
	public String getServerUnhealthyEmailSender();
	
	public Collection<String> getServerUnhealthyEmailTo();
	
	public Collection<String> getServerUnhealthyEmailCC();
	
	public String getServerUnhealthyEmailSubject();
	
	public String getServerUnhealthyEmailBody();
	
	public int getServerUnhealthyEmailPoolSize();

	public int getServerUnhealthyEmailMaxPoolSize();
	
	/**
	 * Whether the database and JMS monitors run at all; set through the setters below.
	 */
	public boolean isDatabaseMonitorCheckEnabled();
	
	public boolean isJMSMonitorCheckEnabled();
	
	/**
	 * Sets the Database-Connection Monitor enabled or disabled for this vs
	 * @param enabled - set state of db-monitor 
	 */
	public void setDatabaseMonitorCheckEnabled(boolean enabled);
	
	
	/**
	 * Sets the JMS-Broker Monitor enabled or disabled for this vs
	 * @param enabled - set state of jms-monitor 
	 */
	public void setJMSMonitorCheckEnabled(boolean enabled);
	
	/**
	 * Returns true if all the servers are intended for multicast. else only BA servers would be used for multicast
	 *
	 * @return - boolean
	 */
	public boolean isEnableAllServersToMulticast();

	/**
	 * Returns true if all the servers are intended for IMTP. else only BA/OA servers would be used for IMTP
	 *
	 * @return - boolean
	 */
	public boolean isEnableAllServersToIMTP();

	/**
	 * Returns the virtual server this runtime belongs to.
	 */
	public VirtualServer getVirtualServer();
	
	/**
	 * Fetches the global virtual server (VirtualServer with server type GLOBAL).
	 * 
	 * @return VirtualServer
	 */
	public VirtualServer getGlobalVirtualServer();

	
	/**
	 * Returns the application short name of this virtual server, this property can be used 
	 * to topic qualification across applications.
	 * 
	 * @return String 
	 */
	public String getApplicationShortName();
	
	/**
	 * Returns the application short name of this organization virtual server, this property can be used 
	 * to topic qualification across applications.
	 * 
	 * @param org
	 * @return String 
	 */
	public String getApplicationShortName(Organization org);

	/**
	 * Interval between pings of the JMS broker by its monitor.
	 */
	public long getJMSBrokerMonitorPingInterval();

	/**
	 * Message count threshold used by the JMS broker monitor.
	 */
	public int getJMSBrokerMonitorMessagesThreshold();

	/**
	 * Whether the monitor resets JMS listeners when the broker is in error, and whether failed
	 * resets are retried.
	 */
	public boolean isJMSBrokerMonitorResetListenersOnError();

	public boolean isJMSBrokerMonitorRetryFailedListenersReset();
	
	/**
	 * Whether batch writes run together with optimistic locking; set through
	 * setEnableBatchWriteWithOptimisticLocking.
	 */
	public boolean enableBatchWriteWithOptimisticLocking();
	
	/**
	 * This method is used to enable batch writing with optimistic locking for integral components.
	 *
	 * @param enableBatchWriteWithOptimisticLocking
	 *            - boolean
	 */
	public void setEnableBatchWriteWithOptimisticLocking(boolean enableBatchWriteWithOptimisticLocking);
	

	/**
	 * The server type list is kept as a single string.
	 */
	public void setServerTypeList(String serverTypeList);
	
	public String getServerTypeList();
	
	/**
	 * 
	 * @return true if Auxiliary Database(Reference Database) Query is Enabled, else false 
	 */
	public boolean isAuxiliaryDatabaseQueryEnabled();
	
	/**
	 * 
	 * @param keyName - Key to pull specific info such as : templateTypeKeyName
	 * @return true if Auxiliary Database(Reference Database) Query is Enabled, else false
	 */
	public boolean isAuxiliaryDatabaseQueryEnabled(String keyName);

	/**
	 * 
	 * @return true if excluded ccypairs of a ccypair group are fetched by direct query, else false
	 */
	public boolean isCurrencyPairGroupExcludedCurrencyPairsDirectQueryEnabled();
}
